/*
 * Handles the outcome of sending a VoIP call message. Both outcomes save the message. Both then
 * update the single chat, the call record and the base chat of server type 15 between
 * beginTransaction and endTransaction on the single-chat database, and notify the cache of the
 * send state. Finally they tell the audio or video communicator whether the invite succeeded or
 * failed. On success the server id and update time come from the response; on failure the current
 * clock is used instead. The message given to the constructor is the one object both paths read
 * and write.
 */
package com.ixvitro.bossmailQNew.activity.voip.callback;

import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageSid;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import org.apache.log4j.Logger;

public class IVoipMessageCallback implements IMessageCallBack {

	/**
	 * Logger obtained by the empty name, so output goes to whatever the root-level configuration
	 * defines.
	 */
	private Logger		logger	= Logger.getLogger("");
	private BaseChatMessage	msg;

	public IVoipMessageCallback(BaseChatMessage msg) {
		this.msg = msg;

	}

	@Override
	public void handleResult(byte[] pack) {
	}

	@Override
	public void doSendSuccess(byte[] response) {
		logger.debug("doSendSuccess");
		ChatMessageManager chatmgr = new ChatMessageManager();
		// The message is saved before the response is parsed, so it is stored even when parsing
		// fails below.
		chatmgr.saveMessage(msg, msg.getCallRecord().isout);
		SMessageSid returnData;
		try {
			returnData = chatmgr.executeSendSid(response);
		} catch (ConvertDataException e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			// If the response cannot be converted, the method returns after logging: no sid is
			// stored, no chat is marked, and the communicator is never told of success.
			return;
		}
		SingleChatDb chatdb = new SingleChatDb();
		CallRecordDB crdb = new CallRecordDB();
		try {
			chatdb.beginTransaction();
			chatdb.setChatSidAndTime(msg.getMid(), returnData.mSid, returnData.update_time);
			crdb.setCallRecordSidAndTime(msg.getCallRecord().id, returnData.mSid, returnData.update_time);
			// The chat is looked up after its sid was set; if the lookup yields null, the field
			// write throws and the catch below handles it.
			SingleChat chat = chatdb.findSingleChatById(msg.getMid());
			// True marks the chat as sent; the failure path writes false.
			chat.state = true;
			BaseChat basechat = BaseChatCache.getBasechatByServerType((short) 15);
			basechat.lastUpdateTime = returnData.update_time;
			basechat.lastPersonInfo = GlobalData.currentAccount.person.personId;
			BaseChatDB basechatDB = new BaseChatDB();
			basechatDB.updateBaseChatById(basechat);
			// Any exception before this line skips it, so the endTransaction in finally closes the
			// transaction without it being marked successful.
			chatdb.setTransactionSuccessful();
			// Listeners are notified after the transaction is marked successful but before it is
			// ended.
			BaseChatCache.notifyMsgSendState(basechat, chat, true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatdb.endTransaction();
		}

		// Runs whether or not the database block threw. Audio calls go to VoipQServerCommunication
		// and video calls to VoipQServerCommunicator.
		if (!msg.getCallRecord().isVoipVideo()) {
			VoipQServerCommunication.newInstance().voipInviteSendSucc();
		} else {
			VoipQServerCommunicator.newInstance().voipInviteSendSucc();
		}
	}

	@Override
	public void doSendFailure() {
		logger.debug("doSendFailure");
		ChatMessageManager chatmgr = new ChatMessageManager();
		chatmgr.saveMessage(msg, msg.getCallRecord().isout);
		SingleChatDb chatdb = new SingleChatDb();
		CallRecordDB crdb = new CallRecordDB();
		try {
			chatdb.beginTransaction();
			// Chat and call record each read the clock separately, so their times can differ by a
			// few milliseconds.
			chatdb.setChatTime(msg.getMid(), System.currentTimeMillis());
			crdb.setCallRecordTime(msg.getCallRecord().id, System.currentTimeMillis());
			SingleChat chat = chatdb.findSingleChatById(msg.getMid());
			chat.state = false;
			BaseChat basechat = BaseChatCache.getBasechatByServerType((short) 15);
			basechat.lastUpdateTime = System.currentTimeMillis();
			basechat.lastPersonInfo = GlobalData.currentAccount.person.personId;
			BaseChatDB basechatDB = new BaseChatDB();
			basechatDB.updateBaseChatById(basechat);
			chatdb.setTransactionSuccessful();
			BaseChatCache.notifyMsgSendState(basechat, chat, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			chatdb.endTransaction();
		}

		// Same audio/video split as on success, with the condition written the other way round.
		if (msg.getCallRecord().isVoipVideo()) {
			VoipQServerCommunicator.newInstance().voipInviteSendFail();
		} else {
			VoipQServerCommunication.newInstance().voipInviteSendFail();
		}
	}
}
