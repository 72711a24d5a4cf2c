// Stands in for the app's attachment server (route slot 9, TCP): login 20000 -> 16-byte ack (0 =
// ok), upload 20004 (+ recipient list) -> 20-byte ack, raw bytes, 16-byte ack; download 20002 ->
// 24-byte ack and the raw bytes from the asked offset. Pictures (type 1), thumbnails (type 2, served
// from the stored picture) and voice clips (type 3) are kept per sender and file id.
package com.ixvitro.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public final class AttachServer extends TcpFileServer {

	static final int CMD_LOGIN = 0x4e20;
	static final int CMD_RECV = 0x4e22;
	static final int CMD_SEND = 0x4e24;

	/** Ids of the files sent to a client, in order. */
	private final java.util.List<Long> served = java.util.Collections.synchronizedList(new java.util.ArrayList<Long>());

	public java.util.List<Long> served() {
		synchronized (served) {
			return new java.util.ArrayList<Long>(served);
		}
	}

	AttachServer(OrgData org) {
		super("attach", org);
	}

	@Override
	protected void serve(Socket s, DataInputStream in, OutputStream out) throws IOException {
		OrgData.Person user = null;
		byte[] m;
		while ((m = readMessage(in)) != null) {
			int cmd = Wire.u16(m, 2);
			Wire.In body = new Wire.In(m, 12, m.length);
			if (cmd == CMD_LOGIN) {
				body.u32(); // version
				String name = body.fixed(260);
				String password = body.fixed(36);
				user = login(name, password);
				out.write(reply(cmd, new Wire.Out().u32(user == null ? 1 : 0).toBytes(), 16));
				log("login " + name + ": " + (user != null));
			} else if (user == null) {
				return; // nothing before a login
			} else if (cmd == CMD_SEND) {
				long from = body.u32();
				long toCount = body.u32();
				long fileId = body.u32();
				long size = body.u32();
				body.u32(); // start, always 0
				in.readFully(new byte[(int) (4 * toCount)]); // the recipient list
				byte[] old = file(from, fileId);
				if (isComplete(from, fileId) && old.length == size) {
					out.write(reply(cmd, new Wire.Out().u32(5).u32(size).toBytes(), 20));
					continue;
				}
				long start = old == null || old.length > size ? 0 : old.length;
				out.write(reply(cmd, new Wire.Out().u32(0).u32(start).toBytes(), 20));
				receiveInto(in, from, fileId, start, size);
				out.write(reply(cmd, new Wire.Out().u32(0).toBytes(), 16));
			} else if (cmd == CMD_RECV) {
				long from = body.u32();
				long fileId = body.u32();
				long start = body.u32();
				byte[] data = file(from, fileId);
				if (data == null || !isComplete(from, fileId)) {
					out.write(reply(cmd, new Wire.Out().u32(1).u32(0).u32(0).toBytes(), 24));
					continue;
				}
				start = Math.min(start, data.length);
				out.write(reply(cmd, new Wire.Out().u32(0).u32(data.length).u32(start).toBytes(), 24));
				out.write(data, (int) start, (int) (data.length - start));
				out.flush();
				served.add(fileId);
				log("sent file " + fileId + " of " + from + " from " + start);
			} else {
				log("unknown cmd " + cmd);
				return;
			}
		}
	}
}
