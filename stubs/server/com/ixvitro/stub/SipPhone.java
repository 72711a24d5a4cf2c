// Plays the SIP engine of an account that CallCommands plays (the other account of a test): it
// registers the account at the SipRegistrar and, as the app's engine and call screen do, rings and
// answers at once each INVITE that the registrar brings ("RINGING"/"ANSWER <caller> <user> <call id>").
package com.ixvitro.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

final class SipPhone {

	private final DatagramSocket socket = new DatagramSocket();
	private final InetSocketAddress registrar;
	private final String user;

	SipPhone(String host, int port, long personId) throws IOException {
		registrar = new InetSocketAddress(host, port);
		user = String.valueOf(personId);
		Thread t = new Thread(this::serve, "sip-phone-" + user);
		t.setDaemon(true);
		t.start();
		send("REGISTER " + user);
	}

	void stop() {
		socket.close();
	}

	private void send(String line) throws IOException {
		byte[] b = line.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(b, b.length, registrar));
	}

	private void serve() {
		byte[] buf = new byte[512];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				String[] w = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split(" +");
				if (w[0].equals("INVITE") && w.length >= 3) {
					send("RINGING " + w[1] + " " + user + " " + w[2]);
					send("ANSWER " + w[1] + " " + user + " " + w[2]);
				}
			} catch (IOException e) {
				// closed
			}
		}
	}
}
