/*
 * Holds the proxy's answer to a connect request: transfer state, the upload start point as two
 * longs, and a type. convertByte parses a complete packet, header included, and setSubByte writes
 * the same body fields in the same order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageFileProxyConnectAck extends Message {
	// 传输状态
	public long mState;

	// 起始上传点
	public long mFileSizeHigh;
	public long mFileSizeLow;
	// 类型
	public short mtype;

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(mState);
		builder.addNode(mFileSizeHigh);
		builder.addNode(mFileSizeLow);
		builder.addNode(mtype);
	}

	public void convertByte(byte[] body) throws ConvertDataException {
		DataParser parser = new DataParser(body);
		// The header is read here directly: length and command as shorts, then sequence number and
		// session id as longs, each logged.
		mlen = parser.parseShort();
		mCmd = parser.parseShort();
		mSeqNum = parser.parseLong();
		mSessionID = parser.parseLong();
		ZzyUtil.printMessage("mlen:" + mlen);
		ZzyUtil.printMessage("mCmd:" + mCmd);
		ZzyUtil.printMessage("mSeqNum:" + mSeqNum);
		ZzyUtil.printMessage("mSessionID:" + mSessionID);

		// The body follows the header directly; the two size fields give the upload start point,
		// high half first.
		mState = parser.parseLong();
		mFileSizeHigh = parser.parseLong();
		mFileSizeLow = parser.parseLong();
		mtype = parser.parseShort();
		ZzyUtil.printMessage("mstate:" + mState);
		ZzyUtil.printMessage("mFileSizeHigh:" + mFileSizeHigh);
		ZzyUtil.printMessage("mFileSizeLow:" + mFileSizeLow);
		ZzyUtil.printMessage("mtype:" + mtype);
	}

	@Override
	public String toString() {
		return "SMessageFileProxyConnectAck [mState=" + mState
				+ ", mFileSizeHigh=" + mFileSizeHigh + ", mFileSizeLow="
				+ mFileSizeLow + ", mtype=" + mtype + ", mlen=" + mlen
				+ ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID="
				+ mSessionID + "]";
	}

}
