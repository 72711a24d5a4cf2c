/*
 * Builds command 213 from a list of sids: a count node, then each sid as two addNode3 values, low
 * half first and high half second.
 */
package com.ixvitro.bossmailQNew.socket.data.message;

import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.List;

/**
 * 同步消息包
 * 
 * 
 */
public class SyncMessagePacket extends SendPacket {
	public List<Long> sidList;

	public SyncMessagePacket(List<Long> sidList) {
		mCmd = 213;
		this.sidList = sidList;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider mSendByteBulider = new SendByteBulider();
		mSendByteBulider.addNode(sidList.size());
		for (Long sidInt : sidList) {
			// sidLow keeps the whole long, and how many bits of it go out is decided by addNode3;
			// an empty list sends only a count of 0.
			long sidLow = sidInt;
			long sidHigh = sidInt >> 32;
			mSendByteBulider.addNode3(sidLow);
			mSendByteBulider.addNode3(sidHigh);
		}
		return mSendByteBulider.getBytes();
	}

	@Override
	public String toString() {
		return "SyncMessagePacket [sidList=" + sidList + ", mCmd=" + mCmd
				+ ", mCallback=" + mCallback + "]";
	}
}
