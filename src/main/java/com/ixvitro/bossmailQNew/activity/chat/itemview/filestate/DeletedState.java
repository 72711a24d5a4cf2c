/*
 * State for a received file that was marked downloaded but is no longer complete on disk. It hides
 * the progress bar, labels receiver-side items as deleted, and on click starts a new download if
 * the file is still on the server.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class DeletedState extends AbsFileState {

	public DeletedState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void setProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		// Sent items get an empty label, and SendDeletedState inherits this.
		if (!item.isSend()) {
			return GlobalData.globalContext.getString(R.string.chat_deleted);
		} else
			return "";
	}

	@Override
	public void click(Activity activity, BaseChat bc) {
		// Clicks do nothing while the conversation is disabled.
		if (!bc.isBasechatEnable()) {
			return ;
		}
		FileTranslation ft = item.getFileTrans();
		if (!ft.isOnServer) {
			AndroidUtil.showShortToast(activity, "文件不存在！");
		} else {

			// Any nonzero value of this online flag blocks the download and shows the offline
			// login cue.
			if (GlobalData.IS_ACCOUNT_ONLINE != 0) {
				AndroidUtil.showShortToast(activity, R.string.offline_login_cue);
				return ;
			}

			OffLineFileManage.getOffLineFileManageInstance().recv(
					item.getFileTrans(), item.getPerson().personId,isBQDataLinkFile);
			item.resetState();
		}
	}

}
