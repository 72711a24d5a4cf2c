/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnSipSession: a SIP session with an id, a remote party and a reference count.
 */
package org.doubango.ngn.sip;

public class NgnSipSession {

	public enum ConnectionState {
		NONE, CONNECTING, CONNECTED, TERMINATING, TERMINATED
	}

	private static long sNextId = 1;

	protected final NgnSipStack mSipStack;
	private final long mId;
	private String mRemotePartyUri;
	private int mRefCount = 1;

	protected NgnSipSession(NgnSipStack sipStack) {
		mSipStack = sipStack;
		synchronized (NgnSipSession.class) {
			mId = sNextId++;
		}
	}

	public long getId() {
		return mId;
	}

	public void setRemotePartyUri(String uri) {
		mRemotePartyUri = uri;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	public synchronized int incRef() {
		return ++mRefCount;
	}

	public synchronized int decRef() {
		return --mRefCount;
	}
}
