/*
 * Stand-in for the ISipService binder interface of the SIP library (CSipSimple-style api) the voice
 * call runs on. Only the calls the app makes. The service lives in the app's own process, so Stub
 * is a local Binder and asInterface hands that same object back.
 */
package com.ixvitro.bossmailQ.csipsimple.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	void answer(int callId, int status) throws RemoteException;

	void hangup(int callId, int status) throws RemoteException;

	void hold(int callId) throws RemoteException;

	void reinvite(int callId, boolean unhold) throws RemoteException;

	void setMicrophoneMute(boolean on) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	void setEchoCancellation(boolean on) throws RemoteException;

	void zrtpSASVerified(int callId) throws RemoteException;

	void zrtpSASRevoke(int callId) throws RemoteException;

	SipCallSession[] getCalls() throws RemoteException;

	MediaState getCurrentMediaState() throws RemoteException;

	public static abstract class Stub extends Binder implements ISipService {

		private static final String DESCRIPTOR = "com.ixvitro.bossmailQ.csipsimple.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local service object behind the binder, or null when there is none. */
		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ISipService) {
				return (ISipService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
