/*
 * Builds an aligned message. bianyi tracks each field's offset, shorts are padded to even offsets
 * and ints to multiples of four, and max records the widest alignment. getBytes prepends a
 * two-byte size and pads the total to a multiple of max. Strings and byte arrays are not aligned.
 */
package com.ixvitro.bossmailQNew.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SendMessageBuilder {

	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private DataOutputStream oos = new DataOutputStream(baos);
	/**
	 * Starts at 2 because the two-byte size prefix comes first, so offsets count from the real
	 * start of the message.
	 */
	private int bianyi = 2;
	private int max = 2;
	private int totalSize;

	public void addNode(short node) throws IOException {
		// Example: after a one-byte array bianyi is 5; one zero byte brings it to 6, then the
		// short leaves it at 8.
		int b = bianyi % 2;
		if (b != 0) {
			oos.write(new byte[1]);
			bianyi += 1;
		}
		oos.write(DataUtil.toHL(node));
		bianyi += 2;
	}

	public void addNodeWithoutHL(short node) throws IOException {
		int b = bianyi % 2;
		if (b != 0) {
			oos.write(new byte[1]);
			bianyi += 1;
		}
		oos.write(DataUtil.toLH(node));
		bianyi += 2;
	}
	
	public void addNodeWithoutLH(short node) throws IOException {
		int b = bianyi % 2;
		if (b != 0) {
			oos.write(new byte[1]);
			bianyi += 1;
		}
		oos.write(DataUtil.toHL(node));
		bianyi += 2;
	}

	public void addNode(long node) throws IOException {
		int b = bianyi % 4;
		if (b != 0) {
			for (int i = 0; i < (4 - b); i++) {
				oos.write(new byte[1]);
				bianyi += 1;
			}
		}
		oos.write(DataUtil.toHL((int) node));
		bianyi += 4;
		// After any int is added, getBytes pads the whole message to a multiple of four instead of
		// two.
		max = 4;
	}

	public void addNodeLongLH(long node) throws IOException {
		int b = bianyi % 4;
		if (b != 0) {
			for (int i = 0; i < (4 - b); i++) {
				oos.write(new byte[1]);
				bianyi += 1;
			}
		}
		oos.write(DataUtil.toLH((int) node));
		bianyi += 4;
		max = 4;
	}

	public void addNode(String node, int length) throws IOException {
		byte[] b = node.getBytes();
		oos.write(b, 0, Math.min(b.length, length));
		// A longer string is cut to length bytes and a shorter one is zero-padded, so the field
		// always takes length bytes.
		int d = length - b.length;
		for (int i = 0; i < d; i++) {
			oos.write(new byte[1]);
		}
		bianyi += length;
	}

	public void addNode(String node) throws IOException {
		if (node != null) {
			addNode(node, node.getBytes().length);
		}
	}

	public void addNode(byte[] buffer) throws IOException {
		oos.write(buffer);
		bianyi += buffer.length;
	}

	public byte[] getBytes() throws IOException {
		byte[] result = baos.toByteArray();
		// The 2 counts the size prefix. Example: 5 body bytes with max 4 give size 7 and m 3, so
		// the prefix says 8 and one zero byte is appended.
		int size = (result.length + 2);
		int m = size % max;

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		DataOutputStream oos1 = new DataOutputStream(baos1);

		if (m != 0) {
			oos1.write(DataUtil.toHL((short) (max + size - m)));
			oos1.write(result);
			for (int i = 0; i < (max - m); i++) {
				oos1.write(new byte[1]);
			}
			totalSize = (short) (max + size - m);
		} else {
			totalSize = size;
			oos1.write(DataUtil.toHL((short) size));
			oos1.write(result);
		}
		return baos1.toByteArray();
	}

	public byte[] getBytes2() throws IOException {
		byte[] result = baos.toByteArray();
		// No padding here; totalSize is just body plus prefix, whatever max is.
		int size = (result.length + 2);

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		DataOutputStream oos1 = new DataOutputStream(baos1);

		totalSize = size;
		oos1.write(DataUtil.toHL((short) size));
		oos1.write(result);

		return baos1.toByteArray();
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public static void main(String[] args) throws IOException {
		SendMessageBuilder sb = new SendMessageBuilder();
		sb.addNodeWithoutHL((short) 3);
		byte[] result = sb.getBytes();
		ZzyUtil.printMessage(sb.getTotalSize());
		ZzyUtil.printMessage(result.length);
	}

}
