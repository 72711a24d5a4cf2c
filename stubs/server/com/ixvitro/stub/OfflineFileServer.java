// Stands in for the app's offline-file proxy (route slot 2, TCP, one connection per transfer): the
// 380-byte request, cmd 25 = upload (then the recipient ids; 28-byte ack with the offset to go on
// from, the raw bytes, a 16-byte ack > 0) and cmd 29 = download (16-byte ack 0 and the raw bytes
// from the asked offset, or 2 when the file is not on the server). A paused upload keeps its part, so
// the next request resumes from there.
package com.ixvitro.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class OfflineFileServer extends TcpFileServer {

	static final int CMD_SEND = 25;
	static final int CMD_RECV = 29;

	OfflineFileServer(OrgData org) {
		super("offline-file", org);
	}

	@Override
	protected void serve(Socket s, DataInputStream in, OutputStream out) throws IOException {
		byte[] m = readMessage(in);
		if (m == null) {
			return;
		}
		int cmd = Wire.u16(m, 2);
		Wire.In body = new Wire.In(m, 12, m.length);
		body.u32(); // version
		long from = body.u32();
		long to = body.u32();
		long fileId = body.u32();
		long size = (body.u32() << 32) | body.u32();
		long start = (body.u32() << 32) | body.u32();
		String user = body.fixed(260);
		String password = body.fixed(36);
		if (login(user, password) == null) {
			log("refused " + user);
			out.write(reply(cmd, new Wire.Out().u32(cmd == CMD_SEND ? 10 : 2).toBytes(), cmd == CMD_SEND ? 28 : 16));
			return;
		}
		if (cmd == CMD_SEND) {
			in.readFully(new byte[(int) (4 * to)]); // the recipient ids
			byte[] old = file(from, fileId);
			long offset = old == null || isComplete(from, fileId) || old.length > size ? 0 : old.length;
			out.write(reply(cmd, new Wire.Out().u32(0).u32(offset >>> 32).u32(offset & 0xFFFFFFFFL).u16(1).toBytes(), 28));
			receiveInto(in, from, fileId, offset, size);
			out.write(reply(cmd, new Wire.Out().u32(1).toBytes(), 16));
		} else if (cmd == CMD_RECV) {
			byte[] data = file(from, fileId);
			if (data == null || !isComplete(from, fileId)) {
				out.write(reply(cmd, new Wire.Out().u32(2).toBytes(), 16));
				return;
			}
			start = Math.min(start, data.length);
			out.write(reply(cmd, new Wire.Out().u32(0).toBytes(), 16));
			sendFrom(out, data, (int) start);
			log("sent file " + fileId + " of " + from + " to " + to + " from " + start);
		}
	}
}
