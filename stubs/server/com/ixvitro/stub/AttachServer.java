// Stands in for the app's attachment server (route slot 9, TCP): per connection a login 20000 (ack 0
// = success, 16 bytes), then uploads 20004 (reply 20 bytes: state 0 and start 0, then the raw file,
// then a 16-byte ack 0) and downloads 20002 (reply 24 bytes: state 0, size and start, then the raw
// bytes from start; state 1 = not there yet). Files are kept in memory under the uploader's person
// id and the file id; a download names the owner in its "from" field. The same bytes serve the
// original and the thumbnail types.
package com.ixvitro.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public final class AttachServer {

	static final int CMD_LOGIN = 20000;
	static final int CMD_RECV = 20002;
	static final int CMD_SEND = 20004;

	private final OrgData org;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private ServerSocket server;
	private volatile boolean running;
	private Thread acceptor;

	AttachServer(OrgData org) {
		this.org = org;
	}

	void start(InetAddress bind, int port) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(bind, port));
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
			acceptor.join(2000);
		} catch (IOException e) {
			// closing anyway
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The stored file of the owner, or null. */
	public synchronized byte[] file(long owner, long fileId) {
		return files.get(owner + "/" + fileId);
	}

	/** Stores a file as if the owner had uploaded it (for playing another account). */
	public synchronized void put(long owner, long fileId, byte[] data) {
		files.put(owner + "/" + fileId, data);
	}

	private void serve(Socket s) {
		String who = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (running) {
				byte[] m = readMessage(in);
				if (m == null) {
					break;
				}
				int cmd = Wire.u16(m, 2);
				if (cmd == CMD_LOGIN) {
					Wire.In r = new Wire.In(m, 16, m.length);
					String user = r.fixed(260).trim().toLowerCase();
					String pwd = r.fixed(36);
					OrgData.Person p = org.byAccount(user);
					boolean ok = p != null && !p.isDeleted() && !"disabled".equals(p.state)
							&& (Wire.md5Hex(p.password).equals(pwd) || p.password.equals(pwd));
					who = ok ? user : null;
					reply(out, cmd, new Wire.Out().u32(ok ? 0 : 1).toBytes());
					log("login " + user + ": " + (ok ? "ok" : "refused"));
				} else if (who == null) {
					break;
				} else if (cmd == CMD_SEND) {
					Wire.In r = new Wire.In(m, 12, m.length);
					long from = r.u32();
					long toCount = r.u32();
					long fileId = r.u32();
					long size = r.u32();
					if (toCount > 0) {
						in.readFully(new byte[(int) (4 * toCount)]);
					}
					reply(out, cmd, new Wire.Out().u32(0).u32(0).toBytes());
					byte[] data = new byte[(int) size];
					in.readFully(data);
					put(from, fileId, data);
					reply(out, cmd, new Wire.Out().u32(0).toBytes());
					log(who + " uploaded " + from + "/" + fileId + " (" + size + " bytes)");
				} else if (cmd == CMD_RECV) {
					Wire.In r = new Wire.In(m, 12, m.length);
					long from = r.u32();
					long fileId = r.u32();
					long start = r.u32();
					byte[] data = file(from, fileId);
					if (data == null) {
						reply(out, cmd, new Wire.Out().u32(1).u32(0).u32(0).toBytes());
						log(who + " asked for missing " + from + "/" + fileId);
						continue;
					}
					int off = (int) Math.min(start, data.length);
					reply(out, cmd, new Wire.Out().u32(0).u32(data.length).u32(off).toBytes());
					out.write(data, off, data.length - off);
					out.flush();
					log(who + " downloaded " + from + "/" + fileId);
				} else {
					log("unknown cmd " + cmd);
					break;
				}
			}
		} catch (IOException e) {
			// the client closed or dropped the connection
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	/** One message: its u16 length (the whole message) and the rest; null at the end of the stream. */
	private static byte[] readMessage(DataInputStream in) throws IOException {
		int hi = in.read();
		if (hi < 0) {
			return null;
		}
		int len = (hi << 8) | in.readUnsignedByte();
		byte[] m = new byte[Math.max(len, 12)];
		m[0] = (byte) hi;
		m[1] = (byte) (len & 0xFF);
		in.readFully(m, 2, m.length - 2);
		return m;
	}

	/** A reply in one write: the 12-byte header (seq 0, session 0) and the body. */
	private static void reply(OutputStream out, int cmd, byte[] body) throws IOException {
		out.write(Wire.message(cmd, 0, 0, body));
		out.flush();
	}

	private static void log(String msg) {
		if (UdpServer.verbose) {
			System.out.println("[attach] " + msg);
		}
	}
}
