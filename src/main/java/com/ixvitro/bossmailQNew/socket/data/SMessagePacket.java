/*
 * Extended header that adds a packet type and a data length, written to a SendMessageBuilder or
 * read from a DataParser. When reading, the data length is derived from the total length instead
 * of the parsed field.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.DataParser;
import com.ixvitro.bossmailQNew.util.SendMessageBuilder;

import java.io.IOException;

/**
 * 服务器消息包头 程序包头
 * 
 */
public class SMessagePacket {
	public int mLen;
	public int mCmd;
	public long mSeqNum;
	public long mSessionID;
	public int mType;
	public int mDataLen;

	public long getmLen() {
		return mLen;
	}

	public void setmLen(int mLen) {
		this.mLen = mLen;
	}

	public int getmCmd() {
		return mCmd;
	}

	public void setmCmd(int mCmd) {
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

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getmDataLen() {
		return mDataLen;
	}

	public void setmDataLen(int mDataLen) {
		this.mDataLen = mDataLen;
	}

	public SMessagePacket() {

	}

	public SMessagePacket(int mLen, int mCmd, long mSeqNum, long mSessionID, int mType, int mDataLen) {
		this.mLen = mLen;
		this.mCmd = mCmd;
		this.mSeqNum = mSeqNum;
		this.mSessionID = mSessionID;
		this.mType = mType;
		this.mDataLen = mDataLen;
	}

	/*
	 * 转为二进制
	 */
	public void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mLen);
		sb.addNode(mCmd);
		// mSeqNum
		if (mSeqNum == 0 && mCmd != 7) {
			sb.addNode(mSeqNum);
		} else {
			// Same sequence masking as Message.getByte: a zero sequence stays raw unless the
			// command is 7.
			sb.addNode(mSeqNum ^ Long.parseLong(GlobalData.mSecurityCode));
		}
		sb.addNode(mSessionID);
		sb.addNode(mType);
		sb.addNode(mDataLen);
	}

	public void fromBytes(DataParser dp) {
		mLen = dp.parseShortLH();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		mSessionID = dp.parseLong();
		// Type and data length are read as shorts into int fields.
		mType = dp.parseShort();
		mDataLen = dp.parseShort();

		// 数据长度 = 总长度 - 16字节包头
		mDataLen = mLen - 16;

		// Example: an mLen of 100 gives an mDataLen of 84. A zero or negative mLen falls back to
		// the parser's whole buffer, so a 60-byte buffer gives mLen 60 and mDataLen 44.
		if (mLen <= 0) {
			mLen = dp.getData().length;
			mDataLen = mLen - 16;
		}
	}
}
