/*
 * Completes a text message send. It parses the server reply, and in one transaction stores the
 * server id and time on the row msg.getMid(). It then updates the owning conversation's last
 * update time, notifies listeners of success and posts message 408 carrying the chat. On send
 * failure it marks the message failed in the table chosen by its type and posts 407 with the
 * message id. A parse or database error in the success path just returns. It neither posts a
 * message nor calls doSendFailure.
 */
package com.ixvitro.bossmailQNew.callback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageSid;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.util.BQLog;

/**
 * 发送文本串发送的回调
 * 
 */
public class ChatMessageCallBack implements IMessageCallBack{
	private BaseChatMessage msg;
	private Handler handler;
	
	public ChatMessageCallBack(BaseChatMessage msg, Handler handler){
		this.msg = msg;
		this.handler = handler;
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
			return;
		}
		Log.e("send", s.toString());
		
		SingleChat chat = null;
		
		// 消息发送成功
		SingleChatDb scdb = new SingleChatDb();
		
		try {
			scdb.beginTransaction();
			scdb.setChatSidAndTime(msg.getMid(), s.mSid, s.update_time);	// 更新消息的sid跟时间上去
			
			chat = scdb.findSingleChatDataById(msg.getMid());
			// Set on the in-memory object that is handed to listeners and to the handler.
			chat.state = true;
			
			BaseChat bc = BaseChatCache.getBaseChatById(chat.baseChatId);
			bc.lastUpdateTime = s.update_time;
			
			BaseChatDB bdb = new BaseChatDB();
			bdb.updateBaseChatById(bc);
			
			scdb.setTransactionSuccessful();
			
			BaseChatCache.notifyMsgSendState(bc, chat, true);
		} catch (Exception e) {
			e.printStackTrace();
			BQLog.error(ZzyUtil.dumpThrowable(e));
			// This return skips the 408 post below, though finally still ends the transaction.
			return;
		} finally {
			scdb.endTransaction();
		}
		
		// Posted only when the transaction completed without throwing. obj holds the updated chat.
		Message message = handler.obtainMessage();
		message.what = 408;
		message.obj = chat;
		message.sendToTarget();
	}

	@Override
	public void doSendFailure() {
		Log.e("callback", "sendfailure callback...");
		int type = msg.getMsgType();
		long mid = msg.getMid();
		// Types 1, 2 and 8 live in the single-chat table, 3 in the broadcast table and 4 in the
		// system table. Any other type updates no table, but 407 is still posted.
		switch(type){
		case 1:
			SingleChatDb singlechatdb = new SingleChatDb();
			singlechatdb.updateFailureChat(mid);
			break;
		case 2:
			SingleChatDb scdb1 = new SingleChatDb();
			scdb1.updateFailureChat(mid);
			break;
		case 3:
			new BroadCastDB().updateFailureChat(mid);
			break;
		case 4:
			SysChatDB sysChatDB = new SysChatDB();
			sysChatDB.updateFailureChat(mid);
			break;
		case 8:
			SingleChatDb scdb2= new SingleChatDb();
			scdb2.updateFailureChat(mid);
			break;
		}
		
		Message message = handler.obtainMessage();
		message.what = 407;
		// The long id is narrowed to int, keeping the low 32 bits; for example, mid 4294967297
		// arrives as arg1 1.
		message.arg1 = (int)msg.getMid();
		message.sendToTarget();
	}

	@Override
	public void handleResult(byte[] result){
		
	}
}
