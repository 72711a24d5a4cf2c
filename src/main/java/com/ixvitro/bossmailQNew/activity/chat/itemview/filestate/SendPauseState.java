/*
 * State for a paused upload. Progress is shown as in PauseState, but a click resends the file to
 * the conversation's partners.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;

import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class SendPauseState extends PauseState {

	public SendPauseState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void click(final Activity activity, BaseChat bc) {
		if (!bc.isBasechatEnable()) {
			return ;
		}

		BaseChat mSendBc = BaseChatCache.getBaseChatById(item.getChatMessage().baseChatId);
		// The recipients are the cached conversation's partner list with the current account's own
		// id removed, passed as one string to the send call.
		String personIds = StringUtil.deletePersonStr(mSendBc.currentPartner, GlobalData.currentAccount.person.personId);
		OffLineFileManage.getOffLineFileManageInstance().send(
				item.getFileTrans(), personIds,isBQDataLinkFile);
		
		item.resetState();
	}
}
