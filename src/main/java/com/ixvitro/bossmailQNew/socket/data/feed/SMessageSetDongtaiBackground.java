/*
 * Transactional request with command 227 that sets the background to a file given by its id and
 * size. SMessageGetDongtaiBackgroundResult reads the same pair of fields back.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageSetDongtaiBackground extends TransMessage {
	private long fileid;
	private long filesize;
	public SMessageSetDongtaiBackground(long fileid, long filesize) {
		super();
		this.mCmd = 227;
		this.fileid = fileid;
		this.filesize = filesize;
	}
	@Override
	protected void setTransSubByte(SendMessageBuilder smb) throws IOException {
		smb.addNode(fileid);
		smb.addNode(filesize);
		
	}
	@Override
	public String toString() {
		return "SMessageSetDongtaiBackground [fileid=" + fileid + ", filesize=" + filesize + "]";
	}

}
