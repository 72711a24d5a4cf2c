/*
 * Stand-in for SipService of the SIP library (CSipSimple-style service) together with the native
 * pjsip user agent under it. No SIP or RTP goes on the wire and audio is routed nowhere; the stand-in
 * keeps the states the app follows:
 *  - every change of the accounts in db.DBProvider (re)registers the active accounts and reports the
 *    result to the IRegisterCallback (success unless setRegistrationOk(false)); a deleted account is
 *    unregistered without a report;
 *  - makeCallWithOptions runs the call CALLING -> EARLY (180) -> CONNECTING -> CONFIRMED (200), the
 *    far end answering as the peer's SIP layer does by itself;
 *  - incomingCall(remote) is an INVITE from the server: INCOMING, answered at once (nothing in the
 *    app answers it), then CONFIRMED;
 *  - a registration and a call are also told to the account's server (reg_uri, the stub's
 *    SipRegistrar) as the UDP lines "REGISTER <user>" and "INVITE <callee> <user>", and an
 *    "INVITE <caller>" the server brings is an incomingCall, so that a call reaches another process;
 *  - hangup / remoteHangup end the call (DISCONNECTED);
 *  - every call-state change goes through pjsip.UAStateReceiver (CALL_CHANGED broadcast, ICall, call
 *    screen); speaker and mute changes broadcast MEDIA_CHANGED;
 *  - the broadcasts ACTION_OUTGOING_UNREGISTER (unregister, then IExit.exit) and
 *    ACTION_SIP_REQUEST_RESTART (drop the calls, register again) are handled.
 * All reports are posted to the main looper. onBind hands out the ISipService binder.
 */
package com.ixvitro.bossmailQ.csipsimple.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.MediaState;
import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.api.SipUri;
import com.ixvitro.bossmailQ.csipsimple.db.DBProvider;
import com.ixvitro.bossmailQ.csipsimple.inf.IExit;
import com.ixvitro.bossmailQ.csipsimple.inf.IRegisterCallback;
import com.ixvitro.bossmailQ.csipsimple.pjsip.UAStateReceiver;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQ.csipsimple.utils.PreferencesProviderWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SipService extends Service {

	private static final String THIS_FILE = "SipService";

	public static final String ACTION_SIP_CALL_CHANGED = "com.ixvitro.bossmailQ.csipsimple.service.CALL_CHANGED";
	public static final String ACTION_SIP_MEDIA_CHANGED = "com.ixvitro.bossmailQ.csipsimple.service.MEDIA_CHANGED";
	public static final String ACTION_OUTGOING_UNREGISTER = "com.ixvitro.bossmailQ.csipsimple.service.ACTION_OUTGOING_UNREGISTER";
	public static final String ACTION_SIP_REQUEST_RESTART = "com.ixvitro.bossmailQ.csipsimple.service.ACTION_SIP_REQUEST_RESTART";
	public static final String EXTRA_CALL_INFO = "call_info";

	private static IRegisterCallback iRegisterCallback;
	private static IExit iExit;

	public static void setiRegisterCallback(IRegisterCallback callback) {
		iRegisterCallback = callback;
	}

	public static void setiExit(IExit exit) {
		iExit = exit;
	}

	// ---- user agent stand-in (one per process) ----

	private static final Object LOCK = new Object();
	private static Context appContext;
	private static Handler handler;
	private static BroadcastReceiver serviceReceiver;
	/** Registered accounts by id, as last registered. */
	private static final Map<Long, SipProfile> registeredAccounts = new HashMap<Long, SipProfile>();
	private static final Map<Integer, SipCallSession> calls = new LinkedHashMap<Integer, SipCallSession>();
	private static int nextCallId = 0;
	private static boolean registrationOk = true;
	private static boolean speakerphoneOn = false;
	private static boolean microphoneMute = false;
	private static boolean echoCancellation = false;

	private static void init(Context context) {
		synchronized (LOCK) {
			if (appContext != null) {
				return;
			}
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			handler = new Handler(Looper.getMainLooper());
			serviceReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctxt, Intent intent) {
					if (ACTION_OUTGOING_UNREGISTER.equals(intent.getAction())) {
						quit();
					} else if (ACTION_SIP_REQUEST_RESTART.equals(intent.getAction())) {
						restart();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_OUTGOING_UNREGISTER);
			filter.addAction(ACTION_SIP_REQUEST_RESTART);
			appContext.registerReceiver(serviceReceiver, filter);
		}
	}

	private static void post(Runnable r) {
		handler.post(r);
	}

	/**
	 * An account row was written or deleted (called by db.DBProvider); accountId is
	 * SipProfile.INVALID_ID when the change was not on one row.
	 */
	public static void accountChanged(Context context, final long accountId) {
		init(context);
		post(new Runnable() {
			@Override
			public void run() {
				reloadAccounts(accountId);
			}
		});
	}

	/**
	 * Every active account among the rows looked at registers again, each with a report; a
	 * registered account that is no longer there or no longer active is unregistered.
	 */
	private static void reloadAccounts(long accountId) {
		Map<Long, SipProfile> stored = new LinkedHashMap<Long, SipProfile>();
		String selection = null;
		String[] selectionArgs = null;
		if (accountId != SipProfile.INVALID_ID) {
			selection = SipProfile.FIELD_ID + "=?";
			selectionArgs = new String[] { String.valueOf(accountId) };
		}
		Cursor c = appContext.getContentResolver().query(SipProfile.ACCOUNT_URI,
				DBProvider.ACCOUNT_FULL_PROJECTION, selection, selectionArgs, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					SipProfile p = new SipProfile(c);
					if (p.active && !TextUtils.isEmpty(p.reg_uri)) {
						stored.put(p.id, p);
					}
				}
			} finally {
				c.close();
			}
		}
		synchronized (LOCK) {
			Iterator<Long> it = registeredAccounts.keySet().iterator();
			while (it.hasNext()) {
				Long id = it.next();
				if ((accountId == SipProfile.INVALID_ID || id == accountId) && !stored.containsKey(id)) {
					Log.d(THIS_FILE, "Unregister account " + id);
					it.remove();
				}
			}
		}
		for (SipProfile p : stored.values()) {
			register(p);
		}
	}

	/** Registers the account and reports the result to the IRegisterCallback. */
	private static void register(SipProfile p) {
		boolean ok = registrationOk;
		synchronized (LOCK) {
			if (ok) {
				registeredAccounts.put(p.id, p);
			} else {
				registeredAccounts.remove(p.id);
			}
		}
		Log.d(THIS_FILE, "Register account " + p.id + " at " + p.reg_uri + ": " + (ok ? 200 : 403));
		if (ok) {
			tellServer(p, "REGISTER " + p.username);
		}
		IRegisterCallback callback = iRegisterCallback;
		if (callback != null) {
			callback.register(ok);
		}
	}

	/** The socket to the accounts' server, opened at the first registration. */
	private static DatagramSocket serverSocket;

	/** Sends one line to the account's server (the host and port of its reg_uri). */
	private static void tellServer(SipProfile acc, String line) {
		try {
			synchronized (LOCK) {
				if (serverSocket == null) {
					serverSocket = new DatagramSocket();
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							receiveFromServer();
						}
					}, "sip-stand-in");
					t.setDaemon(true);
					t.start();
				}
			}
			String[] hostPort = getDomain(acc).split(":");
			byte[] b = line.getBytes(StandardCharsets.UTF_8);
			serverSocket.send(new DatagramPacket(b, b.length, InetAddress.getByName(hostPort[0]),
					hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 5060));
		} catch (IOException e) {
			Log.e(THIS_FILE, "Could not send " + line + ": " + e);
		}
	}

	/** An "INVITE <caller>" from the server is an incoming call. */
	private static void receiveFromServer() {
		byte[] buf = new byte[512];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				serverSocket.receive(p);
			} catch (IOException e) {
				return;
			}
			String[] w = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split(" +");
			if (w[0].equals("INVITE") && w.length >= 2) {
				incomingCall("<sip:" + w[1] + "@" + p.getAddress().getHostAddress() + ":" + p.getPort() + ">");
			}
		}
	}

	private static SipProfile getRegisteredAccount(long accId) {
		synchronized (LOCK) {
			return registeredAccounts.get(accId);
		}
	}

	private static SipProfile getFirstRegisteredAccount() {
		synchronized (LOCK) {
			Iterator<SipProfile> it = registeredAccounts.values().iterator();
			return it.hasNext() ? it.next() : null;
		}
	}

	/** The host (and port) of the account's registrar, e.g. "10.0.0.1:5060" for "sip:10.0.0.1:5060". */
	private static String getDomain(SipProfile acc) {
		String domain = acc.reg_uri;
		if (domain.startsWith("sip:")) {
			domain = domain.substring(4);
		}
		return domain;
	}

	private static SipCallSession newCall(SipProfile acc, String remoteContact, boolean incoming) {
		SipCallSession call = new SipCallSession();
		synchronized (LOCK) {
			// Ended calls are kept until the next call starts.
			Iterator<SipCallSession> it = calls.values().iterator();
			while (it.hasNext()) {
				if (it.next().getCallState() == SipCallSession.InvState.DISCONNECTED) {
					it.remove();
				}
			}
			call.setCallId(nextCallId++);
			calls.put(call.getCallId(), call);
		}
		call.setAccId(acc.id);
		call.setRemoteContact(remoteContact);
		call.setIncoming(incoming);
		call.setCallStart(System.currentTimeMillis());
		return call;
	}

	private static SipCallSession getCall(int callId) {
		synchronized (LOCK) {
			return calls.get(callId);
		}
	}

	/** Moves the call to a new state and reports it (on the main looper). */
	private static void changeState(final int callId, final int state, final int statusCode,
			final String comment) {
		post(new Runnable() {
			@Override
			public void run() {
				SipCallSession call = getCall(callId);
				if (call == null || call.getCallState() == SipCallSession.InvState.DISCONNECTED) {
					return;
				}
				call.setCallState(state);
				call.setLastStatusCode(statusCode);
				call.setLastStatusComment(comment);
				if (state == SipCallSession.InvState.CONFIRMED) {
					call.setConnectStart(SystemClock.elapsedRealtime());
					call.setMediaStatus(SipCallSession.MediaState.ACTIVE);
				} else if (state == SipCallSession.InvState.DISCONNECTED) {
					call.setMediaStatus(SipCallSession.MediaState.NONE);
				}
				UAStateReceiver.onCallState(appContext, new SipCallSession(call));
			}
		});
	}

	private static void reportCall(final int callId) {
		post(new Runnable() {
			@Override
			public void run() {
				SipCallSession call = getCall(callId);
				if (call != null) {
					UAStateReceiver.onCallState(appContext, new SipCallSession(call));
				}
			}
		});
	}

	private static void reportMedia() {
		post(new Runnable() {
			@Override
			public void run() {
				UAStateReceiver.onMediaState(appContext);
			}
		});
	}

	private static void answerCall(int callId, int status) {
		SipCallSession call = getCall(callId);
		if (call == null || call.getCallState() != SipCallSession.InvState.INCOMING) {
			return;
		}
		if (status >= 200 && status < 300) {
			changeState(callId, SipCallSession.InvState.CONNECTING, status, "OK");
			changeState(callId, SipCallSession.InvState.CONFIRMED, status, "OK");
		} else {
			changeState(callId, SipCallSession.InvState.DISCONNECTED, status, "Declined");
		}
	}

	/**
	 * An INVITE from the server for the registered account (what the peer's call through the server
	 * brings in). The call is answered at once. Returns the call id, or INVALID_CALL_ID when no
	 * account is registered.
	 */
	public static int incomingCall(String remoteContact) {
		SipProfile acc = getFirstRegisteredAccount();
		if (acc == null) {
			Log.e(THIS_FILE, "Incoming call from " + remoteContact + " but no account registered");
			return SipCallSession.INVALID_CALL_ID;
		}
		SipCallSession call = newCall(acc, remoteContact, true);
		changeState(call.getCallId(), SipCallSession.InvState.INCOMING, 0, "");
		final int callId = call.getCallId();
		post(new Runnable() {
			@Override
			public void run() {
				answerCall(callId, 200);
			}
		});
		return callId;
	}

	/** The far end hung up (BYE). */
	public static void remoteHangup(int callId) {
		changeState(callId, SipCallSession.InvState.DISCONNECTED, 200, "Normal call clearing");
	}

	/** Whether the next registrations succeed (true by default). */
	public static void setRegistrationOk(boolean ok) {
		registrationOk = ok;
	}

	/** ACTION_OUTGOING_UNREGISTER: unregister everything, then tell the IExit. */
	private static void quit() {
		synchronized (LOCK) {
			registeredAccounts.clear();
		}
		dropCalls();
		boolean hasBeenQuit = new PreferencesProviderWrapper(appContext).getPreferenceBooleanValue(
				"has_been_quit", false);
		IExit exit = iExit;
		if (exit != null) {
			exit.exit(hasBeenQuit);
		}
	}

	/** ACTION_SIP_REQUEST_RESTART: the stack goes down and comes back with the stored accounts. */
	private static void restart() {
		synchronized (LOCK) {
			registeredAccounts.clear();
		}
		dropCalls();
		reloadAccounts(SipProfile.INVALID_ID);
	}

	private static void dropCalls() {
		List<Integer> ids = new ArrayList<Integer>();
		synchronized (LOCK) {
			for (SipCallSession call : calls.values()) {
				if (call.getCallState() != SipCallSession.InvState.DISCONNECTED) {
					ids.add(call.getCallId());
				}
			}
		}
		for (Integer id : ids) {
			changeState(id, SipCallSession.InvState.DISCONNECTED, 503, "Service Unavailable");
		}
	}

	private static final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			SipProfile acc = getRegisteredAccount(accountId);
			if (acc == null) {
				Log.e(THIS_FILE, "Account " + accountId + " is not registered, no call to " + callee);
				return;
			}
			String remoteUri = callee.contains("@") ? callee : "sip:" + SipUri.encodeUser(callee)
					+ "@" + getDomain(acc);
			if (!remoteUri.startsWith("sip:") && !remoteUri.startsWith("<")) {
				remoteUri = "sip:" + remoteUri;
			}
			tellServer(acc, "INVITE " + callee + " " + acc.username);
			SipCallSession call = newCall(acc, "<" + remoteUri + ">", false);
			int callId = call.getCallId();
			changeState(callId, SipCallSession.InvState.CALLING, 0, "");
			changeState(callId, SipCallSession.InvState.EARLY, 180, "Ringing");
			changeState(callId, SipCallSession.InvState.CONNECTING, 200, "OK");
			changeState(callId, SipCallSession.InvState.CONFIRMED, 200, "OK");
		}

		@Override
		public void answer(int callId, int status) {
			answerCall(callId, status);
		}

		@Override
		public void hangup(int callId, int status) {
			SipCallSession call = getCall(callId);
			if (call == null || call.getCallState() == SipCallSession.InvState.DISCONNECTED) {
				return;
			}
			int code = status;
			String comment;
			if (code == 0) {
				if (!call.isBeforeConfirmed()) {
					code = 200;
					comment = "Normal call clearing";
				} else if (call.isIncoming()) {
					code = 603;
					comment = "Decline";
				} else {
					code = 487;
					comment = "Request Terminated";
				}
			} else {
				comment = "Hangup " + code;
			}
			changeState(callId, SipCallSession.InvState.DISCONNECTED, code, comment);
		}

		@Override
		public void hold(int callId) {
			SipCallSession call = getCall(callId);
			if (call != null && call.getCallState() == SipCallSession.InvState.CONFIRMED) {
				call.setMediaStatus(SipCallSession.MediaState.LOCAL_HOLD);
				reportCall(callId);
			}
		}

		@Override
		public void reinvite(int callId, boolean unhold) {
			SipCallSession call = getCall(callId);
			if (call != null && call.getCallState() == SipCallSession.InvState.CONFIRMED && unhold) {
				call.setMediaStatus(SipCallSession.MediaState.ACTIVE);
				reportCall(callId);
			}
		}

		@Override
		public void setMicrophoneMute(boolean on) {
			microphoneMute = on;
			reportMedia();
		}

		@Override
		public void setSpeakerphoneOn(boolean on) {
			speakerphoneOn = on;
			reportMedia();
		}

		@Override
		public void setEchoCancellation(boolean on) {
			echoCancellation = on;
		}

		@Override
		public void zrtpSASVerified(int callId) {
			SipCallSession call = getCall(callId);
			if (call != null) {
				call.setZrtpSASVerified(true);
			}
		}

		@Override
		public void zrtpSASRevoke(int callId) {
			SipCallSession call = getCall(callId);
			if (call != null) {
				call.setZrtpSASVerified(false);
			}
		}

		@Override
		public SipCallSession[] getCalls() {
			synchronized (LOCK) {
				SipCallSession[] result = new SipCallSession[calls.size()];
				int i = 0;
				for (SipCallSession call : calls.values()) {
					result[i++] = new SipCallSession(call);
				}
				return result;
			}
		}

		@Override
		public MediaState getCurrentMediaState() {
			MediaState state = new MediaState();
			state.isSpeakerphoneOn = speakerphoneOn;
			return state;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		init(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		init(this);
		return binder;
	}
}
