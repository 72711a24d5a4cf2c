/*
 * File row for the chat-record view. It uses its own layout and type 4, and counts received
 * messages as sent successfully.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import android.app.Activity;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;

import java.io.File;

public class ChatRecordFileItem extends ChatFileItem{

	public ChatRecordFileItem(SingleChat chatMessage) {
		super(chatMessage, false);
		type=4;
	}

	public String getRecordStateString(){
		return state.getRecordStateString();
	}
	

	@Override
	public boolean isSendSuccess() {
		return super.isSendSuccess() || !isSend();
	}
	

	@Override
	public int getLayoutId() {
		return R.layout.chat_record_item_file;
	}
	
	@Override
	public void click(Activity context ,BaseChat bc) {
		// filePath must not be null, because the File constructor throws on a null path.
		String path = getFileTrans().filePath;
		File file = new File(path);
		if (getFileTrans().isDonwloaded || isSend()) {
			if (file.exists()) {
				FileTypeUtil.openFile(file, context);
			} else {
				AndroidUtil.showShortToast(context, R.string.chat_file_not_exist);
			}
		}
	}


}
