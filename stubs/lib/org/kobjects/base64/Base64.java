/*
 * Stand-in for org.kobjects.base64.Base64 (kobjects/kSOAP2): plain Base64 encode and decode, handed
 * on to java.util.Base64. Only the two methods the app calls.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Decodes, skipping line breaks and other whitespace as kobjects does. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
