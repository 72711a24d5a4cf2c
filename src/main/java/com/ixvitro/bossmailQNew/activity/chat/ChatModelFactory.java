/*
 * Singleton factory that maps a basechat type code to a new ChatModel subclass, defaulting to the
 * single-chat model.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.ChatActivity;

public class ChatModelFactory {
	
	private static ChatModelFactory instance;
	
	public static ChatModelFactory getInstance() {
		if (instance == null) {
			instance = new ChatModelFactory();
		}
		
		return instance;
	}
	
	/**
	 * Each call builds a fresh model: codes 5, 1, 2, 6 and 16 are listed, and any other code falls
	 * back to SingleChatModel.
	 */
	public ChatModel getChatModelByBasechatType(ChatActivity activity, Handler handler, int type) {
		ChatModel model = null;
		switch (type) {
		case 5:
			model = new GroupChatModel(activity, handler);
			break;
		case 1:
			model = new SingleChatModel(activity, handler);
			break;
		case 2:
			model = new MultiChatModel(activity, handler);
			break;
		case 6:
			model = new BQDataLinkChatModel(activity, handler);
			break;
		case 16:
			model = new BQTeamChatModel(activity, handler);
			break;
		default:
			model = new SingleChatModel(activity, handler);
			break;
		}
		
		return model;
	}
}
