/*
 * Base fields shared by all chat messages. It carries three sets of codes. Server push codes run
 * from 1 to 9. Local codes are derived from LOCAL_TYPE_MIN_VALUE (10): broadcast 11, system 12,
 * info 13, mail 14, call 15, team 16, OA 17 and announcement 18. They stay above every server
 * code, so the two ranges never overlap. Content codes run from TYPE_TEXT 0 to TYPE_RECEIPT_REMIND
 * 11. TYPE_VOIP and TYPE_VOIP_VIDEO are client-only. ATID_ALL_MEMEBER uses 0 as the @ target
 * meaning every member.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * 消息基础类
 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = -8438969354281783993L;

	/** @所有人 */
	public static final long ATID_ALL_MEMEBER = 0L;

	/**
	 * 本地消息最小值
	 */
	public static final short LOCAL_TYPE_MIN_VALUE = 10;
	/** 广播消息最小值 */
	public static final short LOCAL_TYPE_BROADCAST = LOCAL_TYPE_MIN_VALUE + 1;
	/** 系统消息最小值 */
	public static final short LOCAL_TYPE_SYSTEM = LOCAL_TYPE_MIN_VALUE + 2;
	/** 信息分享消息最小值 */
	public static final short LOCAL_TYPE_INFO = LOCAL_TYPE_MIN_VALUE + 3;
	/** 邮箱接收 */
	public static final short LOCAL_TYPE_MAIL = LOCAL_TYPE_MIN_VALUE + 4;
	/** 语音视频主公告 */
	public static final short LOCAL_TYPE_CALL = LOCAL_TYPE_MIN_VALUE + 5;

	/** 酒啦团队消息最小值 */
	public static final short LOCAL_TYPE_BQTEAM = LOCAL_TYPE_MIN_VALUE + 6;
	
	/** OA通知消息 */
	public static final short LOCAL_TYPE_OAMESSAGE = LOCAL_TYPE_MIN_VALUE + 7;
	
	/** 公告消息 */
	public static final short LOCAL_TYPE_AFFICHE = LOCAL_TYPE_MIN_VALUE + 8;

	/**
	 * 服务器推送单点消息最小值
	 */
	public static final short SERVER_TYPE_SINGLE = 1;
	/**
	 * 服务器推送多点消息最小值
	 */
	public static final short SERVER_TYPE_MULTI = 2;
	/**
	 * 服务器推送广播消息最小值
	 */
	public static final short SERVER_TYPE_BROADCAST = 3;
	/**
	 * 服务器推送网站系统消息最小值
	 */
	public static final short SERVER_TYPE_SYSTEM = 4;
	/**
	 * 服务器推送群组消息最小值
	 */
	public static final short SERVER_TYPE_GROUP = 5;
	/**
	 * 服务器推送BQDataLink消息最小值
	 */
	public static final short SERVER_TYPE_BQDATALINK = 6;
	/**
	 * 服务器推送BQDataLinkPC消息
	 */
	public static final short SERVER_TYPE_BQDATALINK_PC = 7;
	/**
	 * 服务器推送BQDataLinkAndroid消息最小值
	 */
	public static final short SERVER_TYPE_BQDATALINK_ANDROID = 8;
	/**
	 * 服务器推送BQDataLinkIphone消息最小值
	 */
	public static final short SERVER_TYPE_BQDATALINK_IPHONE = 9;
	

	/**
	 * 最小的文本消息
	 */
	public static final short TYPE_TEXT = 0;
	/**
	 * 图片消息
	 */
	public static final short TYPE_PIC = 1;
	/**
	 * 声音消息
	 */
	public static final short TYPE_VOICE = 2;
	/**
	 * 视频消息
	 */
	public static final short TYPE_VIDEO = 3;
	/**
	 * 文件消息
	 */
	public static final short TYPE_FILE = 4;
	/**
	 * 缩略图消息
	 */
	public static final short TYPE_SMALL_PIC = 5;
	/**
	 * 语音视频 自己添加的类型，非服务端类型
	 */
	public static final short TYPE_VOIP = 6;
	/**
	 * 名片消息
	 */
	public static final short TYPE_FRIENDCARD = 7;
	/**
	 * 位置消息
	 */
	public static final short TYPE_LOCATION = 8;
	/**
	 * 微信-ios发图文消息特殊数据
	 */
	public static final short TYPE_PICMSG = 9;
	
	/**
	 * 电视视频（自己发）
	 */
	public static final short TYPE_VOIP_VIDEO = 10;
	
	/** 已读回执消息（被阅读） */
	public static final short TYPE_RECEIPT_REMIND = 11;

	/**
	 * 得到随id自增的消息ID
	 */
	public long id;

	/**
	 * When rev_sid is 0, this triple-key duplicate check does not apply.
	 */
	public long rev_sid = 0;// 接收sid(若rev_sid>0则必须以rev_sid+chatid+sender确定消息是否重复)
	public long send_sid = 0;// 发送sid（服务器使用）
	/**
	 * Links the message to the BaseChat row shown in the conversation list.
	 */
	public long baseChatId;// ChatGrop的Id，会话列表
	public String style = "";// 消息内容的展示的格式(主要是字体和长宽)
	public String content;// BQData：{img:[{url:"d41d8cd98f00b204e9800998ecf8427e"}],head:{frid:"get",style:"msg"},wz:"测试"}
	/**
	 * 发送时间或者是接收时间,与rev_sid是一一对应关系, 存入的是秒（long的整数位数只有10位）;
	 * 非system消息，logTime是服务器服务器计算好的。system消息是本地时间生成。
	 */
	public long logTime;
	/**
	 * True means the message has been read; it defaults to false, that is, unread.
	 */
	public boolean state;// 是否已读消息
	public boolean isAutoReply = false;// 是否自动回复
	/**
	 * 非会话操作消息均为1：SERVER_TYPE_SINGLE
	 */
	public short chatType;// 消息类型（SEVER/LOCAL/RESERVE）
	/**
	 * Person id of the sender; together with rev_sid and baseChatId it identifies duplicates.
	 */
	public long sender;

	/**
	 * Lists every field for logging, including isAutoReply.
	 */
	@Override
	public String toString() {
		return "ChatMessage [id=" + id + ", rev_sid=" + rev_sid + ", send_sid="
				+ send_sid + ", baseChatId=" + baseChatId + ", style=" + style
				+ ", content=" + content + ", logTime=" + logTime + ", state="
				+ state + ", chatType=" + chatType + ", sender=" + sender
				+ ", isAutoReply=" + isAutoReply + "]";
	}
}
