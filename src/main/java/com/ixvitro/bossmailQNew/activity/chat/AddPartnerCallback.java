/*
 * Once the server accepts an add-member request, this callback parses the reply into a send id and
 * merges the newly added person ids into the cached chat's currentPartner list. It then saves a
 * tip message naming the added people. Only doSendSuccess does any work; doSendFailure and
 * handleResult are empty.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageSid;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.util.BQLog;

public class AddPartnerCallback implements IMessageCallBack {
	private long bcId;
	private String addPartner;

	public AddPartnerCallback(long bcId, String addPartner) {
		this.bcId = bcId;
		this.addPartner = addPartner;

	}

	@Override
	public void doSendSuccess(byte[] result) {

		ChatMessageManager chatMessageManager = new ChatMessageManager();
		SMessageSid sendSid;
		try {
			// If the reply cannot be parsed, the error is logged and the method returns, so the
			// cached chat is left unchanged.
			sendSid = chatMessageManager.executeSendSid(result);
		} catch (ConvertDataException e) {
			e.printStackTrace();
			BQLog.error(ZzyUtil.dumpThrowable(e));
			return;
		}

		// The chat is looked up by id from the cache; if it is no longer cached, nothing is
		// merged.
		BaseChat bc = BaseChatCache.getBaseChatById(bcId);

		if (bc == null) {
			return;
		}

		// Example: with currentPartner "1,2" and addPartner ",2,3", the ids "2" and "3" are
		// checked, "2" is skipped as already present, and sb becomes "3,".
		String[] addPersonIds = addPartner.split(",");

		StringBuilder sb = new StringBuilder(addPartner.length() + 1);

		for (String pid : addPersonIds) {
			// Empty pieces from a leading or doubled comma are skipped.
			if (pid.length() <= 0) {
				continue;
			}
			if (!StringUtil.containsPerson(bc.currentPartner, pid)) {
				sb.append(pid + ",");
			}

		}

		// Every id was already a member, so no tip message is created.
		if (sb.length() == 0) {
			return;
		}

		// The trailing comma is dropped, and the field now holds only the new ids ("3" in the
		// example), which also feed the tip text.
		addPartner = sb.substring(0, sb.length() - 1);

		// Continuing the example, currentPartner becomes "1,2,3".
		bc.currentPartner = bc.currentPartner + "," + addPartner;

		String addStr = StringUtil.getPersonNameStr(addPartner) + GlobalData.globalContext.getString(R.string.chat_add_basechat);

		// Action id 2 with the full updated partner list as receivers; the tip text is the added
		// names followed by a localized suffix.
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance()
				.createMultiBaseChatMessage(2, bc.currentPartner, addStr, bc);
		// Send time and sid come from the server reply, so the tip is ordered with the server's
		// messages.
		bcm.setSendTime(sendSid.update_time);
		bcm.setSendSid(sendSid.mSid);
		bcm.setRecvIds(bc.currentPartner);
		bcm.setTipText(true);

		chatMessageManager.saveMessage(bcm, false);
	}

	@Override
	public void doSendFailure() {

	}

	@Override
	public void handleResult(byte[] rslt) {

	}
}
