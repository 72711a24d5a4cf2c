/*
 * Lazily created singleton that binds to the SIP service and passes its ISipService proxy to
 * VoipAudioModel. connSip starts an explicit bind. On connection, the proxy is stored both here
 * and in VoipAudioModel, and two preferences are written: the VoIP network-use setting and the
 * call UI class. Losing the connection clears both references. disconnSip unbinds and then
 * broadcasts a disconnect.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.SipConfigManager;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipPrefsUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipServiceUtils;
import com.ixvitro.bossmailQNew.data.GlobalData;

public class SipServiceConfiguer {

	private static SipServiceConfiguer INSTANCE;
	private ISipService service;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			VoipAudioModel.getInstance().setCallService(service);
			VoipPrefsUtils
					.setVoipAlwaysAndMobileData(GlobalData.globalContext);
			SipConfigManager
					.setPreferenceStringValue(
							GlobalData.globalContext,
							"call_ui_package",
							"com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when an established connection is lost unexpectedly, not on
			// unbindService, so both references are cleared here.
			service = null;
			VoipAudioModel.getInstance().setCallService(service);
		}
	};

	public static SipServiceConfiguer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SipServiceConfiguer();
		}
		return INSTANCE;
	}

	public void connSip() {
		Intent service = new Intent();
		service.setAction("com.ixvitro.bossmailQ.csipsimple.service.SipService");
		// Setting the package makes the intent explicit. Android 5.0 and later reject bindService
		// with an implicit intent. The SIP library's service is declared in the app's own package.
		service.setPackage(GlobalData.globalContext.getPackageName());
		GlobalData.globalContext.bindService(service, connection,
				Context.BIND_AUTO_CREATE);
	}

	public void disconnSip() {
		try {
			// unbindService throws for a connection that is not bound, for example when connSip
			// was never called. The exception is printed, and the disconnect broadcast is still
			// sent.
			GlobalData.globalContext.unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VoipServiceUtils.broadcastDisconnect();
	}

}
