/*
 * Popup actions for a tapped phone number: open the dialer with it, start a text message to it,
 * copy it, or close the popup.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PopwinDialogActivity;

public class TelPopDialogActModel extends AbsPopwinDialogActModel {

	/**
	 * Indices 0 to 3 map to call, message, copy and cancel in handleClickListener.
	 */
	public static int[] telMenu = {R.string.tel_span_call,R.string.tel_span_send_msg,R.string.tel_span_copy,R.string.cancel};
	
	public TelPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}
	
	/**
	 * 处理按钮事件
	 */
	@Override
	public void handleClickListener(final int index){
		switch (index) {
		case 0:
			call(content);
			break;
		case 1:
			sendSMS(content);
			break;
		case 2:
			copyText(content);
			break;
		case 3:
			activity.finish();
			break;
		}
	}
	
	
	@Override
	public int[] getMenu(){
		return telMenu;
	}

	/**
	 * 拨打电话
	 * @param number
	 */
	private void call(String number){
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    activity.startActivity(intent);		
	}
	
	private void sendSMS(String number){
		Uri uri = Uri.parse("smsto:" + number);   
	    Intent intent = new Intent(Intent.ACTION_SENDTO, uri); 
	    try {
	        activity.startActivity(intent);   
	    } catch (ActivityNotFoundException e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public int getTitle() {
		return R.string.tel_span_title;
	}

}
