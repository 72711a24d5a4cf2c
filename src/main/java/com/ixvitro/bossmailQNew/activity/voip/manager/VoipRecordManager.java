/*
 * Turns VoIP call events into call records and chat entries. Each entry point first finds the
 * one-to-one chat for the peer (cache, then database, then a new in-memory BaseChat if the peer is
 * a known person), then builds a CallRecord and inserts it through VoipModel. endCallWithRecord
 * finishes the current record, creating one through the outgoing or incoming path if none exists.
 * It then either updates the existing SingleChat and the shared VoIP summary chat inside a
 * transaction, or saves a new chat message. recordVoipForDisturb saves its record as a message and
 * restores VoipModel's current id afterwards.
 */
package com.ixvitro.bossmailQNew.activity.voip.manager;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.VoipSingleChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class VoipRecordManager {
	
	private Logger logger = Logger.getLogger("");
	
	/**
	 * Records an outgoing call as unanswered with state 0 and returns an unsaved chat message for
	 * it. Returns null after a toast when no chat exists and the peer is not in PersonCache.
	 */
	public BaseChatMessage recordVoipForOutCall(boolean isAudio,long callCreateId){
		// Chat lookup goes from cache to database, and only then to a fresh BaseChat. Type 1 is
		// the same value given to a new BaseChat below.
		BaseChat baseChat = BaseChatCache.getBaseChatByCreateId(callCreateId, (short) 1);
		
		if(baseChat == null){
			baseChat = new BaseChatDB().findBaseChatBySingleCreateId(callCreateId);
			
			if(baseChat == null){
				
				Person person = PersonCache.getPersonById(callCreateId);
				
				if(person == null){
					
					AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.chat_person_is_not_exist);
					return null;
				}
				
				// This BaseChat is only built in memory, so the record's baseChatId takes whatever
				// id a new BaseChat carries.
				baseChat = new BaseChat();
				baseChat.createId = callCreateId;
				baseChat.type = 1;
				baseChat.logTime = System.currentTimeMillis();
			}
		}
		
		CallRecord callRecord = new CallRecord();
		
		callRecord.isout = true;
		callRecord.isanswer = false;
		// Type is 0 for an audio call and 1 for a video call.
		callRecord.type = isAudio ? 0L : 1L;
		callRecord.state = 0L;
		// telno holds the peer's person id as decimal text, e.g. 1024 becomes "1024". Later it is
		// parsed back with Long.parseLong for lastPersonInfo.
		callRecord.telno = String.valueOf(callCreateId);
		
		callRecord.baseChatId = baseChat.id;
		callRecord.logTime = System.currentTimeMillis();
		
		// endCallWithRecord relies on this insert so that getCurCallRecordById returns a record
		// afterwards.
		VoipModel.getInstance().insertCallRecord(callRecord);
		
		// The factory is given a time in seconds (milliseconds / 1000). setSendTime below is given
		// milliseconds.
		BaseChatMessage chatMessage =  BaseChatMessageFactory.getInstance().createVoipVideoSingleBaseChatMessage(1,
				callCreateId,System.currentTimeMillis() / 1000L ,
				VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext,callRecord,true));
		
		// isout was set true above, so the sender here is always the current account.
		chatMessage.setSendPersonId(callRecord.isout ? GlobalData.currentAccount.person.personId : callCreateId);
		
		chatMessage.setCallRecord(callRecord);
		
		chatMessage.setSendTime(System.currentTimeMillis());
		
		return chatMessage;
	}
	
	/**
	 * Records an incoming, unanswered call with state 1 and copies the chat id onto the record. If
	 * a SingleChat exists for that id, it refreshes it and the VoIP summary chat. Otherwise it
	 * saves a new message marked read, using revSid and logTime.
	 */
	public void recordVoipForInCome(boolean isAudio,long callCreateId,long revSid,long logTime){
		BaseChat baseChat = BaseChatCache.getBaseChatByCreateId(callCreateId, (short) 1);
		
		if(baseChat == null){
			baseChat = new BaseChatDB().findBaseChatBySingleCreateId(callCreateId);
			
			if(baseChat == null){
				
				Person person = PersonCache.getPersonById(callCreateId);
				
				if(person == null){
					
					AndroidUtil.showShortToastNotUi(GlobalData.globalContext, R.string.chat_person_is_not_exist);
					return;
				}
				
				baseChat = new BaseChat();
				baseChat.createId = callCreateId;
				baseChat.type = 1;
			}
		}
		
		CallRecord callRecord = new CallRecord();
		
		callRecord.isout = false;
		callRecord.isanswer = false;
		// State 1 is the value that endCallWithRecord counts as unread.
		callRecord.state = 1L;
		callRecord.type = isAudio ? 0L : 1L;
		callRecord.telno = String.valueOf(callCreateId);
		
		callRecord.baseChatId = baseChat.id;
		
		callRecord.chatId = baseChat.chatId;
		
		VoipModel.getInstance().insertCallRecord(callRecord);
		
		SingleChatDb chatDb = new SingleChatDb();
		// When baseChat was built fresh above, chatId is just the new object's value, so this
		// lookup decides which branch runs.
		SingleChat singleChat = chatDb.findSingleChatById(callRecord.chatId);
		
		if(singleChat != null){
			
			try {
				
				// setTransactionSuccessful is only reached when every step before it succeeds. An
				// exception skips it, and the finally block ends the transaction without marking
				// it successful.
				chatDb.beginTransaction();
				//update single chat
				String showName = VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext,callRecord,true);
				
				singleChat.callRecord = callRecord;
				
				// The content is a prefix built from the record's start time with code 10 for
				// video or 6 for audio, followed by the state text.
				singleChat.content =BaseChatMessage. getRecordContent(callRecord.starttime, callRecord.isVoipVideo() ? 10 : 6) + showName;
				
				//update basechat
				BaseChat chat4Voip = BaseChatCache.getBasechatByLocalType((short) 15);
				
				BaseChatDB baseChatDB = new BaseChatDB();
				
				chat4Voip.subject = singleChat.getShowContent();
				
				// For this incoming record isout is false, so the peer id parsed from telno is
				// used.
				if(callRecord.isout)
					chat4Voip.lastPersonInfo = GlobalData.currentAccount.person.personId;
				else
					chat4Voip.lastPersonInfo = Long.parseLong(callRecord.telno);
				
				baseChatDB.updateBaseChatById(chat4Voip);
				
				chatDb.setTransactionSuccessful();
				
				// notifySingleChat takes a list, so the one chat is wrapped in a one-element list.
				List<SingleChat> singleChatList = new ArrayList<SingleChat>();
				singleChatList.add(singleChat);
				
				VoipSingleChatCache.getInstance().updateVoipSingleChat(chat4Voip, singleChat);
				
				BaseChatCache.notifySingleChat(chat4Voip,singleChatList, false, false);
				 
			} catch (Exception e) {
		
				e.printStackTrace();
			}finally{
				chatDb.endTransaction();
			}
		}
		else{
			
			// The message time comes from the record's start time, while the send time below comes
			// from the caller's logTime.
			long revTime = callRecord.starttime;
			
			BaseChatMessage chatMessage =  BaseChatMessageFactory.getInstance().createVoipVideoSingleBaseChatMessage(1,
					callCreateId,revTime,
					VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext,callRecord,true));
			
			chatMessage.setSendPersonId(callRecord.isout ? GlobalData.currentAccount.person.personId : callCreateId);
			
			chatMessage.setCallRecord(callRecord);
			
			ChatMessageManager messageManager = new ChatMessageManager();
			
			chatMessage.setRevSid(revSid);
			
			chatMessage.setSendTime(logTime);
			
			chatMessage.setRead(true);
			
			messageManager.saveMessage(chatMessage, callRecord.isout);
		}
	}
	
	/**
	 * Finishes the current call record with success and times, then shows it in the chat list. If
	 * VoipModel has no current record, one is made first through the outgoing or incoming path,
	 * depending on isCalled. Both paths take the audio/video flag from GlobalData.
	 */
	public void endCallWithRecord(boolean isSuccess,long startTime,long endTime,long telNo,long callCreateId,long revSid,long logTime){
		
		logger.info("endCallWithRecord()");
		
		CallRecord curCallRecord = VoipModel.getInstance().getCurCallRecordById();
		
		if (null == curCallRecord) {
			
			logger.error("endCallWithRecord():CallRecord is null,and insert a new record...");
			
			if(!VoipQServerCommunicator.newInstance().isCalled()){
				
				recordVoipForOutCall(GlobalData.isVoipAudio,callCreateId);
			}
			else{
				
				recordVoipForInCome(GlobalData.isVoipAudio,callCreateId,revSid,logTime);
			}
		}
		
		// Applies the success flag, start and end times and telNo to whatever record VoipModel
		// holds as current.
		VoipModel.getInstance().updateCallRecord(isSuccess, startTime, endTime, telNo);
		
		CallRecord callRecord = VoipModel.getInstance().getCurCallRecordById();
		
		// This is reached when the fallback above returned early, for example because the peer was
		// unknown.
		if (null == callRecord) {
			logger.error("endCallWithRecord():CallRecord is still null");
			return;
		}
		
		SingleChatDb chatDb = new SingleChatDb();
		SingleChat singleChat = chatDb.findSingleChatById(callRecord.chatId);
		
		if(singleChat != null){
			
			try {
				
				chatDb.beginTransaction();
				//update single chat
				String showName = VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext,callRecord,true);
				
				singleChat.callRecord = callRecord;
				
				singleChat.content = BaseChatMessage.getRecordContent(callRecord.starttime, callRecord.isVoipVideo() ? 10 : 6) + showName;
				
				//update basechat
				BaseChat chat4Voip = BaseChatCache.getBasechatByLocalType((short) 15);
				
				BaseChatDB baseChatDB = new BaseChatDB();
				
				chat4Voip.subject = singleChat.getShowContent();
				
				// Unread grows only for state 1. For example, with unReadNum 3 and state 1 it
				// becomes 4; with any other state it stays 3.
				chat4Voip.unReadNum = callRecord.state == 1L ? chat4Voip.unReadNum + 1 : chat4Voip.unReadNum;
				
				if(callRecord.isout)
					chat4Voip.lastPersonInfo = GlobalData.currentAccount.person.personId;
				else
					chat4Voip.lastPersonInfo = Long.parseLong(callRecord.telno);
				
				baseChatDB.updateBaseChatById(chat4Voip);
				
				chatDb.setTransactionSuccessful();
				
				List<SingleChat> singleChatList = new ArrayList<SingleChat>();
				singleChatList.add(singleChat);
		
				VoipSingleChatCache.getInstance().updateVoipSingleChat(chat4Voip, singleChat);
				
				BaseChatCache.notifySingleChat(chat4Voip,singleChatList, false, false);
				 
			} catch (Exception e) {
		
				e.printStackTrace();
			}finally{
				chatDb.endTransaction();
			}
		}
		else{
			
			long revTime = callRecord.starttime;
			
			BaseChatMessage chatMessage =  BaseChatMessageFactory.getInstance().createVoipVideoSingleBaseChatMessage(1,
					callCreateId,revTime,
					VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext,callRecord,true));
			
			chatMessage.setSendPersonId(callRecord.isout ? GlobalData.currentAccount.person.personId : callCreateId);
			
			chatMessage.setCallRecord(callRecord);
			
			ChatMessageManager messageManager = new ChatMessageManager();
			
			chatMessage.setRevSid(revSid);
			
			chatMessage.setSendTime(logTime);
			
			// The saved message is unread only for state 1, which matches the unread count rule
			// above.
			chatMessage.setRead(callRecord.state == 1L ? false : true);
			
			messageManager.saveMessage(chatMessage, callRecord.isout);
		}
	}
	
	/**
	 * Saves an incoming call record as a chat message with the caller's read and offline flags. It
	 * optionally rings through VoipManager.
	 */
	public void recordVoipForDisturb(boolean isAudio,boolean isOff,boolean needRing,long callCreateId,long revSid,long logTime,boolean isRead){
		logger.debug("recordVoipForDisturb():"+isRead);
		// The current id is saved so it can be restored at the end, after the insert below.
		long curVoipId =  VoipModel.getInstance().getCurId();
		
		BaseChat baseChat = BaseChatCache.getBaseChatByCreateId(callCreateId, (short) 1);
		
		Person person = PersonCache.getPersonById(callCreateId);
		
		if(person == null){
			
			// An unknown caller gets an empty placeholder person. The check further down queries
			// the cache again rather than reusing this null.
			PersonCache.insertEmptyNewPersonById(callCreateId, 0L, "");
		}
		
		// If the people are not ready,set the request of the contact. 
		if(person != null && person.deptId == -1){
			
			ContactSingleManager contactSingleManager = new ContactSingleManager();
			try {
				contactSingleManager.sendRequest(callCreateId);
			} catch (IOException e) {
				// A failed contact request is only printed, and recording continues.
				e.printStackTrace();
			}	
		}
		
		if(baseChat == null){
			baseChat = new BaseChatDB().findBaseChatBySingleCreateId(callCreateId);
			
			if(baseChat == null){
				
				if(PersonCache.getPersonById(callCreateId) == null){
					
					AndroidUtil.showShortToast(GlobalData.globalContext, R.string.chat_person_is_not_exist);
					
					logger.info("recordVoipForDisturb():联系人不存在...");
					
					return;
				}
				
				baseChat = new BaseChat();
				baseChat.createId = callCreateId;
				baseChat.type = 1;
			}
		}
		
		CallRecord callRecord = new CallRecord();
		
		callRecord.isout = false;
		callRecord.isanswer = false;
		callRecord.type = isAudio ? 0L : 1L;
		callRecord.state = 1L;
		callRecord.telno = String.valueOf(callCreateId);
		
		callRecord.baseChatId = baseChat.id;
		
		callRecord.chatId = baseChat.chatId;
		
		// The state and read flags here do not derive from state 1. The message's read flag comes
		// from isRead instead.
		VoipModel.getInstance().insertCallRecord(callRecord);
		
		long revTime = callRecord.starttime;
		
		BaseChatMessage chatMessage =  BaseChatMessageFactory.getInstance().createVoipVideoSingleBaseChatMessage(1,
				callCreateId,revTime,
				VoipModel.getInstance().getCallRecordStateStrById(GlobalData.globalContext,callRecord,true));
		
		chatMessage.setSendPersonId(callRecord.isout ? GlobalData.currentAccount.person.personId : callCreateId);
		
		chatMessage.setCallRecord(callRecord);
		
		ChatMessageManager messageManager = new ChatMessageManager();
		
		chatMessage.setRevSid(revSid);
		
		chatMessage.setSendTime(logTime);
		
		chatMessage.setRead(isRead);
		
		// The offline flag is also passed to notifyRing below.
		chatMessage.setOffline(isOff);
		
		messageManager.saveMessage(chatMessage, callRecord.isout);
		
		// Restores the id read at the start, so the insert above does not leave this record as
		// VoipModel's current one.
		VoipModel.getInstance().setCurId(curVoipId);
		
		if (null != baseChat) {
			// Rings only when the caller asks for it.
			if(needRing){
				VoipManager.getInstance().notifyRing(isOff, baseChat);
			}
		}
	}
}
