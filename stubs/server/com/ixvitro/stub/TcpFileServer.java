// Stands in for the TCP side shared by the app's attachment server and offline-file proxy: a
// listening socket on 127.0.0.1, one thread per connection, the 12-byte header framing of the
// client's TCP file protocols (length u16 = the whole message, cmd u16, seq, session), replies
// padded to the size the client reads, the stored files (kept in memory per sender and file id),
// and a pace a test may set so transfers take seconds, as on a slow line.
package com.ixvitro.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public abstract class TcpFileServer {

	final String name;
	final OrgData org;
	/** "from/fileId" -> the bytes received so far (whole once the upload ended). */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private ServerSocket server;
	private volatile boolean running;
	/** Bytes moved per tenth of a second on a transfer, or 0 for no limit (a slow line). */
	volatile int pace;

	TcpFileServer(String name, OrgData org) {
		this.name = name;
		this.org = org;
	}

	void start(InetAddress bind, int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(bind, port));
		running = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "stub-" + name + "-accept");
		t.setDaemon(true);
		t.start();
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

	private void acceptLoop() {
		while (running) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				continue;
			}
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						serve(s, new DataInputStream(s.getInputStream()), s.getOutputStream());
					} catch (IOException e) {
						log("connection ended: " + e);
					} finally {
						try {
							s.close();
						} catch (IOException e) {
							// closed
						}
					}
				}
			}, "stub-" + name + "-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	/** Runs one connection until the client closes it. */
	protected abstract void serve(Socket s, DataInputStream in, OutputStream out) throws IOException;

	/** One client message (header included), or null at the end of the stream. */
	static byte[] readMessage(DataInputStream in) throws IOException {
		byte[] head = new byte[4];
		int first = in.read();
		if (first < 0) {
			return null;
		}
		head[0] = (byte) first;
		in.readFully(head, 1, 3);
		int len = Wire.u16(head, 0);
		byte[] m = new byte[Math.max(len, 4)];
		System.arraycopy(head, 0, m, 0, 4);
		in.readFully(m, 4, m.length - 4);
		return m;
	}

	/** A reply of exactly size bytes: header (seq and session 0) and body, NUL-padded. */
	static byte[] reply(int cmd, byte[] body, int size) {
		byte[] m = new byte[size];
		byte[] b = Wire.message(cmd, 0, 0, body);
		System.arraycopy(b, 0, m, 0, Math.min(b.length, size));
		m[0] = (byte) (size >> 8);
		m[1] = (byte) size;
		return m;
	}

	/** Reads n raw bytes of a file, appending them to what is stored (an upload or its resumed rest). */
	void receiveInto(InputStream in, long from, long fileId, long start, long size) throws IOException {
		byte[] old = file(from, fileId);
		byte[] data = new byte[(int) size];
		if (old != null) {
			System.arraycopy(old, 0, data, 0, (int) Math.min(start, old.length));
		}
		int pos = (int) start;
		while (pos < size) {
			int n = in.read(data, pos, pace > 0 ? Math.min(pace, (int) size - pos) : (int) size - pos);
			if (n > 0) {
				slowDown();
			}
			if (n < 0) {
				// the client stopped: keep what came for a resume
				byte[] part = new byte[pos];
				System.arraycopy(data, 0, part, 0, pos);
				putPart(from, fileId, part);
				throw new IOException("upload ended at " + pos + " of " + size);
			}
			pos += n;
		}
		putFile(from, fileId, data);
	}

	/** Writes data from start to its end, at the pace set. */
	void sendFrom(OutputStream out, byte[] data, int start) throws IOException {
		int step = pace > 0 ? pace : data.length;
		for (int pos = start; pos < data.length; pos += step) {
			out.write(data, pos, Math.min(step, data.length - pos));
			out.flush();
			slowDown();
		}
	}

	private void slowDown() throws IOException {
		if (pace > 0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	private final Map<String, Boolean> complete = new HashMap<String, Boolean>();

	public synchronized void putFile(long from, long fileId, byte[] data) {
		files.put(from + "/" + fileId, data);
		complete.put(from + "/" + fileId, true);
		log("stored file " + fileId + " from " + from + " (" + data.length + " bytes)");
	}

	private synchronized void putPart(long from, long fileId, byte[] data) {
		files.put(from + "/" + fileId, data);
		complete.put(from + "/" + fileId, false);
	}

	/** The bytes stored for a sender's file (possibly a part), or null. */
	public synchronized byte[] file(long from, long fileId) {
		return files.get(from + "/" + fileId);
	}

	/** The bytes stored under a file id, whoever sent them (ids name one upload), or null. */
	public synchronized byte[] get(long fileId) {
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			if (e.getKey().endsWith("/" + fileId)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** Whether the whole file has arrived. */
	synchronized boolean isComplete(long from, long fileId) {
		Boolean b = complete.get(from + "/" + fileId);
		return b != null && b;
	}

	/** The account of a file-server login (the account name, or its part before the @), or null. */
	final OrgData.Person login(String name, String md5) {
		String n = name.trim().toLowerCase();
		OrgData.Person p = org.byAccount(n);
		if (p == null) {
			for (OrgData.Person q : org.persons.values()) {
				if (q.account.startsWith(n + "@")) {
					p = q;
				}
			}
		}
		if (p == null || p.isDeleted() || "disabled".equals(p.state) || !Wire.md5Hex(p.password).equalsIgnoreCase(md5.trim())) {
			return null;
		}
		return p;
	}

	final void log(String msg) {
		if (UdpServer.verbose) {
			System.out.println("[" + name + "] " + msg);
		}
	}
}
