/*
 * Adapts the shared chat model to a one-to-one conversation. loadData resolves the chat partner
 * from baseChat.createId, and that Person then drives the title, the member checks and most
 * message builders. The builders hand the partner's personId to BaseChatMessageFactory; the
 * file-send builder builds its BaseChatMessage directly from baseChat.createId instead. Incoming
 * messages arrive through noticeSingleChat, which posts them to the handler either as content for
 * this open conversation or as a summary of another one. Group callbacks do nothing, and loadData
 * must run before any method that reads person.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FileSeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingleChatModel extends ChatModel{
	/**
	 * Chat partner, assigned only in loadData; it stays null until then.
	 */
	private Person person;
	public SingleChatModel(ChatActivity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public int getModelType() {
		return MODEL_TYPE_SINGLE;
	}

	@Override
	public void loadData() {
		super.loadData();
		// Looked up after the base load from the chat's createId, which identifies the other
		// participant.
		person = PersonCache.getPersonById(baseChat.createId);
	}

	@Override
	public void setTitle(TextView titleText, View controllChatMemberBtn,TextView memberText) {
		titleText.setText(person.name);
		// A single chat has no member list, so the member button is hidden; memberText is left
		// untouched.
		controllChatMemberBtn.setVisibility(View.GONE);
	}

	@Override
	public boolean checkChatMember(boolean isShowToast) {
		// The toast is shown whenever the partner is removed, whatever isShowToast says.
		if(PersonCache.isRemovePerson(person.personId)){
			AndroidUtil.showShortToast_All(activity, R.string.chat_person_is_deleted);
			return false;
		}
		return true;
	}

	/**
	 * Group events leave a single-chat model unchanged.
	 */
	@Override
	public void updateGroup(Group group, boolean isSelf) {}

	@Override
	public void deleteGroup(long groupId) {}

	@Override
	public void addGroup(Group group) {}

	public Person getChatPerson(){
		return person;
	}
	
	@Override
	public void updateVoipSingleChat(BaseChat baseChat, SingleChat singleChat) {
		//单聊，不做处理
	}

	@Override
	public BaseChatMessage getBaseChatMessage(String content) {
		long uid = person.personId;
		// Every single-chat builder here passes 1 as the first factory argument and the partner's
		// personId as the target.
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(
				1,uid,content);
		return bcm;
	}

	@Override
	public BaseChatMessage getRecordBaseChatMessage(long fileid, String localAddress)
			throws IOException {
		long uid = person.personId;
		// The trailing 2 is the only difference from the video (3) and picture (1) builders below.
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(
				1,uid,fileid,localAddress,2);
		return bcm;
	}

	@Override
	public BaseChatMessage getVideoBaseChatMessage(long fileid, String localAddress)
			throws IOException {
		long uid = person.personId;
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(
				1,uid,fileid,localAddress,3);
		return bcm;
	}

	@Override
	public BaseChatMessage getPicBaseChatMessage(long fileid, String localAddress) throws IOException{
		long uid = person.personId;
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(
				1,uid,fileid,localAddress,1);
		return bcm;
	}

	@Override
	public BaseChatMessage getVoipBaseChatMessage(CallRecord voipRecord,String localPath) throws IOException{
		long uid = person.personId;
		// The call's starttime is passed as the record id, and video and audio calls go to
		// separate factory methods.
		long recordId = voipRecord.starttime;
		BaseChatMessage bcm;
		if(voipRecord.isVoipVideo()){
			bcm = BaseChatMessageFactory.getInstance().createVoipVideoSingleBaseChatMessage(1,uid, recordId,localPath);
		}else{
			bcm = BaseChatMessageFactory.getInstance().createVoipSingleBaseChatMessage(1,uid, recordId,localPath);
		}
		return bcm;
	}
	
	@Override
	public void noticeCheckChat(BaseChat baseChat) {}

	@Override
	public boolean containsPerson(long createId) {
		// True for the chat partner (createId) or for the logged-in account's own person.
		return  (createId == this.baseChat.createId || createId == GlobalData.currentAccount.person.personId);
	}

	@Override
	public void noticeSingleChat(BaseChat bc,List<SingleChat> sl,boolean isSelf,boolean isHistoryChat) {
		System.out.println("noticeSingleChat->bc:" + bc);
		System.out.println("noticeSingleChat->singleChats:" + sl);
		super.noticeSingleChat(bc,sl,isSelf,isHistoryChat);
		// The base class has already seen the notice; an empty list or a chat of type 15 stops
		// here.
		if(sl == null || sl.size() < 1 || bc.type == 15){
			return;
		}
		boolean isUpdateContent = false;
		// Matches on chat id, or adopts an unsaved chat: with baseChat.id 0 and createId 42, an
		// incoming bc with id 7, createId 42 and type 1 matches, and baseChat becomes bc so later
		// notices match on id 7.
		if(baseChat.id == bc.id)
			isUpdateContent = true;
		else if(baseChat.id == 0 && baseChat.createId == bc.createId && bc.type == 1)
			isUpdateContent = true;
		if(isUpdateContent){
			// The baseChat swap and the 401 post happen under the chatList lock, so they are
			// serialized with other code that holds that lock.
			synchronized (chatList) {
				if(bc.id != baseChat.id)
					baseChat = bc;
				Message msg = handler.obtainMessage();
				msg.obj = sl;
				msg.what = 401;
				msg.sendToTarget();
			}
		}else if(!isSelf && !isHistoryChat){
			newMsgBaseChat = bc;
			Message msg = handler.obtainMessage();
			// The summary uses only the last SingleChat in the list.
			SingleChat realSc = sl.get(sl.size() - 1);
			Person person = PersonCache.getPersonById(realSc.sender);
			// Sender 0 has no person name, so the bq_data_link resource string is used as the
			// prefix instead.
			if(realSc.sender != 0)
				msg.obj = person.name + ":" + realSc.getShowContent();
			else{
				String dataLinkStr = GlobalData.globalContext.getResources().getString(R.string.bq_data_link);
				msg.obj = dataLinkStr + ":" + realSc.getShowContent();
			}
			msg.what = 402;
			msg.sendToTarget();
		}
	}

	@Override
	public BaseChatMessage getSendFileBaseChatMessage(FileTranslation ft) {
		List<FileTranslation> fileList = new ArrayList<FileTranslation>();
		fileList.add(ft);
		// The sender is the current account's personId cast to int, and the recipient is createId
		// as a string; the timestamp is now plus ChatMessageManager.timeInterver, and the content
		// comes from getRecordContent with fileid and 4.
		return new BaseChatMessage(1,(int) GlobalData.currentAccount.person.personId,
				baseChat.createId + "",1, 
				BaseChatMessage.getRecordContent(ft.fileid,4), 
				fileList, System.currentTimeMillis() + ChatMessageManager.timeInterver,false, 
				(int)baseChat.createId,0,"",0L,0L);
	}

	@Override
	public String getFileRecvIds() {
		// File recipients are the partner's createId written in decimal.
		return baseChat.createId + "";
	}

	@Override
	public boolean sendMessageCheckChatMember(boolean isShowTip) {
		// The global send flags are checked first (tip 0); then the partner's department or person
		// being deleted produces tip 1 with the partner's name. isShowTip is not read.
		if(!GlobalData.isAllowSend || GlobalData.isAllPersonForbid || GlobalData.isAllDeptForbid){
			addTipMessage(0,null);
			return false;
		}
		if(SeperatedInfoCache.isDeletedDept(person.deptId) 
			|| SeperatedInfoCache.isDeletedPerson(person.personId)){
			addTipMessage(1,person.name);
			return false;
		}
		return true;
	}

	@Override
	public boolean sendFileCheckChatMember(boolean isShowTip) {
		// Same two-stage check as for text, but with the file-specific flags and
		// FileSeperatedInfoCache.
		if(!GlobalData.isAllowSendFile || GlobalData.isAllPersonForbidSendFile || GlobalData.isAllDeptForbidSendFile){
			addSendFileTipMessage(0, null);
			return false;
		}
		if(FileSeperatedInfoCache.isDeletedDept(person.deptId) 
			|| FileSeperatedInfoCache.isDeletedPerson(person.personId)){
			addSendFileTipMessage(1, person.name);
			return false;
		}
		return true;
	}

	@Override
	public BaseChatMessage getLocationBaseChatMessage(PositionInfo pi) {
		System.out.println("singlechatmodel getLocationBaseChatMessage()");
		long uid = person.personId;
		// The location message targets the partner's personId, like the other factory builders.
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createSinglePositionChatMessage(
				1,uid,pi);		
		return bcm;
	}
}
