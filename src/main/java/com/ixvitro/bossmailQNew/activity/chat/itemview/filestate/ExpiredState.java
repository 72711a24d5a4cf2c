/*
 * State for a received file that the server no longer holds. It hides the progress bar, labels the
 * item as expired on the receiving side, and ignores clicks.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class ExpiredState extends AbsFileState {

	public ExpiredState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void setProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public String getFileStateString() {
		
		// Sent items get an empty label; the factory creates this state only for received files.
		if (!item.isSend()) {
			return GlobalData.globalContext.getString(R.string.chat_expired);
		}else
			return "";
	}

	@Override
	public void click(Activity activity,BaseChat bc) {
	}

}
