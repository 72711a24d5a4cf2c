/*
 * Passes voice single-chat record updates on to registered listeners and stores no chat data
 * itself. Listeners are added and removed under the list's lock. updateVoipSingleChat iterates a
 * GroupCache.copyOf snapshot, so a listener can unregister during a callback.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.iupdate.INoticeVoipSingleChat;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音单聊记录更新的通知中介
 */
public class VoipSingleChatCache {

	private static VoipSingleChatCache instance;
	private List<INoticeVoipSingleChat> iNoticeSingleChats = new ArrayList<INoticeVoipSingleChat>();

	public static VoipSingleChatCache getInstance() {
		if (instance == null) {
			instance = new VoipSingleChatCache();
		}
		return instance;
	}
	
	/** 通知各监听者更新语音聊天记录 */
	public void updateVoipSingleChat(BaseChat baseChat, SingleChat singleChat) {
		// Each listener present when the snapshot is taken receives the same baseChat and
		// singleChat.
		for (INoticeVoipSingleChat iNoticeSingleChat : GroupCache.copyOf(iNoticeSingleChats)) {
			iNoticeSingleChat.updateVoipSingleChat(baseChat, singleChat);
		}
	}

	public void removeINoticeVoipSingleChat(INoticeVoipSingleChat iNoticeNewChat) {
		synchronized (iNoticeSingleChats) {
			iNoticeSingleChats.remove(iNoticeNewChat);
		}
	}

	public void registerINoticeVoipSingleChat(INoticeVoipSingleChat iNoticeNewChat) {
		synchronized (iNoticeSingleChats) {
			iNoticeSingleChats.add(iNoticeNewChat);
		}
	}

}
