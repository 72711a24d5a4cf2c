/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnNativeService: the service the engine starts (NgnEngine.getNativeServiceClass()); the app's
 * subclass listens to the engine's broadcasts.
 */
package org.doubango.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NgnNativeService extends Service {

	public NgnNativeService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
