/*
 * Wraps a large head-picture payload in a packet whose command the caller chooses; getBytes writes
 * len and then the bytes, with len given separately rather than taken from datas.length.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class sendHeadBigPicChooseMessage extends SendPacket {

	
	private long len;
	private byte[] datas;
	
	public sendHeadBigPicChooseMessage(long len,byte[] datas,short mCmd){
		this.mCmd=mCmd;
		this.len=len;
		this.datas=datas;
	}
	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider builder = new SendByteBulider();
		builder.addNode(len);
		builder.addNode(datas);
		return builder.getBytes();
	}

}
