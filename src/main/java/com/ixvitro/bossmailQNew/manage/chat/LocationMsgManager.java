/*
 * Handles location messages in both directions. sendRequest saves an outgoing location locally and
 * queues it for the server when sendsuccess allows. execute decodes an incoming packet and passes
 * the parser to executeLogic, which reads the sender, conversation type, participants and four
 * position strings, builds a BaseChatMessage and passes it to saveMessage and then
 * ringAfterSaveMessage. saveMessage turns the message into a BaseChat plus one SingleChat, stores
 * them in the table chosen by message type, and refreshes the chat caches and list. The inherited
 * sendsuccess field is shared state: it has to be set before saveMessage runs, because
 * initSingleChat copies it into the stored message state.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.PositionChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationMsgManager extends MessageManager {

	@Override
	public BaseChat sendRequest(SendPacket packet) throws IOException {
		// The packet has to be a PositionChatMessage, or this cast throws ClassCastException.
		PositionChatMessage positionChatMessage = (PositionChatMessage) packet;

		//离线模式下sendsuccess为false,在线模式下sendsuccess为true.
		sendsuccess = (GlobalData.IS_ACCOUNT_ONLINE == 0 ? true : false);

		// The message is saved as the user's own before the recipients are filtered, so the stored
		// partner string still holds the unfiltered recipient list.
		BaseChat dc = saveMessage(positionChatMessage.getChatMessage(), true);

		//发送前需要从接收者ID中过滤掉发送者。
		BaseChatMessage positionChatMsg = positionChatMessage.getChatMessage();
		// Type 8 messages keep their recipient list unchanged.
		if (positionChatMessage.getChatMessage().getMsgType() != 8) {
			System.out.println("sendRequest 原接收者" + positionChatMsg.getRecvIds());
			System.out.println("发送者："+positionChatMsg.getSendPersonId());
			positionChatMsg.setRecvIds(StringUtil.deletePersonStr(positionChatMsg.getRecvIds(),positionChatMsg.getSendPersonId()));
			System.out.println("sendRequest 过滤后接收者" + positionChatMsg.getRecvIds());
		}
		if (sendsuccess) {
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(positionChatMessage);
		} else {
			// When the packet is not queued, the outgoing message is flagged unsent, matching the
			// false state already stored through sendsuccess.
			positionChatMessage.getChatMessage().setSendflag(false);
		}
		return dc;
	}

	@Override
	public void execute(byte[] data, boolean isOffLine) throws ConvertDataException {
		System.out.println("地理位置解析 execute()");
		// dp and smp are kept in inherited fields, and smp.fromBytes reads from the same parser
		// that the following fields are read from.
		dp = new DataParser(data);
		smp = new SMessagePacket();
		smp.fromBytes(dp);

		ZzyUtil.printMessage("命令总长度:" + dp.getData().length);

		long rev_sid = dp.parseLongLong();
		// The send time arrives in seconds and is scaled to milliseconds, e.g. 1700 becomes
		// 1700000.
		long send_time = dp.parseLong() * 1000L;

		// Until MessageSyncManager.hasReceived is set, filterRecvSid is lowered to the smallest
		// receive sid seen.
		if (!MessageSyncManager.hasReceived && MessageSyncManager.filterRecvSid > rev_sid) {
			MessageSyncManager.filterRecvSid = rev_sid;
		}

		executeLogic(dp, isOffLine, 0, rev_sid, send_time, false);
	}

	@Override
	public BaseChat executeLogic(DataParser dp, boolean isOffLine, long send_sid, long rev_sid, long send_time,
			boolean updateBaseChat) throws ConvertDataException {

		System.out.println("地理位置解析 executeLogic()");

		// The field order is fixed: sender id, conversation type, then type-specific ids, then
		// four length-prefixed strings. Reading out of order misaligns every later field.
		int personid = (int) dp.parseLong();
		int type = (int) dp.parseLong();

		int createId = 0;
		int chatId = 0;
		String partner = "";

		// 多人会话：创建者、会话Id、成员列表
		if (type == 2) {
			// Type 2 carries a creator id, a chat id, a member count and that many member ids, and
			// the sender is appended last. For example, members 11 and 12 from sender 5 give
			// partner "11,12,5".
			createId = (int) dp.parseLong();
			chatId = (int) dp.parseLong();
			int personCount = (int) dp.parseLong();
			for (int i = 0; i < personCount; i++) {
				if (partner.equals("")) {
					partner = partner + (int) dp.parseLong();
				} else {
					partner = partner + "," + (int) dp.parseLong();
				}
			}
			partner = partner + "," + personid;
		} else {
			// Every other type carries one partner id, kept as a decimal string.
			partner = dp.parseLong() + "";
		}

		PositionInfo positionInfo = new PositionInfo();
		// Each position string is preceded by its length, read as a long and cast to int.
		positionInfo.longitude = dp.parseString((int) dp.parseLong());
		positionInfo.latitude = dp.parseString((int) dp.parseLong());
		positionInfo.zoomsize = dp.parseString((int) dp.parseLong());
		positionInfo.locationStr = dp.parseString((int) dp.parseLong());

		BaseChatMessage chatMessage = new BaseChatMessage(type, personid, partner + "", 1, "",
				null, send_time, false, 0, 0, "", rev_sid, send_sid);
		// updateBaseChat doubles as the read flag: when true, the message adds no unread count and
		// does not ring.
		chatMessage.setRead(updateBaseChat);
		chatMessage.setCreateId(createId);
		chatMessage.setChatId(chatId);
		chatMessage.setPCSend(false);
		chatMessage.setOffline(isOffLine);
		chatMessage.setContent(positionInfo.locationStr);
		chatMessage.setPositionInfo(positionInfo);

		boolean isSelf = false;
		// Messages sent by the logged-in person are saved as own messages and do not ring, because
		// ringAfterSaveMessage is passed isForbidden false.
		if (personid == GlobalData.currentPersonId) {
			isSelf = true;
		}

		BaseChat dc = saveMessage(chatMessage, isSelf);
		ringAfterSaveMessage(chatMessage, dc, isSelf, updateBaseChat, isOffLine, false);
		return dc;
	}

	@Override
	public BaseChat saveMessage(BaseChatMessage chatMessage, boolean isMyMessage) {
		short type 		= (short) chatMessage.getMsgType();

		String subject 	= chatMessage.getContent(); // 主题
		String partner 	= chatMessage.getRecvIds(); // 接收者Id

		BaseChat baseChat = new BaseChat();
		baseChat.type 			= type;
		baseChat.lastUpdateTime = chatMessage.getSendTime();
		baseChat.logTime 		= chatMessage.getSendTime();
		// A message adds one unread only when it is from someone else, not already read and not a
		// tip text.
		baseChat.unReadNum 		= (isMyMessage || chatMessage.isRead() || chatMessage.isTipText() == true) ? 0 : 1;
		baseChat.chatId 		= chatMessage.getChatId();
		baseChat.partner 		= partner;
		baseChat.currentPartner = partner;
		
		// For type 1, createId is the other person: taken from partner when sending and from the
		// sender when receiving. Long.valueOf needs partner to be a single numeric id.
		if (type == 1) {
			if(isMyMessage){
				baseChat.createId = Long.valueOf(partner);
			}else {
				baseChat.createId = chatMessage.getSendPersonId();
			}
		} else if(type == 8  || 
				type == 7 || 
				type == 9){
			baseChat.createId = GlobalData.currentAccount.person.personId;
			// Types 7, 8 and 9 are owned by the current account and stored with base type 6.
			baseChat.type = 6; //类型统一转换成6
		}  else if (type == 2) {
			baseChat.createId  = chatMessage.getCreateId();	
		} else if(type == 5){
			baseChat.createId = Long.valueOf(partner);
		} else {
            baseChat.createId = chatMessage.getSendPersonId();
		}

		// For types other than 4, 7, 8 and 9, the owner must be known locally. An unknown id gets
		// an empty placeholder person, and a cached person with deptId -1 triggers a contact
		// request. A failed request is only printed, and saving continues.
		if (type != 4 && type != 8 && type != 7 && type != 9) {
			if (PersonCache.getPersonById(baseChat.createId) == null) {
				PersonCache.insertEmptyNewPersonById(baseChat.createId , 0L , "");
			} else if (PersonCache.getPersonById(baseChat.createId).deptId == -1) {
				ContactSingleManager lspm = new ContactSingleManager();
				try {
					lspm.sendRequest(baseChat.createId);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		SingleChatDb scDao 	= new SingleChatDb();
		List<SingleChat> singleChatList = new ArrayList<SingleChat>();

		if (type == 1) {
			if (isMyMessage == false) {//别人发的
				baseChat.lastPersonInfo =  chatMessage.getSendPersonId();
			} else {
				baseChat.lastPersonInfo =  Integer.valueOf(partner);//自己发的
			}
		} else if (type == 2) {
			baseChat.lastPersonInfo =  chatMessage.getSendPersonId();
		} else if(type == 5){
			baseChat.lastPersonInfo =  chatMessage.getSendPersonId();
		} else if (type == 8 || type == 7 || type == 9 ){
			baseChat.lastPersonInfo =  GlobalData.currentAccount.person.personId;
		} else {
			System.out.println("保存地理位置，非单人 多人 或群 类型");
		}

		// The stored message always gets chat type 8, whatever the conversation type, and its
		// state comes from the current sendsuccess.
		SingleChat singleChat = initSingleChat((short) 8,
				subject, chatMessage.getSendTime(), isMyMessage, chatMessage.getSendPersonId());
		singleChat.isTipMsg = chatMessage.isTipText();

		singleChat.fileTrans = null;
		singleChat.callRecord = null;
		singleChat.positionInfo = chatMessage.getPositionInfo();
		// These overwrite the zero sids set by initSingleChat.
		singleChat.rev_sid = chatMessage.getRevSid();
		singleChat.send_sid = chatMessage.getSendSid();
		
		
		singleChat.chatType = 8;
		// The subject is taken from the display text only after positionInfo and chatType are set.
		baseChat.subject = singleChat.getShowContent();
		
		if (type == 1) {
			// The insert's returned id is stored on chatMessage as mid; for an unlisted type
			// nothing is inserted and mid is left unchanged.
			chatMessage.setMid(scDao.insertSingleChat(baseChat , singleChat , isMyMessage));
		} else if (type == 2) {
			chatMessage.setMid(scDao.insertMultiChat(baseChat , singleChat , isMyMessage));
		} else if(type == 5){
			chatMessage.setMid(scDao.insertGroupChat(baseChat , singleChat , isMyMessage));
		} else if (type == 8 || type == 7 || type == 9 ){
			chatMessage.setMid(scDao.insertBQDataLinkChat(baseChat , singleChat , isMyMessage)); //存到和平台链接的消息表中。		
		} else {
			System.out.println("发送地理位置，非单人 多人 或群 类型");
		}
		singleChatList.add(singleChat);
		int order = 0;
		order = singleChat.chatType;
		// The cached conversation returned here is what callers receive and what notifySingleChat
		// uses, while the chat list item is built from the new baseChat.
		BaseChat updatedBaseChat = BaseChatCache.updateBaseChatList(baseChat , isMyMessage);
		ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
		ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);

		// 如果是自己同步自己的消息，则不通知最新消息
		if ((isMyMessage && chatMessage.getRevSid() == 0) || singleChatList.size() <= 0|| chatMessage.isOffline() == true) {
		} else {
			// Own messages with receive sid 0 are skipped, and so are messages that arrived
			// offline.
			BaseChatCache.notifySingleChat(updatedBaseChat, singleChatList , isMyMessage , chatMessage.isRead());
		}

		// 检测主界面是否更新标头
		if (!(isMyMessage && chatMessage.getRevSid() == 0)  && (BaseChatCache.iMainNotice != null)
				&& (singleChatList.size() > 0 )&& chatMessage.isOffline() == false) {
			// The main screen header refreshes under the same conditions, and only when a listener
			// is registered.
			BaseChatCache.iMainNotice.update(true);
		}
		return updatedBaseChat;
	}
	
	/**
	 * Sets sids and the base chat id to zero, and sets type 0 for own messages and 1 for others;
	 * callers fill in the remaining fields.
	 */
	private SingleChat initSingleChat(short chatType, String subject, long send_time , boolean isSelfMessage , long sender) {
		SingleChat singleChat = new SingleChat();
		singleChat.rev_sid = 0;
		singleChat.send_sid = 0;
		singleChat.type = (short) (isSelfMessage == true ? 0 : 1);
		singleChat.chatType = chatType;
		singleChat.baseChatId = 0;
		singleChat.content = subject;
		singleChat.logTime = send_time;
		singleChat.state = sendsuccess;//离线发送地理位置存数据库，联网时发送
		singleChat.style = "";		
		singleChat.sender = sender;
		return singleChat;
	}
}
