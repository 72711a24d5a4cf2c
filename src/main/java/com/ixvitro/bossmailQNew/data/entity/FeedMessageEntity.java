/*
 * Serializable record of one feed notification. State and type codes are short constants, and the
 * public fields are read and written directly by other code. The id is local only, while feedId,
 * feedCommentId and fromId link the notification to its post, comment and sender.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * 语圈消息数据结构类
 */
public class FeedMessageEntity implements Serializable {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -1676312899202064756L;

	// 普通状态
	public static final short STATE_NORMAL = 0;

	// 所在的说说或者评论被删除
	public static final short STATE_FEED_OR_COMMENT_DELETED = 1;

	// 消息被删除
	public static final short STATE_MESSAGE_DELETED = 2;

	// 已删除
	public static final short STATE_DELETED = 3;

	/**
	 * These are the values stored in type; FeedMessage subclasses choose what to load from
	 * feedCommentId.
	 */
	public static final short TYPE_PRAISE = 3;
	public static final short TYPE_TEXT = 1;
	public static final short TYPE_TEXT_AT = 2;
	public static final short TYPE_PUBLISH_AT = 0;
	public static final short TYPE_FORWARD= 4;
	public static final short TYPE_ANSWER= 5;

	// 语圈消息ID（仅本地使用）
	public long id = 0;
	// 说说ID
	public long feedId = 0;
	// 说说评论ID
	public long feedCommentId = 0;
	// 产生该语圈消息的人ID
	public long fromId = 0;
	//语圈消息类型
	/** 暂定以下类型
	 0 发表发@ 1 发表回复  2 评论@  3 点赞  4 转发 5 回答
	 */
	public short type;
	// 信息产生时间
	public long updateTime = 0;
	// 消息状态
	public short state = STATE_NORMAL;
	//是否已下载
	public boolean isDown = false;
	//已读未读
	public boolean isRead=false;


	/**
	 * Returns the public isDown field; isRead has no accessor and is read directly.
	 */
	public boolean isDown() {
		return isDown;
	}

	@Override
	public String toString() {
		return "FeedMessageEntity [id=" + id + ", feedId=" + feedId
				+ ", feedCommentId=" + feedCommentId + ", fromId=" + fromId
				+ ", type=" + type + ", updateTime=" + updateTime + ", state="
				+ state + ", isDown=" + isDown + ", isRead=" + isRead + "]";
	}
}
