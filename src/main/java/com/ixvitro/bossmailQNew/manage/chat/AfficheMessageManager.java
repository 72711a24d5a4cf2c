/*
 * Turns announcements into conversation entries. execute hands the raw packet to
 * AfficheHandlerManager, and the inherited sendRequest and executeLogic return null. The list form
 * of saveAfficheMessage builds a BaseChatMessage of type 18 for each Affiche and works out its
 * read flag. It then stores the message through the three-argument saveAfficheMessage, which
 * updates the BaseChat and chat-manager caches and fires notices. Finally it calls
 * ringAfterSaveMessage from MessageManager.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AfficheMessageManager extends MessageManager{
	
	public AfficheMessageManager() {
		
	}

	/**
	 * An announcement list packet (32008): the handler's select parses it, stores what is new and
	 * saves it here through saveAfficheMessage.
	 */
	public void execute(byte[] data, boolean isOffline) throws ConvertDataException {
		new AfficheHandlerManager().executeAfficheSelect(data);
	}

	@Override
	public BaseChat sendRequest(SendPacket sp) throws IOException {
		return null;
	}

	@Override
	public BaseChat executeLogic(DataParser dp, boolean isOffline, long sendSid, long sendTime, long recvSid, boolean isServerAck) {
		return null;
	}
	
	public void saveAfficheMessage(List<Affiche> afflist){

		for(Affiche affiche : afflist){
			// Requires GlobalData.currentAccount and its person to be set; an announcement sent by
			// the current account counts as its own.
			boolean selfSend = affiche.sender == GlobalData.currentAccount.person.personId;
			// Read if the server flags it read (isRead == 1) or it is self-sent. For example,
			// isRead 0 with the current account as sender still yields true.
			boolean isRead =  affiche.isRead == 1 || selfSend;
						
			BaseChatMessage baseChatMsg = new BaseChatMessage(18, (int)affiche.sender, "", 0, affiche.title,
					new ArrayList<FileTranslation>(), affiche.logtime, false, 0, 0, affiche.title, 0, 0);
			
			baseChatMsg.setRead(isRead);
			baseChatMsg.setPCSend(false);
			// While IS_FRESH_AFFICHE_DATA is set, the message counts as offline, so the save
			// updates caches without calling notifyAffiche or iMainNotice.
			baseChatMsg.setOffline(GlobalData.IS_FRESH_AFFICHE_DATA);
			
			BaseChat baseChat = saveAfficheMessage(baseChatMsg, affiche, selfSend);
			ringAfterSaveMessage(baseChatMsg, baseChat, selfSend, isRead, GlobalData.IS_FRESH_AFFICHE_DATA, false);
		}
	}

	/**
	 * Returns null; announcements are saved only through saveAfficheMessage.
	 */
	public BaseChat saveMessage(BaseChatMessage baseChatMsg, boolean isSendToMyself) {
		return null;
	}
	
	public BaseChat saveAfficheMessage(BaseChatMessage baseChatMsg, Affiche affiche, boolean isSendToMyself) {
	
		short type = (short)baseChatMsg.getMsgType();
		String partner = baseChatMsg.getRecvIds();
		
		BaseChat baseChat = new BaseChat();
		baseChat.type = type;
		baseChat.lastUpdateTime = baseChatMsg.getSendTime();
		baseChat.logTime = baseChatMsg.getSendTime();
		// One unread only for an unread announcement from someone else; anything else gives 0.
		baseChat.unReadNum = ((!isSendToMyself && !baseChatMsg.isRead()) ? 1 : 0);
		baseChat.chatId = baseChatMsg.getChatId();
		baseChat.partner = partner;
		baseChat.currentPartner = partner;
		baseChat.createId = baseChatMsg.getSendPersonId();
		baseChat.subject = baseChatMsg.getContent();	
				
		// An unknown sender gets a placeholder Person; a known sender whose deptId is -1 triggers
		// a detail request. An IOException from that request is printed and the save carries on.
		if (PersonCache.getPersonById(baseChat.createId) == null) {
			// 没有找到，插入一条Person记录
			PersonCache.insertEmptyNewPersonById(baseChat.createId, 0, "");
			
		} else if (PersonCache.getPersonById(baseChat.createId).deptId == -1) {
			// 已经存在该联系人，但是未下载详细信息
			ContactSingleManager contactSingleManager = new ContactSingleManager();
			try {
				contactSingleManager.sendRequest(baseChat.createId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(isSendToMyself){
			baseChat.unReadNum = 0;
		}
		
		// The cached BaseChat returned here is what notifyAffiche receives and what the caller
		// gets, while the chat-manager item is built from the local baseChat.
		BaseChat retBaseChat = BaseChatCache.updateSingleBaseChat(baseChat);
		ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
		ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
		// Offline or bulk loads update the caches silently, without an announcement callback.
		if(!baseChatMsg.isOffline()){
			BaseChatCache.notifyAffiche(retBaseChat, affiche, isSendToMyself, baseChatMsg.isRead());
		}
		
		// The main notice is raised only for live announcements from other people.
		if (BaseChatCache.iMainNotice != null && !isSendToMyself && !baseChatMsg.isOffline()) {
			BaseChatCache.iMainNotice.update(true);
		}
		return retBaseChat;
	}
}
