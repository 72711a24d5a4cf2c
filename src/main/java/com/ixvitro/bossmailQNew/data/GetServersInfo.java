/*
 * Builds a server-info request: command code, sequence number zero, then the username passed to
 * SendMessageBuilder with length 260.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 获取服务器信息的请求
 */
public class GetServersInfo {

	private short mCmd;

	private int mSeqNum;

	private int usernameLength;

	private String username;

	public GetServersInfo(String username) {
		this.mCmd = GlobalConstant.CMDG_SERVERS;
		this.mSeqNum = 0;
		this.usernameLength = 260;
		this.username = username;
	}

	public byte[] getBytes() {
		SendMessageBuilder smb = new SendMessageBuilder();
		try {
			smb.addNode(mCmd);
			smb.addNode(mSeqNum);
			smb.addNode(username, usernameLength);
			return smb.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when building fails with IOException.
		return null;
	}
}
