/*
 * State for a sent file whose local copy is gone. It keeps the parent's hidden bar and empty
 * label, but a click only shows a file-missing toast.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;

import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class SendDeletedState extends DeletedState {

	public SendDeletedState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void click(Activity activity, BaseChat bc) {
		AndroidUtil.showShortToast(activity, "文件不存在！");
		return ;
	}

}
