/*
 * Static helpers that surface VoIP call notices. Most build an Intent for ZzyDialogActivity that
 * carries a dialog-type code and a content string resolved from GlobalData.globalContext. They
 * start it with FLAG_ACTIVITY_NEW_TASK so it can be launched from outside an activity.
 * createLoadingDialog instead returns an unshown, non-cancelable dialog built on the caller's
 * context. voipBeCalledNotWifiForDialog shows a ZzyDialog directly as a system-alert window and
 * returns it. callingBuyDialog first resolves the person by id and falls back to a toast when none
 * is found.
 */
package com.ixvitro.bossmailQNew.activity.voip.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ZzyDialogActivity;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class VoipDialog {

	public static Dialog createLoadingDialog(Context context,
			String loadingTips) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.voip_load_dialog, null);
		// Only dialog_view becomes the dialog content; the inflated root v is used just to look up
		// the child views.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// The animation starts before the dialog exists; callers still have to call show() on the
		// returned dialog.
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(loadingTips);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Besides outside taps, this also blocks the back key, so the caller has to dismiss the
		// dialog itself.
		loadingDialog.setCancelable(false);// 不可以点击外部关闭
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;

	}
	
	public static void callOtherInCall() {
		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		// Type 3 is also used by showAuthTipVoip, showAuthTipVoipVideo,
		// showNotSupportedTipVoipVideo, callingBuyDialog and ongoingTimeOutForDialog; only the
		// content text differs between them.
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext.getString(R.string.calling_now));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}

	public static void showAuthTipVoip() {

		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.other_no_auth_audio));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);

	}

	public static void showAuthTipVoipVideo() {

		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.other_no_auth_video));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);

	}

	public static void showNotSupportedTipVoipVideo() {

		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.other_no_supported_video));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);

	}

	public static void callingTimeOutForDialog() {
		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Type 5 is shared with otherNotLineForDialog, which also passes the callee id.
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 5);
		intent.putExtra(
				ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.calling_timeout_dialog_content));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}

	public static void otherNotLineForDialog(long toCallId) {
		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 5);
		// Unlike callingTimeOutForDialog, this passes the callee id as a long under
		// INTENT_DIALOG_VOIP_TOCALL.
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_VOIP_TOCALL, toCallId);
		intent.putExtra(
				ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.calling_other_not_online));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}

	public static void voipNotWifiForDialog(long toCallId) {
		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Type 6 appears only here, together with the callee id.
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 6);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_VOIP_TOCALL, toCallId);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext.getString(R.string.voip_video_notwifi));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}
	
	/**
	 * Shown at once on the global context as a system-alert window, so it can appear without an
	 * activity; the dialog is returned so the caller can dismiss it later.
	 */
	public static ZzyDialog voipBeCalledNotWifiForDialog(){
		
		
		final ZzyDialog zzyDialog=new ZzyDialog(GlobalData.globalContext);
		zzyDialog.setCancelable(false);
		
		zzyDialog.setContentText(R.string.voip_video_notwifi);
		
		zzyDialog.setConfirmBtnText(R.string.voip_video_notwifi_confirm);
		
		zzyDialog.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm dismisses the dialog only while isCalled() returns true; otherwise the
				// tap leaves it open.
				if (VoipQServerCommunicator.newInstance().isCalled()) {
					zzyDialog.dismiss();
				}
			}
		});
		
		zzyDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cancel ends the call through holdUpCall, passing the disconnected-state string,
				// and then dismisses the dialog.
				VoipQServerCommunicator.newInstance().holdUpCall(
						3,
						R.string.call_state_disconnected, true, 2);

				zzyDialog.dismiss();

			}
		});
		
		// The window type must be set before show(), and this type needs the SYSTEM_ALERT_WINDOW
		// permission.
		zzyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		zzyDialog.show();
		
		return zzyDialog;
		
	}

	public static void callingFailNetDialog() {
		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		// Type 4 is used only by this helper.
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 4);
		intent.putExtra(
				ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.calling_net_fail_dialog_content));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}

	public static void callingBuyDialog(long userId) {

		PersonDB mPersonDB = new PersonDB();
		// The in-memory cache is checked first, and PersonDB is queried only on a miss.
		Person person = PersonCache.getPersonById(userId);
		if (person == null) {
			person = mPersonDB.findPersonById(userId);
		}

		if (person != null) {

			// person.name fills the format placeholder in onging_busy_dialog_hint.
			String showText = String.format(GlobalData.globalContext
					.getString(R.string.onging_busy_dialog_hint), person.name);
			Intent intent = new Intent(GlobalData.globalContext,
					ZzyDialogActivity.class);
			intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
			intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT, showText);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GlobalData.globalContext.startActivity(intent);
		} else {
			// An unknown id gets a short toast instead of a dialog.
			AndroidUtil.showShortToastNotUi(R.string.person_not_exist);
		}

	}

	public static void ongoingTimeOutForDialog() {
		Intent intent = new Intent(GlobalData.globalContext,
				ZzyDialogActivity.class);
		// Same type 3 notice as the other plain-message helpers; only the network-failure text
		// differs.
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
		intent.putExtra(
				ZzyDialogActivity.INTENT_DIALOG_CONTENT,
				GlobalData.globalContext
						.getString(R.string.ongoing_net_fail_dialog_content));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}

}
