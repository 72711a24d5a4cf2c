/*
 * Holds one call-log entry: its direction, start and end times, whether it was answered or read,
 * and an outcome state from the NO_ANSWER..ALREADY_CALL codes. A type of 0 or 2 means audio, and 1
 * means video. rev_sid, send_sid and sender link the record to chat messages the same way
 * ChatMessage does.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * 通过和来电通知信息类
 */
public class CallRecord implements Serializable {
	private static final long serialVersionUID = 5048482113960813003L;

	/** 未接 */
	public static final int NO_ANSWER = 0;
	/** 拒绝 */
	public static final int DONT_ANSWER = 1;
	/** 取消 */
	public static final int CANCEL_CALL = 2;
	/** 拒绝 */
	public static final int REJECT_CALL = 3;
	/** 接通 */
	public static final int ALREADY_CALL = 4;

	/** 音频的音视频 */
	public static final int SINGLE_VOIP = 0;
	/** 视频的音视频 */
	public static final int SINGLE_VOIP_VIDEO = 1;

	public long id;

	public long chatId;

	public boolean isout; // 是否拨出

	public long starttime; // 开始时间

	public long endtime; // 结束时间
	public String telno;
	// 是否已接听 . 1-已接听; 0-未接听;(默认为未接听)
	public boolean isanswer;
	// 是否已经阅读 1-已读; 0-未读;(默认为已读)
	public boolean isRead;
	public long baseChatId; // baseChatId
	/**
	 * 不是主动呼出，未接状态有：空闲、未接、拒绝；主动呼出未接状态有：取消、拒绝
     */
	public long state;
	/** 是否语音视频：0：語音 ；1：視頻 ；網絡語音為2 */
	public long type;

	public long rev_sid = 0;// 消息关联sid(若rev_sid>0则必须以rev_sid+chatid+sender确定消息是否重复)
	public long send_sid = 0;// 发送sid（服务器使用）
	public long sender;
	public long logTime; // 时间错，用于排序
	
	/**
	 * A new record defaults to DONT_ANSWER, and its endtime is -1 instead of 0 until a real end
	 * time is assigned.
	 */
	public CallRecord(){
		state = DONT_ANSWER;
		endtime = -1;
	}

	/**
	 * Only type 1 counts as video; both 0 (voice) and 2 (network voice) return false.
	 */
	public boolean isVoipVideo() {
		return type == SINGLE_VOIP_VIDEO;
	}
	
	@Override
	public String toString() {
		return "CallRecord [id=" + id + ", chatId=" + chatId + ", isout="
				+ isout + ", starttime=" + starttime + ", endtime=" + endtime
				+ ", telno=" + telno + ", isanswer=" + isanswer + ", isRead="
				+ isRead + ", baseChatId=" + baseChatId + ", state=" + state
				+ ", type=" + type + ", sender=" + sender + ", rev_sid="
				+ rev_sid + ", send_sid=" + send_sid + ", logTime=" + logTime
				+ "]";
	}
}
