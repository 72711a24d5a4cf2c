/*
 * Reads typed values in sequence from a byte array through one cursor, offset, which every parse
 * method shares and moves past each value it reads. Most numeric readers are big-endian, with
 * data[offset] as the most significant byte, while parseLongLong is little-endian. The Voip
 * variants first round the cursor up to a 2- or 4-byte boundary. parseState, parseByte,
 * parseString() and parseStringNo0 skip the checkOffset bounds test.
 */
package com.ixvitro.comm.thread.data.tool;

import com.ixvitro.comm.thread.data.ConvertDataException;

import java.io.UnsupportedEncodingException;

public class DataParser {

	/**
	 * 字节数组
	 **/
	private byte[] data;

	/**
	 * 当前所解析的位置
	 */
	private int offset = 0;

	public DataParser(byte[] data) {
		this.data = data;
	}

	/**
	 * 偏移量校验
	 * 
	 * @param bit		偏移量（bit）
	 * @throws ConvertDataException		当超过最大值或小于0抛出异常
	 */
	private void checkOffset(int bit) throws ConvertDataException {
		// Turns the bit count into bytes, so the check passes only when offset plus that many
		// bytes fits in data; e.g. 16 bits with length 10 allows offset up to 8.
		int index = bit / 8;
		if (index < 0 || offset < 0 || offset > data.length - index) {
			throw new ConvertDataException();
		}
	}

	/**
	 * short (向上转型的int)
	 * @return
	 * @throws ConvertDataException
	 */
	public short parseShort() throws ConvertDataException {
		checkOffset(16);
		// Bytes 0x01, 0x02 give 258; a first byte of 0x80 or more yields a negative short.
		short tValue = (short)(((data[offset]&0xff)<<8)|(data[offset+1]&0xff));
		offset+=2;
		return tValue;
	}

	/**
	 * short (向上转型的int)--适用于VOIP的short类型(16bit)配置读取
	 * @return
	 * @throws ConvertDataException
	 */
	public short parseShortForVoip() throws ConvertDataException {
		// An odd cursor is moved to the next even index first, e.g. offset 3 reads bytes 4 and 5.
		if((offset%2)!=0){
			offset++;
		}
		checkOffset(16);
		short tValue = (short)(((data[offset]&0xff)<<8)|(data[offset+1]&0xff));
		offset+=2;
		return tValue;
	}

	/**
	 * short (向上转型的int)
	 * @return
	 * @throws ConvertDataException
	 */
	public short parseShortLH() throws ConvertDataException {
		checkOffset(16);
		short tValue = (short)(((data[offset+1]&0xff) | ((data[offset]&0xff)<<8)));
		offset+=2;
		return tValue;
	}

	/**
	 * int (向上转型的long)
	 * @return
	 * @throws ConvertDataException
	 */
	public long parseLong() throws ConvertDataException {
		checkOffset(32);
		//1byte = 8bit
		long tValue = (data[offset+3]&0xff)|((data[offset+2]&0xff)<<8)|((data[offset+1]&0xff)<<16)|((data[offset]&0xffL)<<24);
		offset+=4;
		return tValue;
	}
	/**
	 * int
	 * @return
	 * @throws ConvertDataException
	 */
	public int parseInt() throws ConvertDataException {
		checkOffset(32);
		//1byte = 8bit
		int tValue = (data[offset+3]&0xff)|((data[offset+2]&0xff)<<8)|((data[offset+1]&0xff)<<16)|((data[offset]&0xff)<<24);
		offset+=4;
		return tValue;
	}

	/**
	 * int (向上转型的long)
	 * @return
	 * @throws ConvertDataException
	 */
	public long parseLongLH() throws ConvertDataException {
		checkOffset(32);
		long tValue = ((data[offset+3]&0xff)|((data[offset+2]&0xff)<<8)|((data[offset+1]&0xff)<<16)|((data[offset]&0xffL)<<24));
		offset+=4;
		return tValue;
	}

	/**
	 * long
	 * @return
	 * @throws ConvertDataException
	 */
	public long parse8BitLong() throws ConvertDataException {
		checkOffset(64);
		// The first four bytes become the high word, e.g. 00 00 00 01 00 00 00 02 gives
		// 4294967298.
		long bigValue = parseLong();
		long smallValue = parseLong();
		return (bigValue << 32) & (~0xffffffffL) | (smallValue & 0xffffffffL);
	}

	/**
	 * long
	 * @return
	 * @throws ConvertDataException
	 */
	public long parseLongLong() throws ConvertDataException {
		checkOffset(64);
		// data[offset] is the least significant byte here, so 01 followed by seven zeros gives 1.
		long tValue = ((data[offset+7]&0xffL)<<56)|((data[offset+6]&0xffL)<<48)|((data[offset+5]&0xffL)<<40)|((data[offset+4]&0xffL)<<32)|((data[offset+3]&0xffL)<<24)|((data[offset+2]&0xffL)<<16)|((data[offset+1]&0xffL)<<8)|(data[offset]&0xffL);
		offset+=8;
		return tValue;
	}

	/**
	 * 适用于VOIP的long类型(32bit)配置读取
	 * 
	 * @return
	 * @throws ConvertDataException
	 */
	public long parseLongForVoip() throws ConvertDataException {
		// Aligns the cursor to a multiple of 4, e.g. offset 5 gives c=1 and moves to 8.
		int c = offset%4;
		if(c!=0){
			offset += (4-c);
		}
		checkOffset(32);
		long tValue = (data[offset+3]&0xff)|((data[offset+2]&0xff)<<8)|((data[offset+1]&0xff)<<16)|((data[offset]&0xffL)<<24);
		offset+=4;
		return tValue;
	}

	/**
	 * 状态
	 */
	public String parseState() {
		// Joins the signed values of the fourth and third bytes, e.g. 1 and 0 give "1:0"; all four
		// bytes are consumed.
		String tValue = "" + data[offset + 3] + ":" + data[offset+2];
		offset +=4;
		return tValue;
	}	

	/**
	 * 
	 * @param length
	 *            指定字符串的最大长度
	 * @return
	 */
	public String parseString(int length) throws ConvertDataException {
		// All length bytes, including any zero padding, are decoded as UTF-8 and consumed.
		checkOffset(length * 8);
		String tValue = "";
		byte[] dest = new byte[length];
		try{
			System.arraycopy(data, offset, dest, 0, length);
		}catch(Exception e){
			e.printStackTrace();
			System.arraycopy(data, offset, dest, 0, data.length - offset);
		}

		try {
			tValue = new String(dest, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		offset += length;
		return tValue;
	}

	/**
	 * 字符串 以0为字符串结尾标识
	 * 
	 * @return
	 */
	public String parseString() {
		String tValue = "";
		int start = offset;
		int temp = offset;
		while (temp < data.length) {
			if (data[offset] != 0) {
				offset++;
				temp++;
			} else {
				break;
			}
		}
		// 未找到0结尾
		if (temp >= data.length) {
			// With no zero byte the cursor is left at data.length and an empty string is returned.
			return tValue;
		}
		try {
			tValue = new String(data, start, offset - start, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Steps past the terminator so the next read starts after it.
		offset += 1;
		return tValue;
	}

	/**
	 * 返回一个byte数组(指定数组长度)
	 * 
	 * @param length
	 * @return
	 */
	public byte[] parseByte(int length) {
		byte[] tValue = new byte[length];
		// No bounds check; System.arraycopy throws if fewer than length bytes remain.
		System.arraycopy(data, offset, tValue, 0, length);
		offset += length;
		return tValue;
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

	/**
	 * 
	 * @param length
	 *            数组长度
	 * @return
	 */
	public String parseStringNo0(int length) {
		String tValue = "";
		boolean isContainEnd = false;
		byte[] b = new byte[length];
		try{
			System.arraycopy(data, offset, b, 0, length);
		}catch(Exception e){
			e.printStackTrace();
			System.arraycopy(data, offset, b, 0, data.length - offset);
		}
		for (int i = 0; i < length; i++) {
			// Text ends at the first zero byte, e.g. 'a','b',0,'c' gives "ab".
			if (b[i] == 0) {
				try {
					tValue = new String(b, 0, i, "utf-8");
					isContainEnd = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		if (!isContainEnd)
			// 如果不包含0结尾，就直接采用new String（）
			try {
				tValue = new String(b, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		// The full length is consumed whether or not a terminator was found.
		offset += length;
		return tValue;
	}

}
