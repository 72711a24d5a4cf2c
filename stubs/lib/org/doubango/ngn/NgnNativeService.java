/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnNativeService: the service the engine starts (NgnEngine.getNativeServiceClass()); the app's
 * subclass listens to the engine's broadcasts. What waits for the service (whenCreated) runs on the
 * main looper after its onCreate, once the subclass listens.
 */
package org.doubango.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NgnNativeService extends Service {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final List<Runnable> sWaiting = new ArrayList<Runnable>();
	private static boolean sCreated;

	public NgnNativeService() {
		super();
	}

	/** Runs r on the main looper once the service is created (at once if it is). */
	public static synchronized void whenCreated(Runnable r) {
		if (sCreated) {
			sHandler.post(r);
		} else {
			sWaiting.add(r);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (NgnNativeService.class) {
			sCreated = true;
			for (Runnable r : sWaiting) {
				sHandler.post(r);
			}
			sWaiting.clear();
		}
	}

	@Override
	public void onDestroy() {
		synchronized (NgnNativeService.class) {
			sCreated = false;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
