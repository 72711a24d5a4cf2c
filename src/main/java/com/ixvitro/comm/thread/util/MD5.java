/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as 32 lowercase hex
 * characters, or null if the MD5 algorithm is unavailable.
 */
package com.ixvitro.comm.thread.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

  public final static String md5(String string) {
    MessageDigest md5 = null;
    try {
      md5 = MessageDigest.getInstance("MD5");
      try {
        // 如果客户端将传输给服务器的字符和服务器收到的字符不同时
        // 生成的md5会不同这是因为java的getBytes的机制只要我们转换为utf-8来调用getBytes
        // 使客户端与服务器统一成utf-8即可
        md5.update(string.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
        // Falls back to the platform default charset, so hashes of non-ASCII text can then differ
        // from the UTF-8 ones.
        md5.update(string.getBytes());
      }
      byte[] bytes = md5.digest();
      // 16进制数字
      StringBuffer result = new StringBuffer();
      // 把数组每一字节换成16进制连成md5字符串

      for (int i = 0; i < bytes.length; i++) {
        int digital = bytes[i] & 0xff;
        // Integer.toHexString drops leading zeros, so byte 0x0a would give "a"; the padding keeps
        // two characters per byte.
        if (digital < 16) {
          result.append("0");
        }
        result.append(Integer.toHexString(digital));
      }

      return result.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }
}
