/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnInviteSession: an INVITE session with its state.
 */
package org.doubango.ngn.sip;

import org.doubango.ngn.model.NgnDeviceInfo;

public class NgnInviteSession extends NgnSipSession {

	public enum InviteState {
		NONE, INCOMING, INPROGRESS, REMOTE_RINGING, EARLY_MEDIA, INCALL, TERMINATING, TERMINATED
	}

	protected volatile InviteState mState = InviteState.NONE;
	private final NgnDeviceInfo mRemoteDeviceInfo = new NgnDeviceInfo();

	protected NgnInviteSession(NgnSipStack sipStack) {
		super(sipStack);
	}

	public InviteState getState() {
		return mState;
	}

	public NgnDeviceInfo getRemoteDeviceInfo() {
		return mRemoteDeviceInfo;
	}
}
