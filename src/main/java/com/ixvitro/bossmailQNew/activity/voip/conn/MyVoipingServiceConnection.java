/*
 * Forwards the service connect and disconnect events to one statically registered callback. On
 * each event it also records in VoipAudioModel whether the service is bound, whether or not a
 * callback is set.
 */
package com.ixvitro.bossmailQNew.activity.voip.conn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipingServiceCallback;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;

public class MyVoipingServiceConnection implements ServiceConnection {

	/**
	 * Static, so every instance of this connection shares one callback; the last registration
	 * replaces any earlier one.
	 */
	private static IVoipingServiceCallback iVoipingServiceCallback;

	public static void setiVoipingServiceCallback(IVoipingServiceCallback iVoipingServiceCallback) {
		MyVoipingServiceConnection.iVoipingServiceCallback = iVoipingServiceCallback;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		if (iVoipingServiceCallback != null) {
			iVoipingServiceCallback.onVoipingServiceConnect(name, service);
		}
		// The bound flag is set even when no callback is registered.
		VoipAudioModel.getInstance().setIsRegisterServiceVoing(true);
	}

	public void onServiceDisconnected(ComponentName name) {
		if (iVoipingServiceCallback != null) {
			iVoipingServiceCallback.onVoipingServiceDisconnect();
		}
		// Cleared on disconnect so VoipAudioModel no longer reports the service as bound.
		VoipAudioModel.getInstance().setIsRegisterServiceVoing(false);
	}

}
