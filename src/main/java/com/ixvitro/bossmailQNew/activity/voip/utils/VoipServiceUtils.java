/*
 * Starts, stops and restarts the SIP service by intent, all through GlobalData.globalContext.
 * startSipService and broadcastDisconnect store the "has_been_quit" flag before sending their
 * intents, so the flag is already set when the service reacts. The restart broadcast leaves that
 * flag unchanged.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.ixvitro.bossmailQ.csipsimple.utils.PreferencesProviderWrapper;
import com.ixvitro.bossmailQNew.data.GlobalData;

import org.apache.log4j.Logger;

public class VoipServiceUtils {
	private static Logger logger = Logger.getLogger("");
	
	public static void broadcastDisconnect() {
		PreferencesProviderWrapper pp = new PreferencesProviderWrapper(GlobalData.globalContext);
		// Written before the broadcast so that the stored flag already reads true when the
		// unregister intent is handled.
		pp.setPreferenceBooleanValue("has_been_quit", true);
		logger.error("True disconnection...");
		Intent disconnect = new Intent("com.ixvitro.bossmailQ.csipsimple.service.ACTION_OUTGOING_UNREGISTER");
		// The intent names BossmailQActivity under the "outgoing_activity" extra.
		disconnect.putExtra("outgoing_activity", new ComponentName("com.ixvitro.bossmailQNew.activity", "com.ixvitro.bossmailQNew.activity.BossmailQActivity"));
		GlobalData.globalContext.sendBroadcast(disconnect);
	}
	
	public static void startSipService() {
		PreferencesProviderWrapper pp = new PreferencesProviderWrapper(GlobalData.globalContext);
		pp.setPreferenceBooleanValue("has_been_quit", false);
		// startService runs on a separate thread named "StartSip", so startSipService returns at
		// once.
		Thread t = new Thread("StartSip") {
			public void run() {
				Intent fakeSipService = new Intent("com.ixvitro.bossmailQ.csipsimple.service.SipService");
				fakeSipService.putExtra("outgoing_activity", new ComponentName("com.ixvitro.bossmailQNew.activity", "com.ixvitro.bossmailQNew.activity.BossmailQActivity"));
				GlobalData.globalContext.startService(fakeSipService);
			}
		};
		t.start();
	}
	
	public static void reStartSipService() {
		Intent restart = new Intent("com.ixvitro.bossmailQ.csipsimple.service.ACTION_SIP_REQUEST_RESTART");
		GlobalData.globalContext.sendBroadcast(restart);
	}
}
