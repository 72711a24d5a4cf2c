/*
 * Server header model that can be turned into a 12-byte array or filled from a DataParser. Both
 * static writers place the length at offset 0, the command at 2, the sequence at 4 and the session
 * at 8. convertDataByDp reads the header and then passes the same parser to setSubData, which
 * subclasses override to read their body.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.DataParser;
import com.ixvitro.bossmailQNew.util.DataUtil;

/**
 * 服务器消息包头
 * 
 */
public class SMessage {
	public SMessage() {
	}

	public int mLen;
	public short mCmd;
	public long mSeqNum;
	public long mSessionID;

	public int getmLen() {
		return mLen;
	}

	public void setmLen(int mLen) {
		this.mLen = mLen;
	}

	public short getmCmd() {
		return mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}

	public long getmSeqNum() {
		return mSeqNum;
	}

	public void setmSeqNum(long mSeqNum) {
		this.mSeqNum = mSeqNum;
	}

	public long getmSessionID() {
		return mSessionID;
	}

	public void setmSessionID(long mSessionID) {
		this.mSessionID = mSessionID;
	}

	/**
	 * 转为二进制byte
	 * 
	 * @return
	 */
	public static byte[] fromSMessge2Byte(SMessage sMessage) {
		// Each slot receives whatever toHL2 returns for it. A result longer than the gap to the
		// next offset overwrites that field, and one longer than 4 bytes at offset 8 throws
		// IndexOutOfBoundsException.
		byte[] retByte = new byte[12];
		byte[] temp = DataUtil.toHL2(sMessage.mLen);
		System.arraycopy(temp, 0, retByte, 0, temp.length);

		temp = DataUtil.toHL2(sMessage.mCmd);
		System.arraycopy(temp, 0, retByte, 2, temp.length);

		// Same masking rule as Message.getByte: a zero sequence stays raw unless the command is 7,
		// and anything else is XORed with the parsed security code.
		if (sMessage.mSeqNum == 0 && sMessage.mCmd != 7) {
			temp = DataUtil.toHL2(sMessage.mSeqNum);
		} else {
			temp = DataUtil.toHL2(sMessage.mSeqNum ^ Long.parseLong(GlobalData.mSecurityCode));
		}
		System.arraycopy(temp, 0, retByte, 4, temp.length);

		temp = DataUtil.toHL2(sMessage.mSessionID);
		System.arraycopy(temp, 0, retByte, 8, temp.length);
		return retByte;
	}

	/**
	 * 转为二进制byte
	 * 
	 * @return
	 */
	public static byte[] SMessage2Byte(int mLen, int mCmd, long mSeqNum, long mSessionID) {
		byte[] retByte = new byte[12];
		byte[] temp = DataUtil.toHL2(mLen);
		System.arraycopy(temp, 0, retByte, 0, temp.length);

		temp = DataUtil.toHL2(mCmd);
		System.arraycopy(temp, 0, retByte, 2, temp.length);

		// Unlike fromSMessge2Byte, a zero sequence is written raw for every command, including 7;
		// a nonzero one is XORed with the security code.
		if (mSeqNum == 0) {
			temp = DataUtil.toHL2(mSeqNum);
		} else {
			temp = DataUtil.toHL2(Long.parseLong(GlobalData.mSecurityCode) ^ mSeqNum);
		}
		System.arraycopy(temp, 0, retByte, 4, temp.length);

		temp = DataUtil.toHL2(mSessionID);
		System.arraycopy(temp, 0, retByte, 8, temp.length);
		return retByte;
	}

	@Override
	public String toString() {
		return "mLen:" + mLen + " mCmd:" + mCmd + " mSeqNum:" + mSeqNum + " mSessionID:" + mSessionID;
	}

	/**
	 * 将字节数组赋值给消息包
	 * @param dp
	 */
	public void fromBytes(DataParser dp) {
		// The length uses parseShortLH while the other fields use parseShort and parseLong. The
		// call order is the field order of the header.
		mLen = dp.parseShortLH();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		mSessionID = dp.parseLong();
	}

	/**
	 * 通过DataParser的构造，构建其数据体
	 * 
	 * @param dp
	 */
	public void convertDataByDp(DataParser dp) {
		// The header is read first so that the parser sits at the body when setSubData runs.
		fromBytes(dp);
		setSubData(dp);
	}

	/**
	 * 转化子类属性
	 * @param dp
	 */
	protected void setSubData(DataParser dp) {
	}
}
