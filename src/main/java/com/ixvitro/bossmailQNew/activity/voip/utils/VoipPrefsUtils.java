/*
 * Writes SipConfigManager preferences that decide which networks, mobile data, Wi-Fi or others,
 * the SIP stack may use for incoming and outgoing calls, and turns on echo cancellation.
 * setVoipAlwaysAndMobileData enables outgoing mobile data first and then calls setVoipAlwaysUse.
 * That order matters, because setVoipAlwaysUse reads USE_EDGE_OUT back and derives every mobile
 * flag from it.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.content.Context;
import android.os.RemoteException;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.SipConfigManager;

import org.apache.log4j.Logger;

public class VoipPrefsUtils {
	
	private static Logger logger = Logger.getLogger("");
	
	public static void setVoipAlwaysAndMobileData(Context context) {
		setVoipUseGsm(context,true);
		setVoipAlwaysUse(context, true);
	}

	public static void setVoipUseGsm(Context ctxt, boolean active) {
		logger.info("setVoipUseGsm()");
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_EDGE_OUT, active);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_GPRS_OUT, active);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_3G_OUT, active);
	}
	

	public static void setVoipAlwaysUse(Context ctxt, boolean active) {
		// USE_EDGE_OUT, defaulting to true, drives all mobile flags. Incoming flags need both
		// active and this value, while outgoing flags copy it. For example, active false with
		// EDGE_OUT true gives all IN flags false and all OUT flags true.
		boolean use_gsm = SipConfigManager.getPreferenceBooleanValue(ctxt, SipConfigManager.USE_EDGE_OUT, Boolean.valueOf(true));
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_3G_IN, active && use_gsm);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_3G_OUT, use_gsm);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_GPRS_IN, active && use_gsm);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_GPRS_OUT, use_gsm);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_EDGE_IN, active && use_gsm);
	}

	public static void setVoipUseNever(Context ctxt, boolean active) {
		// Outgoing Wi-Fi and other networks are always enabled, and only the incoming flags follow
		// !active.
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_WIFI_IN, !(active));
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_WIFI_OUT, true);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_OTHER_IN, !(active));;
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_OTHER_OUT, true);
		
	}


	public static void setVoipUseWifiOnly(Context ctxt, boolean active) {
		// Wi-Fi-only turns off incoming mobile data through setVoipAlwaysUse(!active), but
		// outgoing mobile flags still follow the stored USE_EDGE_OUT.
		setVoipAlwaysUse(ctxt, !active);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.LOCK_WIFI, active);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_WIFI_IN, active);
		SipConfigManager.setPreferenceBooleanValue(ctxt, SipConfigManager.USE_WIFI_OUT, active);
	}

	/**
	 * Set global preferences related to audio adjustment<br/>
	 * 
	 * @param ctxt the application context
	 */
	public static void setMediaPrefs(Context ctxt, ISipService service) {

		try {
			// service must be non-null. A RemoteException is only printed, and the preference
			// below is still written.
			service.setEchoCancellation(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		SipConfigManager.setPreferenceBooleanValue(ctxt, "echo_cancellation", true);
		
	}

}
