/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnSipService: register() sends "REGISTER <IMPI>" to the configured P-CSCF (host and port of the
 * configuration service) through the stack and reports REGISTRATION_INPROGRESS and then
 * REGISTRATION_OK (or _NOK after setRegistrationOk(false), then nothing is sent) as
 * ACTION_REGISTRATION_EVENT broadcasts; unRegister() reports
 * UNREGISTRATION_INPROGRESS and UNREGISTRATION_OK. Reports are posted to the main looper; those of
 * register() once the engine's native service is created (NgnNativeService.whenCreated).
 */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipSession.ConnectionState;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;

public class NgnSipService implements INgnSipService {

	private static boolean sRegistrationOk = true;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private NgnSipStack mSipStack;
	private volatile ConnectionState mRegistrationState = ConnectionState.NONE;

	/** Whether the next registrations succeed (true by default). */
	public static void setRegistrationOk(boolean ok) {
		sRegistrationOk = ok;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		stopStack();
		return true;
	}

	@Override
	public boolean isRegistered() {
		return mRegistrationState == ConnectionState.CONNECTED;
	}

	@Override
	public ConnectionState getRegistrationState() {
		return mRegistrationState;
	}

	@Override
	public NgnSipStack getSipStack() {
		return mSipStack;
	}

	@Override
	public boolean register(Context context) {
		if (mSipStack == null) {
			mSipStack = new NgnSipStack(context.getApplicationContext() != null ? context
					.getApplicationContext() : context);
		}
		INgnConfigurationService config = NgnEngine.getInstance().getConfigurationService();
		mSipStack.setServer(config.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, null),
				config.getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5060),
				config.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""));
		mRegistrationState = ConnectionState.CONNECTING;
		final Runnable answer = new Runnable() {
			@Override
			public void run() {
				if (mRegistrationState != ConnectionState.CONNECTING) {
					return;
				}
				if (sRegistrationOk) {
					mSipStack.send("REGISTER " + mSipStack.getUser());
					mRegistrationState = ConnectionState.CONNECTED;
					broadcast(NgnRegistrationEventTypes.REGISTRATION_OK);
				} else {
					mRegistrationState = ConnectionState.TERMINATED;
					broadcast(NgnRegistrationEventTypes.REGISTRATION_NOK);
				}
			}
		};
		// the registrar answers after the engine's native service, which listens for the reports, is up
		NgnNativeService.whenCreated(new Runnable() {
			@Override
			public void run() {
				broadcast(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
				mHandler.post(answer);
			}
		});
		return true;
	}

	@Override
	public boolean unRegister() {
		if (!isRegistered()) {
			return false;
		}
		mRegistrationState = ConnectionState.TERMINATING;
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mRegistrationState = ConnectionState.TERMINATED;
				broadcast(NgnRegistrationEventTypes.UNREGISTRATION_OK);
			}
		});
		return true;
	}

	/** Tears the stack down: calls end and the registration is gone, without reports. */
	@Override
	public boolean stopStack() {
		if (mSipStack != null) {
			NgnAVSession.hangUpAll();
		}
		mRegistrationState = ConnectionState.NONE;
		return true;
	}

	private void broadcast(NgnRegistrationEventTypes type) {
		if (mSipStack == null) {
			return;
		}
		Intent intent = new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(type));
		mSipStack.getContext().sendBroadcast(intent);
	}
}
