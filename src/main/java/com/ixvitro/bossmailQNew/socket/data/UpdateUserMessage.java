/*
 * Wraps a User so that its own serialization becomes the packet body, under a command chosen by
 * the caller.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.User;
import com.ixvitro.comm.thread.data.SendPacket;

import java.io.IOException;

public class UpdateUserMessage extends SendPacket{
	private User user;

	public UpdateUserMessage(User user, short mCmd) {
		super();
		this.user = user;
		this.mCmd = mCmd;
	}

	@Override
	public byte[] getBytes() {
		try {
			return this.user.getBytes();
		} catch (IOException e) {
			// On IOException it returns null instead of throwing, so callers must check for null.
			e.printStackTrace();
			return null;
		}
	}

	
}
