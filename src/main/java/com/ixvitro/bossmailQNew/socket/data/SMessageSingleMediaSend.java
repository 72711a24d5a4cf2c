/*
 * Outgoing media-call request with command 155 that can also decode itself. The constructor fills
 * the sender, peer, address, port and type, and leaves the session id halves and update_time at
 * zero. setSubByte writes all eight fields in the order convertFromByte reads them.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageSingleMediaSend extends Message {

	public long mSidHigh;
	public long mSidLow;
	public long update_time;
	public long mFrom;
	public long mTo;
	public long mIp;
	public short mPort;
	public short mType;

	/**
	 * The sender comes from GlobalData.currentAccount, which must be non-null at construction.
	 */
	public SMessageSingleMediaSend(long to, short type, long ip, short port) {
		super();
		this.mCmd = 155;
		this.mFrom = GlobalData.currentAccount.person.personId;
		this.mTo = to;
		this.mIp = ip;
		this.mPort = port;
		this.mType = type;
	}

	@Override
	public void convertFromByte(DataParser pdp) throws ConvertDataException {
		mSidHigh = pdp.parseLong();
		mSidLow = pdp.parseLong();
		// Read unscaled, unlike the receive class, which multiplies by 1000.
		update_time = pdp.parseLong();
		mFrom = pdp.parseLong();
		mTo = pdp.parseLong();
		mIp = pdp.parseLong();
		mPort = pdp.parseShort();
		mType = pdp.parseShort();
		ZzyUtil.printMessage(this.toString());
	}

	@Override
	protected void setSubByte(SendMessageBuilder sendMessageBuilder)
			throws IOException {
		sendMessageBuilder.addNode(mSidHigh);
		sendMessageBuilder.addNode(mSidLow);
		// Written as stored, which is zero unless a decode has filled it.
		sendMessageBuilder.addNode(update_time);
		sendMessageBuilder.addNode(mFrom);
		sendMessageBuilder.addNode(mTo);
		sendMessageBuilder.addNode(mIp);
		sendMessageBuilder.addNode(mPort);
		sendMessageBuilder.addNode(mType);
	}

	public boolean isVoipVideo() {
		return mType == 1;
	}

	public void convertFromByte(byte[] buf) throws ConvertDataException {
		DataParser pdp = new DataParser(buf);
		// The base class reads from the parser first; this body's fields continue from where it
		// stops.
		super.convertFromByte(pdp);
		convertFromByte(pdp);
	}

	@Override
	public String toString() {
		return "SMessageSingleMediaSend [mSidHigh=" + mSidHigh + ", mSidLow="
				+ mSidLow + ", update_time=" + update_time + ", mFrom=" + mFrom
				+ ", mTo=" + mTo + ", mIp=" + mIp + ", mPort=" + mPort
				+ ", mType=" + mType + "]";
	}


}
