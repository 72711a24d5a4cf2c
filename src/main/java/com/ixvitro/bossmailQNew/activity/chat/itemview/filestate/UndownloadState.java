/*
 * Represents the not-yet-received state of a chat file item. Its progress and label come from
 * whether a partial local file exists at the transfer's path, and a click starts receiving through
 * the offline file manager before telling the item to reset its state.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.File;

public class UndownloadState extends AbsFileState
{

	public UndownloadState(ChatFileItem item, boolean isBQDataLinkFile)
	{
		super(item, isBQDataLinkFile);
	}

	@Override
	public void setProgress(ProgressBar progressBar)
	{
		File file = new File(item.getFileTrans().filePath);
		if (file.exists())
		{
			progressBar.setVisibility(View.VISIBLE);
			// Percentage is local bytes times 100 divided by the expected size, so 250 of 1000
			// bytes shows 25. The length is a long, so the multiplication happens before the
			// division without truncating small fractions to zero.
			progressBar.setProgress((int) ((file.length() * 100) / item.getFileTrans().size));
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public String getFileStateString()
	{
		File file = new File(item.getFileTrans().filePath);
		if (!file.exists())
		{
			return GlobalData.globalContext.getString(R.string.chat_not_recv);
		}
		else
		{
			return GlobalData.globalContext.getString(R.string.chat_paused);
		}
	}

	@Override
	public void click(Activity activity, BaseChat baseChat)
	{
		if (baseChat.isBasechatEnable())
		{
			// Any nonzero online flag shows the offline-login toast, and receiving starts only
			// when the flag is zero.
			if (0 != GlobalData.IS_ACCOUNT_ONLINE)
			{
				AndroidUtil.showShortToast(activity, R.string.offline_login_cue);
			}
			else
			{
				OffLineFileManage.getOffLineFileManageInstance().recv(item.getFileTrans(), item.getChatMessage().sender, isBQDataLinkFile);
				item.resetState();
			}
		}
	}
}
