// Stands in for the mail server the app's feedback goes to (SendMailUtil, host smtp.mail.example):
// a small SMTP server on 127.0.0.1 that takes AUTH PLAIN / LOGIN with any credentials and keeps
// every message it receives (the raw text after DATA). The JVM's hosts file maps the host name to
// 127.0.0.1; the stub program listens on port 25, where the app sends, and tests on a free port that
// the system property mail.smtp.port (read by the app's javax.mail session) names. Each kept mail is
// printed to the stub's log.
package com.ixvitro.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SmtpServer {

	/** One message as received: envelope and the raw message text. */
	public static final class Mail {
		public final String user;
		public final String from;
		public final List<String> to = new ArrayList<String>();
		public final String data;

		Mail(String user, String from, List<String> to, String data) {
			this.user = user;
			this.from = from;
			this.to.addAll(to);
			this.data = data;
		}
	}

	private final List<Mail> mails = new ArrayList<Mail>();
	private ServerSocket socket;
	private volatile boolean running;

	void start(InetAddress host, int port) throws IOException {
		socket = new ServerSocket();
		socket.bind(new InetSocketAddress(host, port));
		running = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket c = socket.accept();
						Thread h = new Thread(new Runnable() {
							public void run() {
								serve(c);
							}
						}, "stub-smtp-conn");
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stub-smtp-accept");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	/** The messages received so far. */
	public synchronized List<Mail> mails() {
		return new ArrayList<Mail>(mails);
	}

	private void serve(Socket c) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = c.getOutputStream();
			reply(out, "220 smtp stub ready");
			String user = null;
			String from = null;
			List<String> to = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
				if (cmd.equals("EHLO")) {
					reply(out, "250-smtp stub\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
				} else if (cmd.equals("HELO")) {
					reply(out, "250 smtp stub");
				} else if (line.toUpperCase().startsWith("AUTH PLAIN")) {
					String arg = line.length() > 11 ? line.substring(11).trim() : "";
					if (arg.isEmpty()) {
						reply(out, "334 ");
						arg = in.readLine();
					}
					String[] parts = new String(java.util.Base64.getDecoder().decode(arg), StandardCharsets.UTF_8).split("\0");
					user = parts.length > 1 ? parts[1] : "";
					reply(out, "235 ok");
				} else if (line.toUpperCase().startsWith("AUTH LOGIN")) {
					reply(out, "334 VXNlcm5hbWU6");
					user = new String(java.util.Base64.getDecoder().decode(in.readLine().trim()), StandardCharsets.UTF_8);
					reply(out, "334 UGFzc3dvcmQ6");
					in.readLine();
					reply(out, "235 ok");
				} else if (cmd.equals("MAIL")) {
					from = address(line);
					to.clear();
					reply(out, "250 ok");
				} else if (cmd.equals("RCPT")) {
					to.add(address(line));
					reply(out, "250 ok");
				} else if (cmd.equals("DATA")) {
					reply(out, "354 end with .");
					StringBuilder data = new StringBuilder();
					String d;
					while ((d = in.readLine()) != null && !d.equals(".")) {
						data.append(d.startsWith("..") ? d.substring(1) : d).append("\r\n");
					}
					synchronized (this) {
						mails.add(new Mail(user, from, to, data.toString()));
					}
					if (UdpServer.verbose) {
						System.out.println("[smtp] kept a mail from " + from + " to " + to + " (login " + user + "):\n" + data);
					}
					reply(out, "250 kept");
				} else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
					reply(out, "250 ok");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 bye");
					break;
				} else {
					reply(out, "502 not here");
				}
			}
			c.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String address(String line) {
		int a = line.indexOf('<');
		int b = line.indexOf('>', a + 1);
		return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
	}

	private static void reply(OutputStream out, String s) throws IOException {
		out.write((s + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}
}
