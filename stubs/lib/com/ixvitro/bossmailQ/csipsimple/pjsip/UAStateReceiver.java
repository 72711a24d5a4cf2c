/*
 * Stand-in for UAStateReceiver of the SIP library (CSipSimple-style pjsip): the receiver of the user
 * agent's call-state callbacks. For every state change of a call it broadcasts CALL_CHANGED with the
 * call, tells the ICall set by the app, and once the call is connected launches the call screen
 * named by the preference "call_ui_package" with the extras "call_info" and "call_info_last_status".
 * The user agent behind it is the stand-in in service.SipService.
 */
package com.ixvitro.bossmailQ.csipsimple.pjsip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.inf.ICall;
import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQ.csipsimple.utils.PreferencesProviderWrapper;

public class UAStateReceiver {

	private static final String THIS_FILE = "UAStateReceiver";

	private static ICall iCall;

	public static void setiCall(ICall call) {
		iCall = call;
	}

	/** A call changed state; call is a snapshot the receiver keeps. */
	public static void onCallState(Context context, SipCallSession call) {
		Log.d(THIS_FILE, "Call state changed: " + call);
		Intent callStateChangedIntent = new Intent(SipService.ACTION_SIP_CALL_CHANGED);
		callStateChangedIntent.putExtra(SipService.EXTRA_CALL_INFO, call);
		context.sendBroadcast(callStateChangedIntent);

		ICall listener = iCall;
		if (listener != null) {
			listener.setSipCallSession(call);
		}

		if (call.getCallState() == SipCallSession.InvState.CONFIRMED) {
			launchCallHandler(context, call);
		}
	}

	/** The audio routing or mute changed. */
	public static void onMediaState(Context context) {
		context.sendBroadcast(new Intent(SipService.ACTION_SIP_MEDIA_CHANGED));
	}

	private static void launchCallHandler(Context context, SipCallSession call) {
		String callUi = new PreferencesProviderWrapper(context).getPreferenceStringValue(
				"call_ui_package", null);
		if (TextUtils.isEmpty(callUi)) {
			Log.e(THIS_FILE, "No call screen set in call_ui_package");
			return;
		}
		Intent callHandlerIntent = new Intent();
		callHandlerIntent.setClassName(context, callUi);
		callHandlerIntent.putExtra(SipService.EXTRA_CALL_INFO, call);
		callHandlerIntent.putExtra("call_info_last_status", call.getLastStatusCode());
		callHandlerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(callHandlerIntent);
	}
}
