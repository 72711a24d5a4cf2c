// Stands in for the app's custom-avatar text service (TCP, port 12010 of the QServer address, CRLF
// lines): a greeting, "login <name> <md5>", "avatar search <domain> <time>" (the persons whose avatar
// is "10000", as "id:<id> time:<t>" lines, then "*ok avatar search done"), "avatar set <domain>"
// (no reply) and "avatar down <id>" / "avatar get <id>" (a "... get <size> [<time>]" line, the
// picture (the small one the person uploaded, 39) and 19 trailing bytes). The client's port is
// fixed, so when 12010 is taken (another stub runs) this service is left out, which the client
// takes as a refused connection.
package com.ixvitro.stub;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class AvatarServer extends TcpFileServer {

	static final int PORT = 12010;
	static final String CUSTOM_AVATAR = "10000";
	/** The avatars persons uploaded through the app (set by StubServers). */
	MeCommands me;

	AvatarServer(OrgData org) {
		super("avatar", org);
	}

	/** Starts the service on its fixed port, or returns null when the port is taken. */
	static AvatarServer start(OrgData org, InetAddress host) {
		AvatarServer a = new AvatarServer(org);
		try {
			a.start(host, PORT);
			return a;
		} catch (IOException e) {
			a.log("port " + PORT + " taken: " + e);
			return null;
		}
	}

	@Override
	protected void serve(Socket s, DataInputStream in, OutputStream out) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		line(out, "+ok stub avatar service");
		String l;
		while ((l = r.readLine()) != null) {
			String[] w = l.trim().split(" +");
			if (w[0].equals("login")) {
				line(out, w.length >= 3 && login(w[1], w[2]) != null ? "+ok login" : "-err login");
			} else if (w.length >= 3 && w[0].equals("avatar") && w[1].equals("search")) {
				long since = w.length >= 4 ? Long.parseLong(w[3]) : 0;
				line(out, "+ok avatar search " + w[2]);
				for (OrgData.Person p : org.persons.values()) {
					if (CUSTOM_AVATAR.equals(p.avatar) && !p.isDeleted() && p.updated > since) {
						line(out, "id:" + p.id + " time:" + p.updated);
					}
				}
				line(out, "*ok avatar search done");
			} else if (w.length >= 3 && w[0].equals("avatar") && (w[1].equals("down") || w[1].equals("get"))) {
				OrgData.Person p = org.byId(Long.parseLong(w[2]));
				if (p == null || !CUSTOM_AVATAR.equals(p.avatar)) {
					line(out, "-err avatar not exists");
					continue;
				}
				byte[] png = me != null && me.avatar(p.id, false) != null ? me.avatar(p.id, false) : picture(p.id);
				line(out, "+ok avatar get " + png.length + (w[1].equals("down") ? " " + p.updated : ""));
				out.write(png);
				out.write(new byte[19]);
				out.flush();
			}
			// "avatar set <domain>" only picks the domain: no reply
		}
	}

	private static void line(OutputStream out, String s) throws IOException {
		out.write((s + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** A small one-coloured PNG per person who uploaded none. */
	private static byte[] picture(long id) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, (int) (id * 2654435761L) & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
