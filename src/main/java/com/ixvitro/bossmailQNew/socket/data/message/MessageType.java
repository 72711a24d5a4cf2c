/*
 * Holds the integer codes for chat message types and maps a code to its chat record and to a count
 * of database flags. getBasechat picks a BaseChatCache lookup by code: single chat, offline single
 * file and single call look up by creator id with kind 1, group chat with kind 5, chat-room codes
 * by both to and from, and friend, system and broadcast codes by a fixed local type.
 * getChatFlagCount returns 2 for chat-room and multi-location codes, 1 for the other listed chat
 * codes and reminders, and 0 otherwise.
 */
package com.ixvitro.bossmailQNew.socket.data.message;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class MessageType {

	/**
	 * 单聊（点对点）收消息
	 */
	public static final int TYPE_SINGLE_CHAT = 0x01;
	/**
	 * 聊天室普通消息
	 */
	public static final int TYPE_MULTI_CHAT = 0x02;
	/**
	 * 群聊消息
	 */
	public static final int TYPE_GROUP_CHAT = 0x03;
	/**
	 * 单聊离线文件（离线）
	 */
	public static final int TYPE_OFFLINEFILE_SINGLE = 0x04;
	/**
	 * 聊天室离线文件（离线）
	 */
	public static final int TYPE_OFFLINEFILE_MULTI = 0x05;

	/**
	 * 聊天室邀请消息
	 */
	public static final int TYPE_MULTI_ADD_PAR = 0x06;
	/**
	 * 聊天室离开
	 */
	public static final int TYPE_MULTI_EXIT_PAR = 0x07;
	/**
	 * 系统广播消息
	 */
	public static final int TYPE_BROADCAST = 0x08;
	/**
	 * 系统消息
	 */
	public static final int TYPE_SYSTEM_CHAT = 0x09;
	/**
	 * 公众号消息
	 */
	public static final int TYPE_OA_CHAT = 0x0A;
	/**
	 * 聊天室好友提醒消息
	 */
	public static final int TYPE_FRIEND = 0x0B;
	/** 点对点实时呼叫类型 */
	public static final int TYPE_SINGLE_CALL = 0xC;
	/**
	 * 聊天室实时呼叫
	 */
	public static final int TYPE_MULTI_CALL = 0xD;
	//文件类型
	public static final int TYPE_BQDATALINK_FILE_PC = 0x00E;
	public static final int TYPE_BQDATALINK_FILE_ANDROID = 0x00F;
	public static final int TYPE_BQDATALINK_FILE_IPHONE = 0x010;

	//BossMail客户端消息
	public static final int TYPE_GROUP_CHECK 	= 0x011;
	public static final int TYPE_BQDATALINK_PC 	= 0x012;
	public static final int TYPE_BQDATALINK_ANDROID  = 0x013;
	public static final int TYPE_BQDATALINK_IPHONE  = 0x014;
	
	/**
	 * BossMail 好友名片
	 */
	public static final int TYPE_FRIEND_CARD = 0x018;
	
	/**
	 * 已读
	 */
	public static final int TYPE_RECEIPT_REMIND = 0x019;
	
	/**
	 * 文件开始接收
	 */
	public static final int TYPE_FILE_RECV_REMIND = 0x1A;
	
	/**
	 *位置消息
	 */
	public static final int TYPE_LOCATION  = 0x16;
	
	/**
	 * 多人位置消息
	 */
	public static final int TYPE_LOCATION_MUL  = 0x17;
	/**
	 * 获取Basechat对象
	 * @param messageType
	 * @param to
	 * @param from
	 * @return
	 */
	public static BaseChat getBasechat(long messageType,long to,long from){
		BaseChat basechat=null;
		// The long code is cast to int before matching, so only its low 32 bits count; a code with
		// no case, such as TYPE_OA_CHAT or the data-link codes, leaves basechat null.
		switch ((int)messageType) {
		case MessageType.TYPE_SINGLE_CHAT:
			basechat = BaseChatCache.getUnNullBaseChatByCreateId(to, (short) 1);
			break;
		case MessageType.TYPE_GROUP_CHAT:
			basechat = BaseChatCache.getUnNullBaseChatByCreateId(to, (short) 5);
			break;
		case MessageType.TYPE_OFFLINEFILE_SINGLE:
			basechat = BaseChatCache.getUnNullBaseChatByCreateId(to, (short) 1);
			break;
		case MessageType.TYPE_SINGLE_CALL:
			basechat = BaseChatCache.getUnNullBaseChatByCreateId(to, (short) 1);
			break;
		case MessageType.TYPE_MULTI_ADD_PAR:
		case MessageType.TYPE_MULTI_CALL:
		case MessageType.TYPE_MULTI_CHAT:
		case MessageType.TYPE_OFFLINEFILE_MULTI:
		case MessageType.TYPE_MULTI_EXIT_PAR:
			// Chat-room codes are the only ones that pass both to and from to the lookup; the
			// others use to alone or neither.
			basechat = BaseChatCache.getMultiBaseChat(to, from);
			break;
		case MessageType.TYPE_FRIEND:
			// Notice-style types ignore both ids and map to one fixed local chat each: friend 13,
			// system 11, broadcast 12.
			basechat = BaseChatCache.getBasechatByLocalType((short) 13);
			break;
		case MessageType.TYPE_SYSTEM_CHAT:
			basechat = BaseChatCache.getBasechatByLocalType((short) 11);
			break;
		case MessageType.TYPE_BROADCAST:
			basechat = BaseChatCache.getBasechatByLocalType((short) 12);
			break;
		}
		return basechat;
	}
	
	/**
	 * 获取消息对应的数据库标记数量
	 * @param messageType
	 * @return
	 */
	public static int getChatFlagCount(long messageType){
		// Same int cast as above; for example TYPE_MULTI_CALL (0xD) returns 2, TYPE_SINGLE_CALL
		// (0xC) returns 1, and TYPE_OA_CHAT (0x0A) falls to default and returns 0.
		switch ((int)messageType) {
			case MessageType.TYPE_FILE_RECV_REMIND:
			case MessageType.TYPE_RECEIPT_REMIND:
				return 1;
			case MessageType.TYPE_SINGLE_CHAT:
			case MessageType.TYPE_GROUP_CHAT:
			case MessageType.TYPE_OFFLINEFILE_SINGLE:
				return 1;
			case MessageType.TYPE_MULTI_CHAT:
			case MessageType.TYPE_OFFLINEFILE_MULTI:
			case MessageType.TYPE_MULTI_ADD_PAR:
			case MessageType.TYPE_MULTI_EXIT_PAR:
			case MessageType.TYPE_MULTI_CALL:
			case MessageType.TYPE_LOCATION_MUL:
				return 2;
			case MessageType.TYPE_LOCATION:	
			case MessageType.TYPE_SINGLE_CALL:
				return 1;
			default:
				return 0;
		}
	}
}
