// Stands in for the app's route server ("qroute", UDP, reached through ServerSetting's
// serverAddress/serverPort): answers cmd 222 with the 15 server slots (ip u32, port u16 each) and the
// service mode (1 = web mail), every slot pointing at the stub's own servers on 127.0.0.1.
package com.ixvitro.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

final class RouteServer {

	static final int CMD_SERVERS = 222;
	static final int SLOT_COUNT = 15;
	static final int SERVICE_MODE_WEB_MAIL = 1;

	private final InetAddress host;
	/** The organisation: its service mode, and the person the login name in a request names. */
	OrgData org;
	/** Port per route slot; 0 where the stub runs no server for that slot. */
	private final int[] slotPorts = new int[SLOT_COUNT];
	private DatagramSocket socket;
	private volatile boolean running;
	private Thread receiver;

	RouteServer(InetAddress host) {
		this.host = host;
	}

	void setSlot(int slot, int port) {
		slotPorts[slot] = port;
	}

	int slot(int slot) {
		return slotPorts[slot];
	}

	void start(int port) throws SocketException {
		socket = new DatagramSocket(new InetSocketAddress(host, port));
		running = true;
		receiver = new Thread(new Runnable() {
			public void run() {
				receiveLoop();
			}
		}, "stub-route-recv");
		receiver.setDaemon(true);
		receiver.start();
	}

	int port() {
		return socket.getLocalPort();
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

	private void receiveLoop() {
		byte[] buf = new byte[2048];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				if (p.getLength() >= 20 && Wire.u16(p.getData(), 2) == CMD_SERVERS) {
					byte[] reply = serversReply(new Wire.In(p.getData(), 16, p.getLength()).fixed(260));
					socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
					if (UdpServer.verbose) {
						System.out.println("[route] servers for " + new Wire.In(p.getData(), 16, p.getLength()).fixed(260));
					}
				}
			} catch (IOException e) {
				if (running && UdpServer.verbose) {
					System.out.println("[route] " + e);
				}
			}
		}
	}

	/**
	 * [len][222][seq 0][count][count x (ip, port)][unused][serviceMode][personId][organId]; in
	 * auto-register mode the person is the one the login name names.
	 */
	private byte[] serversReply(String loginName) {
		long ip = Wire.ipToLong(host);
		Wire.Out body = new Wire.Out().u32(SLOT_COUNT);
		for (int port : slotPorts) {
			body.u32(ip).u16(port);
		}
		OrgData.Person p = org == null || org.mode == SERVICE_MODE_WEB_MAIL ? null : org.byAccount(loginName.trim().toLowerCase());
		if (p == null) {
			body.u32(0).u32(SERVICE_MODE_WEB_MAIL).u32(0).u32(0);
		} else {
			body.u32(0).u32(org.mode).u32(p.id).u32(org.orgId);
		}
		byte[] b = body.toBytes();
		return new Wire.Out().u16(8 + b.length).u16(CMD_SERVERS).u32(0).bytes(b).toBytes();
	}
}
