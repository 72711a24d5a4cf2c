/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnSipStack: the stack the sessions run on (made by register()); holds the context the engine's
 * broadcasts go out on.
 */
package org.doubango.ngn.sip;

import android.content.Context;

public class NgnSipStack {
	private final Context mContext;

	public NgnSipStack(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
