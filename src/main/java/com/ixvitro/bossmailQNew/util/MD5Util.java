/*
 * File digests stream the content through a fresh MessageDigest in 8 KB chunks and write the
 * 16-byte result as hex via toHex; text digests go to MD5.md5.
 */
package com.ixvitro.bossmailQNew.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * A new digest per call, so concurrent callers share no state.
	 */
	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// High nibble first; the mask drops the sign bits the shift brings in, e.g. byte 0xAB
			// (-85) >> 4 gives -6, and & 0x0f gives 10, so 'a'.
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * The MD5 of the UTF-8 bytes of the text (MD5.md5).
	 */
	public static String getMD5String(String s) {
		return MD5.md5(s);
	}

	/**
	 * The MD5 of the file content.
	 */
	public static String getFileMD5(File file) throws IOException {
		MessageDigest digest = newDigest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			// Runs even when a read throws, so the stream is closed before the exception
			// propagates.
			in.close();
		}
		return toHex(digest.digest());
	}
}
