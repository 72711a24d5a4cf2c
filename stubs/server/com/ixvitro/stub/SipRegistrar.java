// Stands in for the FreeSWITCH that both sides of a voice or video call register at (the address the
// QServer hands out in its call replies): UDP on 127.0.0.1 port 5060 (or the next free), one text
// line a datagram, as the stand-in SIP stacks (stubs/lib .../csipsimple/service/SipService, the
// video call's org/doubango/ngn/sip/NgnSipStack) speak it. "REGISTER <user>" keeps the sender's
// address for the user (the latest registration counts); "<VERB> <to> <from> ..." (INVITE, RINGING,
// ANSWER, BYE) is brought to the user `to` ("0" + user, as the app dials, or the user) as
// "<VERB> <from> ..."; a line to a user not registered is dropped.
package com.ixvitro.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SipRegistrar {

	private static final List<String> VERBS = Arrays.asList("INVITE", "RINGING", "ANSWER", "BYE");

	private final DatagramSocket socket;
	private final Map<String, SocketAddress> contacts = new HashMap<String, SocketAddress>();

	/**
	 * Binds SIP's port 5060, or the next free one when another stub holds it: the app reads the port
	 * as a signed 16-bit number, so it must stay below 32768.
	 */
	SipRegistrar(InetAddress host) throws IOException {
		DatagramSocket s = null;
		for (int port = 5060; s == null; port++) {
			try {
				s = new DatagramSocket(new InetSocketAddress(host, port));
			} catch (java.net.BindException e) {
				if (port >= 5160) {
					throw e;
				}
			}
		}
		socket = s;
		Thread t = new Thread(this::serve, "sip-registrar");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		socket.close();
	}

	private void serve() {
		byte[] buf = new byte[512];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				String[] w = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split(" +");
				if (w[0].equals("REGISTER") && w.length >= 2) {
					synchronized (contacts) {
						contacts.put(w[1], p.getSocketAddress());
					}
				} else if (VERBS.contains(w[0]) && w.length >= 3) {
					SocketAddress to;
					synchronized (contacts) {
						to = contacts.get(w[1].startsWith("0") ? w[1].substring(1) : w[1]);
					}
					System.out.println("[sip] " + w[0].toLowerCase() + " " + w[1] + " from " + w[2]
							+ (to == null ? ": not registered" : ""));
					if (to != null) {
						String line = w[0];
						for (int i = 2; i < w.length; i++) {
							line += " " + w[i];
						}
						byte[] out = line.getBytes(StandardCharsets.UTF_8);
						socket.send(new DatagramPacket(out, out.length, to));
					}
				}
			} catch (IOException e) {
				// closed
			}
		}
	}
}
