/*
 * Plain-text row for the chat-record view. It exposes the raw message content as its text, reports
 * type 0 and uses the record text layout.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.AbsChatItem;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatRecordTextItem extends AbsChatItem {

	
	public ChatRecordTextItem(SingleChat chatMessage) {
		super(chatMessage, false);
		type=0;
	}
	
	public String getText(){
		return chatMessage.content;
	}
	
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_text;
	}
}
