/*
 * State for a received file whose transfer is paused, marked by a negative rate. The bar shows the
 * paused percentage, the label reads paused, and a click resumes the download when the
 * conversation is enabled and the account is online.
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

public class PauseState extends AbsFileState {

	public PauseState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void setProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.VISIBLE);
		int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(item.getFileTrans().id);
		// A rate of 0 means the manager holds no progress, so the percentage comes from the
		// partial file: 512 of 2048 bytes gives 512*100/2048 = 25. Otherwise -rate restores the
		// positive percentage, so a rate of -40 shows 40.
		if (-rate == 0) {
			File file = new File(item.getFileTrans().filePath);
			int rate1 = (int) (file.length() * 100 / item.getFileTrans().size);
			progressBar.setProgress(rate1);
		}else 
			progressBar.setProgress(-rate);
		
	}

	@Override
	public String getFileStateString() {
		return GlobalData.globalContext.getString(R.string.chat_paused);

	}
	
	@Override
	public void click(Activity activity, BaseChat bc) {
		if (!bc.isBasechatEnable()) {
			return ;
		}
		if (GlobalData.IS_ACCOUNT_ONLINE != 0) {
			AndroidUtil.showShortToast(activity, R.string.offline_login_cue);
			return ;
		}
		
		OffLineFileManage.getOffLineFileManageInstance().recv(
				item.getFileTrans(), item.getPerson().personId,isBQDataLinkFile);
		item.resetState();
	}
}
