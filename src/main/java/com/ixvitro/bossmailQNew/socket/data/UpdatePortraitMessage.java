/*
 * Packs an image file into a command 39 packet: getBytes opens the path and writes a length, then
 * the bytes read.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdatePortraitMessage extends SendPacket {
	private String path;

	public UpdatePortraitMessage(String path) {
		super();
		this.mCmd = 39;
		this.path = path;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider mSendMessageBuilder = new SendByteBulider();
		// The file is read anew on each getBytes call.
		File file = new File(path);
		InputStream in = new FileInputStream(file);
		byte[] protrait = null;

		// The buffer is sized from available() and filled by a single read; the length written is
		// that available() value.
		int len = in.available();
		ZzyUtil.printMessage("file length:" + len);
		protrait = new byte[len];
		in.read(protrait);
		mSendMessageBuilder.addNode(len);
		mSendMessageBuilder.addNode(protrait);
		in.close();
		return mSendMessageBuilder.getBytes();

	}
}
