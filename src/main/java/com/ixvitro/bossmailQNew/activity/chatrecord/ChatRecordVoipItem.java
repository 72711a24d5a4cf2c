/*
 * VoIP call row for the chat-record view. It reuses the chat voip item, sets and reports type 5,
 * and uses the record voip layout.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatVoipItem;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatRecordVoipItem extends ChatVoipItem{

	public ChatRecordVoipItem(SingleChat chatMessage) {
		super(chatMessage, false);
		type=5;
	}
	
	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_voip;
	}
	
}
