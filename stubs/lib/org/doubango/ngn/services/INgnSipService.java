/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * INgnSipService: registration of the configured identity and the SIP stack the calls run on.
 */
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.sip.NgnSipStack;

public interface INgnSipService extends INgnBaseService {
	boolean isRegistered();

	NgnSipSession.ConnectionState getRegistrationState();

	NgnSipStack getSipStack();

	boolean register(Context context);

	boolean unRegister();

	boolean stopStack();
}
