package com.ixvitro.bossmailQNew.util;

import java.io.UnsupportedEncodingException;

public class DataParser {
	private int offset = 0;
	private byte[] data;

	public DataParser(byte[] data) {
		this.data = data;
	}

	/**
	 * 解析short类型
	 * 
	 * @return
	 */
	public short parseShort() {
		short s = (short) ((short) (data[offset] & 0xff) << 8 | (short) (data[offset + 1] & 0xff));
		offset += 2;
		return s;
	}

	public short parseShortForVoip() {
		int b = offset % 2;
		if (b != 0) {
			offset += 1;
		}
		short s = (short) ((short) (data[offset] & 0xff) << 8 | (short) (data[offset + 1] & 0xff));
		offset += 2;
		return s;
	}

	public short parseShortLH() {
		short s = (short) ((short) (data[offset] & 0xff) << 8 | (short) (data[offset + 1] & 0xff));
		offset += 2;
		return s;
	}

	/**
	 * 解析long类型
	 * 
	 * @return
	 */
	public long parseLong() {
		long l = (data[offset] & 0xffL) << 24 | (data[offset + 1] & 0xff) << 16
				| (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
		offset += 4;
		return l;
	}

	/**
	 * 由于java单个没有unsigned_int类型，所以这里用long来存储的
	 * 
	 * @return
	 */
	public long parse8BitLong() {
		return parseLong() << 32 & 0xffffffff00000000L | parseLong() & 0x00000000ffffffffL;
	}

	public long parseLongLong() {
		long l = (long) (data[offset + 7] & 0xff) << 56 | (long) (data[offset + 6] & 0xff) << 48
				| (long) (data[offset + 5] & 0xff) << 40 | (long) (data[offset + 4] & 0xff) << 32
				| (long) (data[offset + 3] & 0xff) << 24 | (long) (data[offset + 2] & 0xff) << 16
				| (long) (data[offset + 1] & 0xff) << 8 | (long) (data[offset] & 0xff);
		offset += 8;
		return l;
	}

	public long parseLongForVoip() {
		int b = offset % 4;
		if (b != 0) {
			offset += (4 - b);
		}
		long l = (data[offset] & 0xffL) << 24 | (data[offset + 1] & 0xff) << 16
				| (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
		offset += 4;
		return l;
	}

	public String parseState() {
		String str = data[offset + 3] + ":" + data[offset + 2];
		offset += 4;
		return str;
	}

	/**
	 * 解析String类型
	 * 
	 * @param length
	 *            指定String的byte数组的长度
	 * 
	 * @return
	 */
	public String parseString(int length) {
		byte[] message = new byte[length];
		try {
			System.arraycopy(data, offset, message, 0, length);
		} catch (Exception e) {
			e.printStackTrace();
			System.arraycopy(data, offset, message, 0, data.length - offset);
		}
		String mesStr = "";
		try {
			mesStr = new String(message, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		offset += length;
		return mesStr;
	}

	public String parseString() {
		int os = offset;
		String str = "";
		for (int i = os; i < data.length; i++) {
			if (data[offset] != 0) {
				offset++;
				continue;
			}
			try {
				str = new String(data, os, offset - os, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			offset += 1;
			break;
		}

		return str;
	}

	/**
	 * 解析byte类型
	 * 
	 * @return
	 */
	public byte[] parseByte(int len) {
		byte[] datas = new byte[len];
		System.arraycopy(data, offset, datas, 0, len);
		offset += len;
		return datas;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}
