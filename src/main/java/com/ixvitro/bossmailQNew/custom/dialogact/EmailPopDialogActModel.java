/*
 * Popup actions for a tapped email address: copy it, start a mail to it, or close the popup.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PopwinDialogActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class EmailPopDialogActModel extends AbsPopwinDialogActModel {
	
	/**
	 * Order is significant: index 0 copies, 1 sends and 2 cancels, matching the cases in
	 * handleClickListener.
	 */
	public static int[] emailMenu = {R.string.email_span_copy,R.string.email_span_send,R.string.cancel};
	
	public EmailPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	/**
	 * 处理按钮事件
	 */
	@Override
	public void handleClickListener(final int index){
		// Indices outside 0 to 2 match no case and do nothing; copy and send leave the popup
		// activity open.
		switch (index) {
		case 0:
			copyText(content);
			break;
		case 1:
			sendEmail(content);
			break;
		case 2:
			activity.finish();
			break;
		}
	}
	
	/**
	 * 发送邮件
	 * @param addresses
	 */
	private void sendEmail(String addresses){
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with "mailto:" plus the address targets apps that handle mail; NEW_TASK is
		// added since the start goes through GlobalData.globalContext rather than the popup
		// activity.
		intent.setData(Uri.parse("mailto:"+addresses));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalData.globalContext.startActivity(intent);
		} catch (Exception e) {
			// Any exception from startActivity, including no app handling the intent, becomes a
			// short toast instead.
			AndroidUtil.showShortToast_All(GlobalData.globalContext, R.string.no_found_email_app);
		}
		
	}

	@Override
	public int[] getMenu() {
		return emailMenu;
	}

	@Override
	public int getTitle() {
		return R.string.email_span_title;
	}

}
