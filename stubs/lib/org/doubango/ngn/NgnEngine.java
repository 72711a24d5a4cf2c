/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnEngine: the engine singleton holding the SIP and configuration services; start() starts the
 * native service. The context it works on comes from getContext(), which the app's engine subclass
 * supplies (the real engine takes the NgnApplication's).
 */
package org.doubango.ngn;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnSipService;

public class NgnEngine {

	protected static NgnEngine sInstance;

	private boolean mStarted;
	private INgnSipService mSipService;
	private INgnConfigurationService mConfigurationService;

	protected NgnEngine() {
	}

	public static NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NgnEngine();
		}
		return sInstance;
	}

	/** The context the engine works on; none here. */
	protected Context getContext() {
		return null;
	}

	public synchronized boolean start() {
		if (mStarted) {
			return true;
		}
		Context context = getContext();
		if (context == null) {
			return false;
		}
		getConfigurationService().start();
		getSipService().start();
		context.startService(new Intent(context, getNativeServiceClass()));
		mStarted = true;
		return true;
	}

	public synchronized boolean stop() {
		if (!mStarted) {
			return true;
		}
		getSipService().stop();
		getConfigurationService().stop();
		mStarted = false;
		return true;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return NgnNativeService.class;
	}

	public synchronized INgnSipService getSipService() {
		if (mSipService == null) {
			mSipService = new NgnSipService();
		}
		return mSipService;
	}

	public synchronized INgnConfigurationService getConfigurationService() {
		if (mConfigurationService == null) {
			mConfigurationService = new NgnConfigurationService();
		}
		return mConfigurationService;
	}
}
