/*
 * Declares two callbacks, each passed the BaseChat that was updated or removed.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

/**
 * 聊天添加置顶修改
 */
public interface IChatManagerNotice {
	
	public void updateChatItem(BaseChat baseChat);
	
	public void removeChatItem(BaseChat baseChat);
	
}
