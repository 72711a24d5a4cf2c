// Stands in for the byte layout of the app's servers: the writer and reader the stub servers use for
// the client's wire format (big-endian integers, message ids as 8 bytes little-endian, strings as
// UTF-8 with a NUL or in fixed NUL-padded fields).
package com.ixvitro.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Wire {

	private Wire() {
	}

	/** Builds a body with no alignment, as the client's SendByteBulider does. */
	static final class Out {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Out u16(int v) {
			out.write((v >> 8) & 0xFF);
			out.write(v & 0xFF);
			return this;
		}

		Out u32(long v) {
			out.write((int) (v >> 24) & 0xFF);
			out.write((int) (v >> 16) & 0xFF);
			out.write((int) (v >> 8) & 0xFF);
			out.write((int) v & 0xFF);
			return this;
		}

		/** A 64-bit message id, low byte first (read by DataParser.parseLongLong). */
		Out sid(long v) {
			for (int i = 0; i < 8; i++) {
				out.write((int) (v >> (8 * i)) & 0xFF);
			}
			return this;
		}

		/** UTF-8 bytes followed by one NUL (read by DataParser.parseString()). */
		Out str0(String s) {
			bytes(utf8(s));
			out.write(0);
			return this;
		}

		/** UTF-8 bytes NUL-padded (or cut) to n bytes. */
		Out fixed(String s, int n) {
			byte[] b = utf8(s);
			for (int i = 0; i < n; i++) {
				out.write(i < b.length ? b[i] : 0);
			}
			return this;
		}

		Out bytes(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		Out bytes(byte[] b, int off, int len) {
			out.write(b, off, len);
			return this;
		}

		int size() {
			return out.size();
		}

		byte[] toBytes() {
			return out.toByteArray();
		}
	}

	/** Reads strictly in sequence with no alignment, as the client's DataParser does. */
	static final class In {
		private final byte[] b;
		private int pos;
		private final int end;

		In(byte[] b, int off, int end) {
			this.b = b;
			this.pos = off;
			this.end = end;
		}

		int pos() {
			return pos;
		}

		int remaining() {
			return end - pos;
		}

		private void need(int n) {
			if (pos + n > end) {
				throw new IllegalArgumentException("message too short: need " + n + " at " + pos + ", end " + end);
			}
		}

		int u16() {
			need(2);
			int v = ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
			pos += 2;
			return v;
		}

		long u32() {
			need(4);
			long v = ((b[pos] & 0xFFL) << 24) | ((b[pos + 1] & 0xFFL) << 16) | ((b[pos + 2] & 0xFFL) << 8) | (b[pos + 3] & 0xFFL);
			pos += 4;
			return v;
		}

		/** 8 bytes, low byte first. */
		long sid() {
			need(8);
			long v = 0;
			for (int i = 7; i >= 0; i--) {
				v = (v << 8) | (b[pos + i] & 0xFFL);
			}
			pos += 8;
			return v;
		}

		/** A fixed field of n bytes, cut at its first NUL. */
		String fixed(int n) {
			need(n);
			int len = 0;
			while (len < n && b[pos + len] != 0) {
				len++;
			}
			String s = new String(b, pos, len, StandardCharsets.UTF_8);
			pos += n;
			return s;
		}

		/** UTF-8 bytes up to a NUL, which is passed. */
		String str0() {
			int len = 0;
			while (pos + len < end && b[pos + len] != 0) {
				len++;
			}
			String s = new String(b, pos, len, StandardCharsets.UTF_8);
			pos = Math.min(end, pos + len + 1);
			return s;
		}

		void skip(int n) {
			need(n);
			pos += n;
		}
	}

	static byte[] utf8(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	static int u16(byte[] d, int off) {
		return ((d[off] & 0xFF) << 8) | (d[off + 1] & 0xFF);
	}

	static long u32(byte[] d, int off) {
		return ((d[off] & 0xFFL) << 24) | ((d[off + 1] & 0xFFL) << 16) | ((d[off + 2] & 0xFFL) << 8) | (d[off + 3] & 0xFFL);
	}

	/** The 12-byte header every datagram starts with, followed by the body (SMessage style). */
	static byte[] message(int cmd, long seq, long session, byte[] body) {
		return new Out().u16(12 + body.length).u16(cmd).u32(seq).u32(session).bytes(body).toBytes();
	}

	/** One fragment of a packet-style message: 16-byte header (type, chunk length) and the chunk. */
	static byte[] fragment(int cmd, long seq, long session, int type, byte[] body, int off, int len) {
		return new Out().u16(16 + len).u16(cmd).u32(seq).u32(session).u16(type).u16(len).bytes(body, off, len).toBytes();
	}

	static String md5Hex(String s) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] d = md.digest(utf8(s));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xFF));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static long ipToLong(java.net.InetAddress a) {
		byte[] b = a.getAddress();
		if (b.length != 4) {
			return 0;
		}
		return ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL);
	}
}
