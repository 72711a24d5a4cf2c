/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnSipStack: the stack the sessions run on (made by register()); holds the context the engine's
 * broadcasts go out on. Its signalling to the server it registers at (the configured P-CSCF, the
 * stub's SipRegistrar) is one text line a UDP datagram, as the voice call's stand-in speaks it:
 * it sends "REGISTER <user>" and "<VERB> <to user> <user> <call id> ..." (INVITE with the media,
 * RINGING, ANSWER, BYE), and the server brings the other side's lines as "<VERB> <from user> <call id> ...",
 * which go to the sessions (NgnAVSession.onServerLine).
 */
package org.doubango.ngn.sip;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class NgnSipStack {
	private static final String TAG = "NgnSipStack";

	private final Context mContext;
	private DatagramSocket mSocket;
	private volatile String mServerHost;
	private volatile int mServerPort;
	private volatile String mUser;

	public NgnSipStack(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/** The server the stack registers at and the identity (IMPI) it speaks as. */
	public void setServer(String host, int port, String user) {
		mServerHost = host;
		mServerPort = port;
		mUser = user;
	}

	public String getUser() {
		return mUser;
	}

	/** The address the server's lines come from, as a SIP host part. */
	String getServerHostPort() {
		return mServerHost + ":" + mServerPort;
	}

	/** Sends one line to the server; opens the socket and starts receiving at the first one. */
	public void send(String line) {
		try {
			synchronized (this) {
				if (mSocket == null) {
					mSocket = new DatagramSocket();
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							receive();
						}
					}, "ngn-sip-stack");
					t.setDaemon(true);
					t.start();
				}
			}
			byte[] b = line.getBytes(StandardCharsets.UTF_8);
			mSocket.send(new DatagramPacket(b, b.length, InetAddress.getByName(mServerHost), mServerPort));
		} catch (IOException e) {
			Log.e(TAG, "Could not send " + line + ": " + e);
		}
	}

	private void receive() {
		byte[] buf = new byte[512];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				mSocket.receive(p);
			} catch (IOException e) {
				return;
			}
			String[] w = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split(" +");
			if (w.length >= 3) {
				NgnAVSession.onServerLine(this, w);
			}
		}
	}
}
