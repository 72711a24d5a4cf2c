/*
 * Minimal record of one message's creator, chat id, send and receive sids, message type and read
 * flag. It has public fields and a debug toString, with no other behavior.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 最简sid实体
 * 
 * 
 */
public class RecentSid {

	/**
	 * 创建人ID
	 */
	public long createId;
	/**
	 * 消息ID
	 */
	public long chatId;
	/**
	 * 发送sid
	 */
	public long sendSid;
	/**
	 * 接收sid
	 */
	public long recvSid;
	/**
	 * 消息类型
	 */
	public long msgType;

	/**
	 * 是否已读
	 */
	public boolean isRead;

	@Override
	public String toString() {
		return "RecentSid [createId=" + createId + ", chatId=" + chatId
				+ ", sendSid=" + sendSid + ", recvSid=" + recvSid
				+ ", msgType=" + msgType + ", isRead=" + isRead + "]";
	}

	
}
