// Stands in for the app's "demen" server, which logs a PC client in when a phone of the same account
// confirms the code the PC shows as a QR picture ("BossmailQLogin_<code>_<ip as unsigned decimal>_<port>_<time>").
// UDP: 20003 (header, code[11]) asks whether the code is valid; 20005 (header, code[11], userName[260],
// md5 password[36]) logs the PC in. Both are answered with header, status u32, code[11]: 0 = done,
// 1 = unknown or used code (20003), 2 = unknown or used code, 3 = wrong account or password (20005).
package com.ixvitro.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

final class DemenServer {

	private final OrgData org;
	private final MeCommands me;
	private final Set<String> codes = new HashSet<String>();
	private final Random random = new Random();
	private DatagramSocket socket;
	private volatile boolean running;
	private Thread receiver;
	/** A PC client (of the stub program) waits for its login, showing a code, a new one after each login. */
	volatile boolean pcWaiting;

	DemenServer(OrgData org, MeCommands me) {
		this.org = org;
		this.me = me;
	}

	void start(InetAddress host) throws SocketException {
		socket = new DatagramSocket(new InetSocketAddress(host, 0));
		running = true;
		receiver = new Thread(new Runnable() {
			public void run() {
				receiveLoop();
			}
		}, "stub-demen-recv");
		receiver.setDaemon(true);
		receiver.start();
	}

	void stop() {
		running = false;
		socket.close();
		try {
			receiver.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A new code, as a PC client waiting for its login shows it: the text of its QR picture. */
	synchronized String newCode() {
		String code = Integer.toString(10000000 + random.nextInt(89999999));
		codes.add(code);
		return "BossmailQLogin_" + code + "_" + Wire.ipToLong(socket.getLocalAddress()) + "_" + socket.getLocalPort() + "_"
				+ System.currentTimeMillis() / 1000;
	}

	/** The waiting PC client shows a new code: the text of its QR picture is printed. */
	void showCode() {
		System.out.println("[demen] a PC waits for its login: scan its QR code " + newCode());
	}

	private void receiveLoop() {
		byte[] buf = new byte[2048];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] reply = handle(new Wire.In(p.getData(), 0, p.getLength()));
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (running && UdpServer.verbose) {
					System.out.println("[demen] " + e);
				}
			} catch (RuntimeException e) {
				if (UdpServer.verbose) {
					System.out.println("[demen] bad datagram: " + e);
				}
			}
		}
	}

	private synchronized byte[] handle(Wire.In in) {
		in.u16();
		int cmd = in.u16();
		long seq = in.u32();
		in.u32();
		String code = in.fixed(11);
		long status;
		if (cmd == 20003) {
			status = codes.contains(code) ? 0 : 1;
		} else if (cmd == 20005) {
			String user = in.fixed(260).trim().toLowerCase();
			String md5 = in.fixed(36);
			OrgData.Person p = org.byAccount(user);
			if (!codes.contains(code)) {
				status = 2;
			} else if (p == null || p.isDeleted() || !Wire.md5Hex(p.password).equals(md5)) {
				status = 3;
			} else {
				codes.remove(code);
				me.pcLogin(p);
				status = 0;
			}
		} else {
			return null;
		}
		if (UdpServer.verbose) {
			System.out.println("[demen] cmd " + cmd + " code " + code + ": " + status);
		}
		if (cmd == 20005 && status == 0 && pcWaiting) {
			showCode();
		}
		byte[] body = new Wire.Out().u32(status).fixed(code, 11).toBytes();
		return Wire.message(cmd + 1, seq, 0, body);
	}
}
