/*
 * Outgoing media-call acknowledgement with command 156, which can also decode itself. Both
 * constructors take the sender from the current account. setSubByte writes the eight fields in the
 * same order convertFromByte reads them, so the two must change together. The byte[] overload
 * wraps the buffer in a DataParser and lets the base class read before this body.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageSingleMediaAckSend extends Message {
	
	public long mSidHigh;
	public long mSidLow;
	public long mFrom;
	public long mTo;
	public long mAck;
	public long mIp;
	public short mPort;
	public short mType;
	
	/**
	 * Leaves both session id halves at zero; GlobalData.currentAccount and its person must be
	 * non-null here.
	 */
	public SMessageSingleMediaAckSend(long to, short type, long ack, long ip,
			short port) {
		super();
		this.mCmd = 156;
		this.mFrom = GlobalData.currentAccount.person.personId;
		this.mTo = to;
		this.mAck = ack;
		this.mIp = ip;
		this.mPort = port;
		this.mType = type;
	}
	
	/**
	 * Same as the constructor above, but it also carries a caller-supplied session id split into
	 * high and low halves.
	 */
	public SMessageSingleMediaAckSend(long ids,long idl,long to, short type, long ack, long ip,
			short port) {
		super();
		this.mCmd = 156;
		this.mSidHigh = ids;
		this.mSidLow = idl;
		this.mFrom = GlobalData.currentAccount.person.personId;
		this.mTo = to;
		this.mAck = ack;
		this.mIp = ip;
		this.mPort = port;
		this.mType = type;
	}

	@Override
	public void convertFromByte(DataParser pdp) throws ConvertDataException {
		// Uses plain parseLong and parseShort, not the VoIP variants the receive classes use.
		mSidHigh = pdp.parseLong();
		mSidLow = pdp.parseLong();
		mFrom = pdp.parseLong();
		mTo = pdp.parseLong();
		mAck = pdp.parseLong();
		mIp = pdp.parseLong();
		mPort = pdp.parseShort();
		mType = pdp.parseShort();
		ZzyUtil.printMessage(this.toString());
	}

	@Override
	protected void setSubByte(SendMessageBuilder sendMessageBuilder) throws IOException {
		sendMessageBuilder.addNode(mSidHigh);
		sendMessageBuilder.addNode(mSidLow);
		sendMessageBuilder.addNode(mFrom);
		sendMessageBuilder.addNode(mTo);
		sendMessageBuilder.addNode(mAck);
		sendMessageBuilder.addNode(mIp);
		sendMessageBuilder.addNode(mPort);
		sendMessageBuilder.addNode(mType);
	}

	public boolean isVoipVideo() {
		return mType == 1;
	}
	
	public void convertFromByte(byte[] buf) throws ConvertDataException {
		DataParser pdp = new DataParser(buf);
		// Order matters: the base class reads from the shared parser first, and this class's
		// fields continue from where it stops.
		super.convertFromByte(pdp);
		convertFromByte(pdp);
	}

	@Override
	public String toString() {
		return "SMessageSingleMediaAckSend [mSidHigh=" + mSidHigh
				+ ", mSidLow=" + mSidLow + ", mFrom=" + mFrom + ", mTo=" + mTo
				+ ", mAck=" + mAck + ", mIp=" + mIp + ", mPort=" + mPort
				+ ", mType=" + mType + "]";
	}



}
