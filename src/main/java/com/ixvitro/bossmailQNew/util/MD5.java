/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex.
 */
package com.ixvitro.bossmailQNew.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	
	/**
	 * MD5加码
	 * @param source
	 * @return
	 */
	public static final String md5(String source){
		MessageDigest md;
		String s = null;
		try {
			md = MessageDigest.getInstance("MD5");
			try {  
				md.update(source.getBytes("UTF-8"));
	        } catch (UnsupportedEncodingException e) {  
	        	md.update(source.getBytes());  
	        }  
			byte[] bs = md.digest();
			StringBuffer sb = new StringBuffer();
			
			for (int offset = 0; offset < bs.length; offset++) {
				// Masking makes negative bytes positive, e.g. -1 becomes 255 and prints ff; values
				// below 16 get a leading zero, e.g. 10 prints 0a, so the 16 digest bytes give 32
				// characters.
				int i = bs[offset] & 0xff;
				if (i < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(i));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		// null only if no MD5 provider exists.
		return s;
	}
}
