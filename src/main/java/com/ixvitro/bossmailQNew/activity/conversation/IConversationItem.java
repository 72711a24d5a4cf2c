/*
 * Constants and accessors shared by list rows. Group indices 0 to 2 pick labels from TIME_NAME,
 * and TYPE_COUNT matches the two row kinds, day header and conversation.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

public interface IConversationItem
{
	
	String[] TIME_NAME = new String[]{"今天","昨天","更早"};
	/**分组索引*/
	int GROUP_TODAY =0;
	int GROUP_YESTERDAY =1;
	int GROUP_BEFORE =2;
	
	
	/**会话类型的条目（DAY,BasechatItem）*/
	int CHAT_ITEM_TYPE_DAY = 0;
	int CHAT_ITEM_TYPE_CONVERASATION = 1;
	
	int TYPE_COUNT = 2;
	
	int getType();
	/**
	 * 条目名称
	 */
	String getName();
	
	/**
	 * 条目id
	 */
	long getId();
	/**
	 * 分组号
	 */
	int getGroupIndex();
}
