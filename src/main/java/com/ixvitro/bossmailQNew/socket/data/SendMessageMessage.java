/*
 * Adapts a SendMessage to the SendPacket splitting path under a command chosen by the caller.
 */
package com.ixvitro.bossmailQNew.socket.data;

import java.io.IOException;

public class SendMessageMessage extends SendPacket {

	private SendMessage sendMessage;

	public SendMessageMessage(SendMessage sendMessage, short mCmd) {
		this.sendMessage = sendMessage;
		this.mCmd = mCmd;
	}

	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		try {
			bytes = sendMessage.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

}
