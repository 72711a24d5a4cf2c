/*
 * Builds the body of command 31, which a client sends to the server to open a connection. init
 * fills the message with fixed ids, a fixed port and the device's host address. setSubByte then
 * writes the sender id, receiver id and current id, followed by a fixed block of LAN IP slots.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// 客户端运行模式向服务器发起连接命令
public class SMessageConnect extends Message {	
	// 发起连接的本方id
	public long mFrom;
	
	// 接受方的AccountId
	public long mTo;
	// 当前的AccountId
	public long mId;
	
	/**
	 * Number of LAN IP slots written on every send, whatever the list holds.
	 */
	private static int LANIP_MAX_COUNT = 20;
	// 本方的局域网ip(可有多个局域网ip)
	public List<Long> mLanIp = new ArrayList<Long>();
	
	// 本方的局域网端口
	public short mLanPort;
	
	// 出口ip和端口
	public long mWanIp;
	public short mWanPort;

    public SMessageConnect() {
    }

    public void init() {
        mCmd = 31;
        mFrom = 12409;
        mTo = 12408;
        mId = 11111;
        // Each call appends another entry, so calling init twice leaves the host IP in the list
        // twice.
        mLanIp.add(DataUtil.ipToLong(AndroidUtil.getHostIp()));
        mLanPort = 12345;
    }

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(mFrom);
		builder.addNode(mTo);
		builder.addNode(mId);
		
		// Clamps the count to the list size, e.g. 3 addresses fill 3 real slots, while 25
		// addresses write only the first 20.
		int max = LANIP_MAX_COUNT;
		if (mLanIp.size() < max) {
			max = mLanIp.size();
		}
		
		int i = 0;
		for (i = 0; i < max; i++) {
			builder.addNode(mLanIp.get(i));
		}
		
		// 不足的位置补0
		for (; i < LANIP_MAX_COUNT; i++) {
			// Pads the remaining slots with zeros so the block is always 20 nodes long; with one
			// address that means 19 zero slots. The boxed cast matches the type of the list
			// entries written above.
			builder.addNode((Long)0L);
		}
	}


	@Override
	public String toString() {
		return "SMessageConnect [mFrom=" + mFrom + ", mTo=" + mTo + ", mId="
				+ mId + ", mLanIp=" + mLanIp + ", mLanPort=" + mLanPort
				+ ", mWanIp=" + mWanIp + ", mWanPort=" + mWanPort + ", mlen="
				+ mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
				+ ", mSessionID=" + mSessionID + "]";
	}
}
