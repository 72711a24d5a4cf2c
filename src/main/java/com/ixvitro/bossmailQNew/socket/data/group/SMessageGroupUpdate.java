/*
 * Builds the request that changes a group's settings, command 0x0088. Its body is the sid, the
 * validate type, the name in a 61-wide field and the synopsis in a 769-wide field.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 修改群更新
 */
public class SMessageGroupUpdate extends TransMessage{
	public long sid;
	public short validateType;
	public String name;
	public String synopsis;
	
	/**
	 * The info argument becomes synopsis. Unlike the create message there are no defaults, so all
	 * four values are written as given.
	 */
	public SMessageGroupUpdate(long sid,short type,String name,String info){
		mCmd=0x0088;
		this.sid=sid;
		this.validateType=type;
		this.name=name;
		this.synopsis=info;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder byteBulider)throws IOException {	
		byteBulider.addNode(sid);
		byteBulider.addNode(validateType);
		byteBulider.addNode(name,61);
		byteBulider.addNode(synopsis,769);
	}

	@Override
	public String toString() {
		// Also prints header fields inherited from TransMessage, including mSecuritySeq.
		return "SMessageGroupUpdate [sid=" + sid + ", validateType="
				+ validateType + ", name=" + name + ", synopsis=" + synopsis
				+ ", transId=" + transId + ", mlen=" + mlen + ", mCmd=" + mCmd
				+ ", mSeqNum=" + mSeqNum + ", mSecuritySeq=" + mSecuritySeq
				+ ", mSessionID=" + mSessionID + "]";
	}

	
}
