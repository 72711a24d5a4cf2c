/*
 * Tip row for the chat-record view. It reuses the chat tip item with a fixed type 3 and the record
 * tip layout.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatTipText;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatRecordTipItem extends ChatTipText{

	public ChatRecordTipItem(SingleChat chatMessage) {
		super(chatMessage, false);
	}
	
	@Override
	public int getType() {
		return 3;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_tip;
	}
	
}
