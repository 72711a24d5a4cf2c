/*
 * Image row for the chat-record view with its own layout. getType returns the type field, which is
 * set to 1, and received messages always count as sent successfully.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatImageItem;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatRecordImageItem extends ChatImageItem {


	public ChatRecordImageItem(SingleChat chatMessage) {
		super(chatMessage, false);
		type=1;
	}
	
	@Override
	public int getType() {
		
		return type;
	}
	
	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() ||  !isSend();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_image;
	}
	
	
}
