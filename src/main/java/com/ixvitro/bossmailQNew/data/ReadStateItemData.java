package com.ixvitro.bossmailQNew.data;

/**
 * One item of a read-state reply: the sid read up to, and the chat it belongs to (createId, and
 * chatId for multi chats). Fields the reply does not carry stay 0.
 */
public class ReadStateItemData {
	public long sid;
	public long createId;
	public long chatId;

	@Override
	public String toString() {
		return "ReadStateItemData [sid=" + sid + ", createId=" + createId + ", chatId=" + chatId + "]";
	}
}
