/*
 * A confirm/cancel prompt that leads either to a call screen or to a hang-up. Confirm starts
 * CallVoipVideoActivity for toCall, but only when no call is already flagged and the network check
 * passes. Cancel goes through VoipQServerCommunicator.holdUpCall. Every path ends with
 * activity.finish().
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 介绍：非WiFi情况下的通话提示
 */
public class VoipNotWifiDialogModel extends AbsDialogActModel {

	private String message;
	private long toCall;
	
	public VoipNotWifiDialogModel (ZzyDialogActivity activity,String message,long toCall){
		super(activity);
		this.message=message;
		this.toCall=toCall;
	}
	
	@Override
	public void setContent() {
		activity.contentTv.setText(message);
		activity.cancelBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleCancel() {
		VoipQServerCommunicator.newInstance().holdUpCall(
				2,
				R.string.call_state_disconnected, true,
				3);
		activity.finish();
	}

	@Override
	public void handleConfirm() {
		// When isCalled() reports true, the prompt simply closes and no new call screen starts.
		if (VoipQServerCommunicator.newInstance().isCalled()) {
			activity.finish();
			return;
		}
		// If ToastForNetState returns false, the fixed offline text is shown and no call starts,
		// but the activity still finishes below.
		if (ZzyUtil.ToastForNetState(GlobalData.globalContext, true)) {
			startToVoipActivity(toCall);
		} else {
			 // 离线时提示
			Toast.makeText(GlobalData.globalContext, "当前已离线!", Toast.LENGTH_SHORT).show();
		}
		activity.finish();
	}

	protected void startToVoipActivity(final long id) {
		VoipQServerCommunicator.newInstance().setInstanceNull();
		// Extras carry the target id under to_call_key and is_voip_audio as false; the
		// communicator instance is reset just before this launch.
		Intent intent = new Intent(activity, CallVoipVideoActivity.class);
		intent.putExtra("to_call_key", id); // 呼叫人员
		intent.putExtra("is_voip_audio", false); // 是否是免费语音
		activity.startActivity(intent);
	}
	
}
