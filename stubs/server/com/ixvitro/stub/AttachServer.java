// Stands in for the app's attachment server (route slot 9, TCP): login 20000 (0x4e20) answered
// with a 16-byte ack (0 = success), then downloads 20002 (0x4e22) answered with a 24-byte ack
// (state, file size, start offset) followed by the file's bytes from that offset, and uploads
// 20004 (0x4e24: the request, the recipient ids, a 20-byte ack with state and start, the raw
// file, a 16-byte ack). The files are kept in memory by id; they are put there by the stub
// (announcement attachments of the data file or of another account) or uploaded by the clients
// (voice clips, pictures).
package com.ixvitro.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AttachServer {

	static final int CMD_LOGIN = 0x4e20;
	static final int CMD_LOGIN_ACK = 0x4e21;
	static final int CMD_RECV = 0x4e22;
	static final int CMD_RECV_ACK = 0x4e23;
	static final int CMD_SEND = 0x4e24;
	static final int CMD_SEND_ACK = 0x4e25;

	/** SMessageAttachRecvAck states. */
	static final int RECV_SEND = 0;
	static final int RECV_DELETED = 4;

	private final OrgData org;
	private final Map<Long, byte[]> files = Collections.synchronizedMap(new HashMap<Long, byte[]>());
	/** Ids of the files sent in full, in order (what the clients downloaded). */
	private final List<Long> served = Collections.synchronizedList(new ArrayList<Long>());
	private ServerSocket server;
	private volatile boolean running;
	private Thread acceptor;

	AttachServer(OrgData org) {
		this.org = org;
	}

	void put(long fileId, byte[] data) {
		files.put(fileId, data);
	}

	/** The file stored under the id (put or uploaded), or null. */
	byte[] get(long fileId) {
		return files.get(fileId);
	}

	List<Long> served() {
		synchronized (served) {
			return new ArrayList<Long>(served);
		}
	}

	void start(InetAddress host, int port) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(host, port));
		running = true;
		acceptor = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket s = server.accept();
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "stub-attach-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						if (running) {
							log("accept failed: " + e);
						}
					}
				}
			}
		}, "stub-attach-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** One pooled client connection: a login, then any number of requests, until the client closes it. */
	private void serve(Socket s) {
		OrgData.Person user = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (running) {
				byte[] head = new byte[4];
				try {
					in.readFully(head);
				} catch (IOException e) {
					return; // the client closed the connection
				}
				int len = Wire.u16(head, 0);
				int cmd = Wire.u16(head, 2);
				if (len < 12) {
					return;
				}
				byte[] d = new byte[len];
				System.arraycopy(head, 0, d, 0, 4);
				in.readFully(d, 4, len - 4);
				Wire.In r = new Wire.In(d, 12, len);
				if (cmd == CMD_LOGIN) {
					// version, username[260], password[36] (MD5 hex), sourceType
					r.u32();
					String name = r.fixed(260).trim().toLowerCase();
					String pwd = r.fixed(36);
					OrgData.Person p = org.byAccount(name);
					boolean ok = p != null && !p.isDeleted() && !"disabled".equals(p.state) && Wire.md5Hex(p.password).equals(pwd);
					user = ok ? p : null;
					log("login " + name + (ok ? "" : " refused"));
					out.write(reply(CMD_LOGIN_ACK, new Wire.Out().u32(ok ? 0 : 1)));
					out.flush();
				} else if (cmd == CMD_RECV && user != null) {
					// from, fileId, startOffset, checksum[33], pad, type
					r.u32();
					long fileId = r.u32();
					long start = r.u32();
					byte[] data = files.get(fileId);
					if (data == null) {
						log(user.account + " file " + fileId + ": not on the server");
						out.write(reply(CMD_RECV_ACK, new Wire.Out().u32(RECV_DELETED).u32(0).u32(0)));
						out.flush();
						continue;
					}
					int from = (int) Math.min(start, data.length);
					out.write(reply(CMD_RECV_ACK, new Wire.Out().u32(RECV_SEND).u32(data.length).u32(from)));
					out.write(data, from, data.length - from);
					out.flush();
					served.add(fileId);
					log(user.account + " file " + fileId + ": sent " + (data.length - from) + " bytes");
				} else if (cmd == CMD_SEND && user != null) {
					// from, toCount, fileId, size, start, md5hex[34], type; then the recipient ids as
					// the client cuts them (4 bytes per recipient)
					r.u32();
					long toCount = r.u32();
					long fileId = r.u32();
					int size = (int) r.u32();
					in.readFully(new byte[(int) (4 * toCount)]);
					out.write(reply(CMD_SEND_ACK, new Wire.Out().u32(0).u32(0)));
					out.flush();
					byte[] data = new byte[size];
					in.readFully(data);
					files.put(fileId, data);
					out.write(reply(CMD_SEND_ACK, new Wire.Out().u32(0)));
					out.flush();
					log(user.account + " file " + fileId + ": received " + size + " bytes");
				} else {
					log("cmd " + cmd + (user == null ? " before login" : " not handled") + ": connection closed");
					return;
				}
			}
		} catch (IOException e) {
			log("connection: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** A 12-byte header with seq 0 and session 0, then the body. */
	private static byte[] reply(int cmd, Wire.Out body) {
		return Wire.message(cmd, 0, 0, body.toBytes());
	}

	private static void log(String msg) {
		if (UdpServer.verbose) {
			System.out.println("[attach] " + msg);
		}
	}
}
