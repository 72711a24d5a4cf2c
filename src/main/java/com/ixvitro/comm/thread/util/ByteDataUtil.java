/*
 * Converts between Java numbers and byte arrays for a binary message protocol. It parses
 * big-endian headers into SMessage and SMessagePacket objects. It packs ints, shorts, longs and
 * floats into big-endian arrays (toHL, toHL2) or little-endian arrays (toLH, toHL3). Every method
 * is a stateless static helper, and none checks array length, so the parsers need at least 12 or
 * 16 bytes.
 */
package com.ixvitro.comm.thread.util;

import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.SMessagePacket;

public class ByteDataUtil {
  /**
   * Packet type flags, each a distinct single bit (1, 2, 4).
   */
  public static short MESSAGEPACKET_TYPE_BEGIN = 0x01; // 消息包开始
  public static short MESSAGEPACKET_TYPE_END = 0x02; // 消息包结束
  public static short MESSAGEPACKET_TYPE_MORE = 0x04; // 消息包继续

  /**
   * Packs the float's raw IEEE 754 bits little-endian, so 1.0f (bits 0x3F800000) becomes 00 00 80
   * 3F.
   */
  public static byte[] toLH(float n) {
    int l = Float.floatToRawIntBits(n);
    return toLH(l);
  }

  /**
   * Reads a 12-byte big-endian header: length in bytes 0-1, command in 2-3, sequence number in 4-7
   * and session ID in 8-11. Masking with 0xff stops sign extension, so bytes 0x01, 0x02 give
   * length 258.
   */
  public static SMessage tranToSMessage(byte[] data) {
    SMessage message = new SMessage();
    message.mLen = (data[0] & 0xff) << 8 | (data[1] & 0xff);
    message.mCmd = (short) ((data[2] & 0xff) << 8 | (data[3] & 0xff));
    message.mSeqNum =
        (data[4] & 0xff) << 24 | (data[5] & 0xff) << 16 | (data[6] & 0xff) << 8
            | (data[7] & 0xff);
    message.mSessionID =
        (data[8] & 0xff) << 24 | (data[9] & 0xff) << 16 | (data[10] & 0xff) << 8
            | (data[11] & 0xff);

    return message;
  }

  /**
   * Same header layout as tranToSMessage, plus type in bytes 12-13 and data length in 14-15, so
   * data needs at least 16 bytes.
   */
  public static SMessagePacket tranToSMessagePacket(byte[] data) {
    SMessagePacket messagePacket = new SMessagePacket();
    messagePacket.mLen = (data[0] & 0xff) << 8 | (data[1] & 0xff);
    messagePacket.mCmd = (data[2] & 0xff) << 8 | (data[3] & 0xff);
    messagePacket.mSeqNum =
        (data[4] & 0xff) << 24 | (data[5] & 0xff) << 16 | (data[6] & 0xff) << 8
            | (data[7] & 0xff);
    messagePacket.mSessionID =
        (data[8] & 0xff) << 24 | (data[9] & 0xff) << 16
            | (data[10] & 0xff) << 8 | (data[11] & 0xff);
    messagePacket.mType = (data[12] & 0xff) << 8 | (data[13] & 0xff);
    messagePacket.mDataLen = (data[14] & 0xff) << 8 | (data[15] & 0xff);

    return messagePacket;
  }

  /**
   * Little-endian: b0 is the low byte, so (0x34, 0x12) gives 0x1234.
   */
  public static int byte2Int(byte b0, byte b1) {
    return (b0 & 0xff) | (b1 & 0xff) << 8;
  }

  /**
   * Little-endian over four bytes, b0 lowest and b3 highest, e.g. (0x78, 0x56, 0x34, 0x12) gives
   * 0x12345678.
   */
  public static long byte2Long(byte b0, byte b1, byte b2, byte b3) {
    return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16)
        | ((b3 & 0xff) << 24);
  }

  // int到byte[] 由高位到低位
  public static byte[] toHL(int i) {
    byte[] result = new byte[4];
    result[3] = (byte) (i & 0xFF);
    result[2] = (byte) ((i >> 8) & 0xFF);
    result[1] = (byte) ((i >> 16) & 0xFF);
    result[0] = (byte) ((i >> 24) & 0xFF);
    return result;
  }

  // short到byte[] 由高位到低位
  public static byte[] toHL(short s) {
    byte[] result = new byte[2];
    result[1] = (byte) (s & 0xFF);
    result[0] = (byte) ((s >> 8) & 0xFF);
    return result;
  }

  // int到byte[]
  public static byte[] toHL2(int s) {
    byte[] result = new byte[2];
    result[1] = (byte) (s & 0xFF);
    result[0] = (byte) ((s >> 8) & 0xFF);
    return result;
  }

  // long到byte[]
  public static byte[] toHL2(long s) {
    byte[] result = new byte[4];
    result[3] = (byte) (s & 0xFF);
    result[2] = (byte) ((s >> 8) & 0xFF);
    result[1] = (byte) ((s >> 16) & 0xFF);
    result[0] = (byte) ((s >> 24) & 0xFF);
    return result;
  }

  /**
   * Lowest byte first, the same order as toLH(int).
   */
  public static byte[] toHL3(int i) {
    byte[] result = new byte[4];

    result[0] = (byte) (i & 0xFF);
    result[1] = (byte) ((i >> 8) & 0xFF);
    result[2] = (byte) ((i >> 16) & 0xFF);
    result[3] = (byte) ((i >> 24) & 0xFF);
    return result;
  }

  // int到byte[] 由低位到高位
  public static byte[] toLH(int n) {
    byte[] b = new byte[4];
    b[0] = (byte) (n & 0xff);
    b[1] = (byte) (n >> 8 & 0xff);
    b[2] = (byte) (n >> 16 & 0xff);
    b[3] = (byte) (n >> 24 & 0xff);
    return b;
  }

  // short到byte[] 由低位到高位
  public static byte[] toLH(short n) {
    byte[] b = new byte[2];
    b[0] = (byte) (n & 0xff);
    b[1] = (byte) (n >> 8 & 0xff);
    return b;
  }
}
