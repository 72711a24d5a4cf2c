/*
 * State for a file whose transfer is running, in either direction. The bar shows the manager's
 * rate for the file id, the record text reads uploading or downloading depending on direction, and
 * a click stops the transfer.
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

public class DownloadingState extends AbsFileState {

	public DownloadingState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void setProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.VISIBLE);
		// The factory picks this state only for a positive rate, which is used directly as the bar
		// position.
		progressBar.setProgress(OffLineFileManage.getOffLineFileManageInstance().getRate(item.getFileTrans().id));
	}

	@Override
	public String getFileStateString() {
		return "";
	}
	
	@Override
	public String getRecordStateString() {
		if (item.isSend()) {
			return GlobalData.globalContext.getString(R.string.chat_uploading);
		} else {
			return GlobalData.globalContext.getString(R.string.chat_downloading);
		}
	}

	@Override
	public void click(Activity activity, BaseChat bc) {
		OffLineFileManage.getOffLineFileManageInstance().stop(item.getFileTrans().id);
		item.resetState();
	}

}
