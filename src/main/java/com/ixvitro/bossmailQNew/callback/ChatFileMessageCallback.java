/*
 * Completes a file message send. It parses the server reply into a server id and update time.
 * Then, in one database transaction, it stores them on the local chat row ft.chatId and moves the
 * owning conversation's last update time, notifying listeners of success. If parsing fails the
 * method returns without any failure handling. If a database step throws, the transaction ends
 * without reaching setTransactionSuccessful, and doSendFailure marks the row failed and notifies
 * listeners.
 */
package com.ixvitro.bossmailQNew.callback;

import android.util.Log;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageSid;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.util.BQLog;

/**
 * 文件消息发送的回调
 */
public class ChatFileMessageCallback implements IMessageCallBack {
	private FileTranslation ft;
	
	public ChatFileMessageCallback(FileTranslation ft) {
		this.ft = ft;
	}
	
	@Override
	public void doSendSuccess(byte[] result) {
		ChatMessageManager cmm = new ChatMessageManager();
		SMessageSid s = null;
		try {
			s = cmm.executeSendSid(result); 
		} catch (ConvertDataException e) {
			e.printStackTrace();
			BQLog.error(ZzyUtil.dumpThrowable(e));
			// Returns without calling doSendFailure, so the row keeps whatever state it had
			// before.
			return;
		}
		Log.e("send", s.toString());
		
		SingleChat chat = null;
		
		// 消息发送成功
		SingleChatDb scdb = new SingleChatDb();
		// Stays true unless the catch block runs; the finally block uses it to decide whether to
		// run the failure path.
		boolean isSucc = true;
		
		try {
			scdb.beginTransaction();
			scdb.setChatSidAndTime(ft.chatId, s.mSid, s.update_time);	// 更新消息的sid跟时间上去
			
			chat = scdb.findSingleChatById(ft.chatId);
			
			// The cached conversation object itself is changed and then written back, so the cache
			// and the database show the same time.
			BaseChat bc = BaseChatCache.getBaseChatById(chat.baseChatId);
			bc.lastUpdateTime = s.update_time;
			
			BaseChatDB bdb = new BaseChatDB();
			bdb.updateBaseChatById(bc);
			
			// Reached only when both updates ran without throwing. Listeners are notified of success
			// only in that case.
			scdb.setTransactionSuccessful();

			BaseChatCache.notifyMsgSendState(bc, chat, isSucc);
		} catch (Exception e) {
			e.printStackTrace();
			BQLog.error(ZzyUtil.dumpThrowable(e));
			isSucc = false;
		} finally {
			// Runs on both paths, closing the transaction opened above.
			scdb.endTransaction();
			if (!isSucc) {
				// Called after endTransaction, so the failure update runs outside the abandoned
				// transaction.
				doSendFailure();
			}
		} 
	}

	@Override
	public void doSendFailure() {
		// Takes the conversation from ft.baseChatId, not from the row, so it works even when the
		// row lookup fails.
		BaseChat bc = BaseChatCache.getBaseChatById(ft.baseChatId);
		SingleChatDb scdb = new SingleChatDb();
		scdb.updateFailureChat(ft.chatId);
		
		SingleChat chat = scdb.findSingleChatById(ft.chatId);
		// Listeners read both, so a missing row or conversation is not reported.
		if (bc != null && chat != null) {
			BaseChatCache.notifyMsgSendState(bc, chat, false);
		}
	}

	@Override
	public void handleResult(byte[] result) {
		
	}

}
