/*
 * Audio row for the chat-record view. It reuses the chat audio item with its own layout and a
 * fixed type 2, and counts every received message as sent successfully.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatAudioItem;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatRecordAudioItem extends ChatAudioItem{

	
	public ChatRecordAudioItem(SingleChat chatMessage) {
		super(chatMessage, false);
	}
	
	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}
	
	@Override
	public int getType() {
		return 2;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_audio;
	}
}
