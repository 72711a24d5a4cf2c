/*
 * Chat message payload that the constructor fills with sample values. It is written field by field
 * through either builder in the same order, and getBytes uses SendByteBulider.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.util.SendByteBulider;
import com.ixvitro.bossmailQNew.util.SendMessageBuilder;

import java.io.IOException;

public class SendMessage {

	public int messageType;
	public int senderId;
	public int receiverNum;
	public int[] receiverId;
	public int styleLen;
	public int contentLen;
	public String content;
	public int attachNum;
	public MessageAttach[] attach;

	public SendMessage() {
		messageType = 1;
		senderId = 12408;
		receiverNum = 1;
		receiverId = new int[receiverNum];
		receiverId[0] = 12409;
		styleLen = 0;
		content = "hello world![/:1]";
		// Counts the UTF-16 chars of content, not encoded bytes; assigning a new content needs
		// contentLen updated too.
		contentLen = content.length();
		attachNum = 0;
	}

	protected void setMessageBuilder(SendMessageBuilder sb) throws IOException {
		sb.addNode(messageType);
		sb.addNode(senderId);
		sb.addNode(receiverNum);
		// Only receiverId[0] is written, and an empty array throws ArrayIndexOutOfBoundsException.
		sb.addNode(receiverId[0]);
		sb.addNode(styleLen);
		sb.addNode(contentLen);
		sb.addNode(content);
		sb.addNode(attachNum);
	}

	/**
	 * Must keep the same field order as setMessageBuilder.
	 */
	protected void setByteBuilder(SendByteBulider sb) throws IOException {
		sb.addNode(messageType);
		sb.addNode(senderId);
		sb.addNode(receiverNum);
		sb.addNode(receiverId[0]);
		sb.addNode(styleLen);
		sb.addNode(contentLen);
		sb.addNode(content);
		sb.addNode(attachNum);

	}

	public byte[] getBytes() throws IOException {
		SendByteBulider sb = new SendByteBulider();
		setByteBuilder(sb);
		return sb.getBytes();
	}

}
