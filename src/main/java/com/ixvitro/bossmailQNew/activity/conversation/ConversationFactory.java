/*
 * Turns stored BaseChat records into conversation wrappers and list-row items, choosing the class
 * by the record's numeric type. createConversationByBasechat always returns a wrapper.
 * createRecentlyItem and createManagerItem call it, and createConversationItem takes its output;
 * each then picks a row class for the same type. Each item builder accepts a different set of
 * types and returns null for the rest, and the group type also needs a matching Group from
 * GroupCache.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.model.conversation.AfficheConversation;
import com.ixvitro.bossmailQNew.model.conversation.BQDataLinkConversation;
import com.ixvitro.bossmailQNew.model.conversation.BQTeamConversation;
import com.ixvitro.bossmailQNew.model.conversation.BroadcastConversation;
import com.ixvitro.bossmailQNew.model.conversation.GroupchatConversation;
import com.ixvitro.bossmailQNew.model.conversation.MultichatConversation;
import com.ixvitro.bossmailQNew.model.conversation.OAMessageConversation;
import com.ixvitro.bossmailQNew.model.conversation.SingleBroadcastConversation;
import com.ixvitro.bossmailQNew.model.conversation.SingleCallConversation;
import com.ixvitro.bossmailQNew.model.conversation.SingleCheckInfochatConversation;
import com.ixvitro.bossmailQNew.model.conversation.SingleMailConversation;
import com.ixvitro.bossmailQNew.model.conversation.SingleSystemmsgConversation;
import com.ixvitro.bossmailQNew.model.conversation.SinglechatConversation;
import com.ixvitro.bossmailQNew.model.conversation.SystemmsgConversation;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class ConversationFactory {
	/**
	 * Created lazily in getInstance. Only createRecentlyItem and createManagerItem need an
	 * instance; the other builders are static.
	 */
	private static ConversationFactory factory;

	public static ConversationFactory getInstance(){
		if(factory==null){
			factory = new ConversationFactory();
		}
		
		return factory;
	}

	/**
	 * 根据basechat创建conversation，包装basechat
	 */
	public static AbsConversation createConversationByBasechat(BaseChat bc) {
		AbsConversation conv = null;
		switch (bc.type) {
		case 1:
			conv = new SinglechatConversation(bc);
			break;
		case 2:
			conv = new MultichatConversation(bc);
			break;
		case 3:
			conv = new BroadcastConversation(bc);
			break;
		case 4:
			conv = new SystemmsgConversation(bc);
			break;
		case 5:
			conv = new GroupchatConversation(bc);
			break;
		case 6:
			conv = new BQDataLinkConversation(bc);
			break;
		case 11:
			conv = new SingleBroadcastConversation(bc);
			break;
		case 12:
			conv = new SingleSystemmsgConversation(bc);
			break;
		case 13:
			conv = new SingleCheckInfochatConversation(bc);
			break;
		case 14:
			conv = new SingleMailConversation(bc);
			break;
		case 15:
			conv = new SingleCallConversation(bc);
			break;
		case 16:
			conv = new BQTeamConversation(bc);
			break;
		case 17:
			conv = new OAMessageConversation(bc);
			break;
		case 18:
			conv = new AfficheConversation(bc);
			break;
		default:
			conv = new SinglechatConversation(bc);
			break;
		}

		return conv;
	}

	/**
	 * 根据conversation 创建 conversationitem
	 */
	public static ConversationItem createConversationItem(
			AbsConversation conversation) {
		ConversationItem conversationItem = null;
		// Switches on the wrapper's getType rather than a BaseChat field. Unknown values get a
		// SingalChatItem, matching the wrapper's default.
		int type = conversation.getType();
		switch (type) {
		case 1:
			conversationItem = new SingalChatItem(conversation);
			break;
		case 2:
			conversationItem = new MultiChatItem(conversation);
			break;
		case 3:
			conversationItem = new BroadcastItem(conversation);
			break;
		case 4:
			conversationItem = new SysChatItem(conversation);
			break;
		case 5:
			// The Group is looked up by the conversation's createId. If the cache has none, the
			// method returns null at once instead of an item, so callers must handle null for type
			// 5.
			Group group = GroupCache.getInstance().findGroupById(conversation.getCreateId());
			if(group != null){
				conversationItem = new GroupChatItem(conversation, group);
			}else {
				return null;
			}
			break;
		case 6:
			conversationItem = new BQDataLinkChatItem(conversation);
			break;
		case 11:
			conversationItem = new BroadcastBasechatItem(conversation);
			break;
		case 12:
			conversationItem = new SysChatBasechatItem(conversation);
			break;
		case 13:
			conversationItem = new CheckInfoChatItem(conversation);
			break;
		case 14:
			conversationItem = new MailBasechatItem(conversation);
			break;
		case 15:
			conversationItem = new CallBasechatItem(conversation);
			break;
		case 16:
			conversationItem = new BQTeamChatItem(conversation);
			break;
		case 17:
			conversationItem = new OAConversationItem(conversation);
			break;
		case 18:
			conversationItem = new AfficheBaseChatItem(conversation);
			break;
		default:
			conversationItem = new SingalChatItem(conversation);
			break;
		}

		return conversationItem;
	}

	/**
	 * 根据basechat创建最近会话items
	 */
	public ConversationItem createRecentlyItem(BaseChat bc) {
		ConversationItem ci = null;
		// The wrapper is built before the switch, even for types that end with no item.
		AbsConversation conversation = createConversationByBasechat(bc);
		// Only types 1, 2, 5 and 6 can yield a row here. Types 3, 4, 13, 14, 15, 16 and 18, and
		// any unlisted type such as 17, leave ci null.
		switch (bc.type) {
		
		case 18:
			break;
		case 16:
			break;
		case 14:
			break;
		case 6:
			ci = new BQDataLinkChatItem(conversation);
			break;
		case 1:
			ci = new SingalChatItem(conversation);
			break;
		case 15:
			break;
		case 13:
			break;
		case 2:
			MultiChatItem conver = new MultiChatItem(conversation);
			// A multi-chat is kept only when StringUtil.isStrContainsPerson finds the current
			// account's personId in the record's currentPartner. Otherwise the built item is
			// dropped and null is returned.
			if(StringUtil.isStrContainsPerson(bc.currentPartner, GlobalData.currentAccount.person.personId)){
				ci = conver;
			}
			break;
		case 5:
			Group group = GroupCache.getInstance().findGroupById(bc.createId);
			// Unlike createManagerItem, this also excludes a group that is cached but marked
			// deleted.
			if(group != null && !group.isDeleted()){
				ci = new GroupChatItem(conversation, group);
			}
			break;
		case 4:
			break;
		case 3:
			break;

		}

		return ci;
	}

	
	/**
	 * 根据basechat 创建管理 items
	 */
	public ConversationItem createManagerItem(BaseChat bc,int type) {
		ConversationItem item = null;
		AbsConversation conversation = createConversationByBasechat(bc);
		// The record's type must equal the requested type exactly, otherwise null is returned.
		if (bc.type != type) {
			return null;
		}
		// Only types 1 to 5 produce an item. A matching type outside that range, or type 5 without
		// a cached group, still returns null; deleted groups are kept here.
		switch (bc.type) {

		case 1:
			item = new SingalChatItem(conversation);
			break;
		case 2:
			item = new MultiChatItem(conversation);
			break;
		case 5:
			Group group = GroupCache.getInstance().findGroupById(bc.createId);
			if (group != null) {
				item = new GroupChatItem(conversation,group);
			}
			break;
		case 3:
			item = new BroadcastItem(conversation);
			break;
		case 4:
			item = new SysChatItem(conversation);
			break;

		}

		return item;
	}

}
