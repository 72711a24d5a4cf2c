/*
 * Holds one request message, whose fields are written in a fixed order into a byte array that
 * ServerManager sends by UDP. Only the user name and the three settings are passed in; the
 * command, sequence number and organization ID are fixed.
 */
package com.ixvitro.comm.thread.qroute;

import com.ixvitro.comm.thread.constant.BaseCommandConstant;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageMailbox2
{
	private short mCmd;
	private long mSeqNum;
	private short mVersion;
	private short mSourcetype;
	private long orgId;
	private String username;
	private short mSystemType;

	public SMessageMailbox2(String username, short version, short sourcetype, short systemType)
	{
		this.mCmd = BaseCommandConstant.CMDG_SERVERS2;
		mSeqNum = 0L;
		this.username = username;
		this.mVersion = version;
		// The comment says the organization ID is set to 0 for web clients.
		this.orgId = 0L; // WEB 组织ID设置为0
		this.mSourcetype = sourcetype;
		this.mSystemType = systemType;
  }

	/**
	 * The order of the addNode calls sets the byte layout the server reads, so fields can't be
	 * reordered safely. If the builder throws an IOException, this returns null, and the caller
	 * then fails when it reads the array's length.
	 */
	public byte[] getBytes()
	{
		SendMessageBuilder smb = new SendMessageBuilder();
		try {
			smb.addNode(mCmd);
			smb.addNode(mSeqNum);
			smb.addNode(mVersion);
			smb.addNode(mSourcetype);
			smb.addNode(orgId);
			smb.addNode(username, 260);
			smb.addNode(mSystemType);
			return smb.getBytes();
		} 
		catch (IOException e){
			e.printStackTrace();
			return null;
		}
	}
	
	public String toString() {
	    return "SMessageMailbox2 [mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mVersion=" + mVersion + ", mSourcetype=" + mSourcetype + ", orgId=" + orgId
	        + ", username=" + username + ", mSystemType=" + mSystemType + "]";
	}
}
