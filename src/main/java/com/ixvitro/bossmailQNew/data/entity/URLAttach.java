/*
 * One-to-one URL extension of a message, keyed by msgId, whose type has TYPE_FEED_ADVERTISE as its
 * only named value. Neither constructor sets id, and toString leaves it out.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * URL附件对象<br>
 * 与“消息”对应，是消息的拓展，一对一关系
 */
public class URLAttach {
	public static final short TYPE_FEED_ADVERTISE = 1;

	/**
	 * 数据库id
	 */
	public long id;

	/**
	 * 消息id
	 */
	public long msgId;

	/**
	 * 拓展类型，仅针对动态栏彩页
	 */
	public short type;

	/**
	 * url对象中的url
	 */
	public String url;

	public URLAttach() {
	}

	public URLAttach(long msgId, short type, String url) {
		this.msgId = msgId;
		this.type = type;
		this.url = url;
	}

	@Override
	public String toString() {
		return "URLAttach [msgId=" + msgId + ", type=" + type + ", url=" + url + "]";
	}
}
