package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.iupdate.IMainNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.INewMailNotice;
import com.ixvitro.bossmailQNew.data.ChatReadStateData;
import com.ixvitro.bossmailQNew.data.ReadStateItemData;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.database.ChatBgDB;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.database.InformationDB;
import com.ixvitro.bossmailQNew.database.OAMessageDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Process-wide cache of the conversations (BaseChat) shown in the conversation list. baseChatList
 * holds the visible chats (state 0) and is the lock for reads and writes. The single-type chats
 * (local types 11 to 18: broadcast, system, check, mail, VoIP, team, OA and announcement
 * summaries) are kept apart by type, whatever their state, and are the same objects the list
 * holds while they are visible. Screens register IMsgNotice listeners to be told of changes.
 */
public class BaseChatCache {

	private static final Logger logger = Logger.getLogger("");

	/** Visible conversations */
	private static List<BaseChat> baseChatList = new ArrayList<BaseChat>();
	/** Single-type chats by local type */
	private static Map<Short, BaseChat> singleTypeChats = new HashMap<Short, BaseChat>();
	/** Registered message listeners */
	private static List<IMsgNotice> msgNoticeList = new ArrayList<IMsgNotice>();

	/** Main screen unread-count listener */
	public static IMainNotice iMainNotice = null;
	/** Forwards to every registered listener while at least one is registered, null otherwise */
	public static IMsgNotice iMsgNotice = null;
	/** New-mail listener */
	public static INewMailNotice iNewMailNotice = null;

	/**
	 * Loads the conversations of the current account
	 */
	public static void initData() {
		logger.info("BaseChatCache initData");
		BaseChatDB baseChatDB = new BaseChatDB();
		loadSingleTypeChats(baseChatDB);
		// The single-type rows of this list are replaced by the objects loaded above.
		List<BaseChat> latest = baseChatDB.getLastestBaseChat();
		synchronized (baseChatList) {
			baseChatList.clear();
			for (BaseChat baseChat : latest) {
				if (baseChat != null) {
					baseChatList.add(baseChat);
				}
			}
		}
	}

	private static void loadSingleTypeChats(BaseChatDB baseChatDB) {
		List<BaseChat> singles = baseChatDB.getSingleBasechatList();
		synchronized (singleTypeChats) {
			singleTypeChats.clear();
			for (BaseChat baseChat : singles) {
				singleTypeChats.put(baseChat.type, baseChat);
			}
		}
	}

	/**
	 * The visible conversations, newest first. The list is a new one; its chats are the cached objects.
	 */
	public static List<BaseChat> getLatestBaseChatList() {
		List<BaseChat> list;
		synchronized (baseChatList) {
			list = new ArrayList<BaseChat>(baseChatList);
		}
		Collections.sort(list, new Comparator<BaseChat>() {
			@Override
			public int compare(BaseChat lhs, BaseChat rhs) {
				if (lhs.lastUpdateTime == rhs.lastUpdateTime) {
					return 0;
				}
				return lhs.lastUpdateTime > rhs.lastUpdateTime ? -1 : 1;
			}
		});
		return list;
	}

	/**
	 * Adds the chat to the visible list unless it is already there
	 */
	public static void addToCacheBaseChat(BaseChat baseChat) {
		synchronized (baseChatList) {
			if (!baseChatList.contains(baseChat)) {
				baseChatList.add(0, baseChat);
			}
		}
	}

	/**
	 * Single-type chat by local type (11 broadcast, 12 system, 13 check, 14 mail, 15 VoIP, 16 team, 17 OA, 18 announcement)
	 */
	public static BaseChat getBasechatByLocalType(short type) {
		synchronized (singleTypeChats) {
			if (singleTypeChats.isEmpty()) {
				loadSingleTypeChats(new BaseChatDB());
			}
			BaseChat baseChat = singleTypeChats.get(type);
			if (baseChat == null) {
				// The 30-day clean deletes these rows: the chat is made again as the database's creation makes it.
				baseChat = new BaseChatDB().insertSingleTypeBaseChat(type);
				singleTypeChats.put(type, baseChat);
			}
			return baseChat;
		}
	}

	/**
	 * Single-type chat by server type: broadcast (3) maps to 11, system (4) to 12, other types are the same
	 */
	public static BaseChat getBasechatByServerType(short type) {
		return getBasechatByLocalType(toLocalType(type));
	}

	private static short toLocalType(short serverType) {
		if (serverType == 3) {
			return 11;
		} else if (serverType == 4) {
			return 12;
		}
		return serverType;
	}

	public static BaseChat getBaseChatById(long id) {
		synchronized (baseChatList) {
			for (BaseChat baseChat : baseChatList) {
				if (baseChat.id == id) {
					return baseChat;
				}
			}
		}
		synchronized (singleTypeChats) {
			for (BaseChat baseChat : singleTypeChats.values()) {
				if (baseChat.id == id) {
					return baseChat;
				}
			}
		}
		// A person's chat holding only calls is stored hidden (state 2), not cached: it is read from the database.
		BaseChat hidden = new BaseChatDB().findBaseChatById(id);
		return hidden != null && hidden.state == BaseChat.STATE_NOT_SHOW ? hidden : null;
	}

	/**
	 * Cached chat by creator and type, or null
	 */
	public static BaseChat getBaseChatByCreateId(long createId, short type) {
		if (type > 10) {
			return getBasechatByLocalType(type);
		}
		synchronized (baseChatList) {
			for (BaseChat baseChat : baseChatList) {
				if (baseChat.type == type && baseChat.createId == createId) {
					return baseChat;
				}
			}
		}
		return null;
	}

	/**
	 * Falls back to the database, then to a new chat holding only createId and type
	 */
	public static BaseChat getUnNullBaseChatByCreateId(long createId, short type) {
		BaseChat baseChat = getBaseChatByCreateId(createId, type);
		if (baseChat == null) {
			baseChat = new BaseChatDB().findBaseChatByCreateId(createId, type);
		}
		if (baseChat == null) {
			baseChat = new BaseChat();
			baseChat.createId = createId;
			baseChat.type = type;
		}
		return baseChat;
	}

	/**
	 * Multi chat, identified by creator and chatId
	 */
	public static BaseChat getMultiBaseChat(long createId, long chatId) {
		synchronized (baseChatList) {
			for (BaseChat baseChat : baseChatList) {
				if (baseChat.type == 2 && baseChat.createId == createId && baseChat.chatId == chatId) {
					return baseChat;
				}
			}
		}
		return null;
	}

	/**
	 * Group chat of the group
	 */
	public static BaseChat getGroupBaseChat(long groupId) {
		return getBaseChatByCreateId(groupId, (short) 5);
	}

	/**
	 * Merges a received or sent message into the cached chat and returns the cached chat. The database row was already updated when the message was saved.
	 */
	public static BaseChat updateBaseChatList(BaseChat baseChat, boolean isSendSelf) {
		BaseChat cacheChat = getBaseChatById(baseChat.id);
		if (cacheChat == null || cacheChat == baseChat) {
			baseChat.state = BaseChat.STATE_NORMAL;
			addToCacheBaseChat(baseChat);
			return baseChat;
		}
		// The same merge the database applied to the stored row.
		if (baseChat.lastUpdateTime >= cacheChat.lastUpdateTime) {
			cacheChat.subject = baseChat.subject;
			cacheChat.lastUpdateTime = baseChat.lastUpdateTime;
			cacheChat.lastPersonInfo = baseChat.lastPersonInfo;
			cacheChat.currentPartner = baseChat.currentPartner;
		}
		if (isSendSelf) {
			cacheChat.unReadNum = 0;
			cacheChat.clearUnreadAtmsg();
		} else {
			cacheChat.unReadNum += baseChat.unReadNum;
			if (baseChat.getFirstUnreadAtMsg() != null) {
				cacheChat.addUnreadAtMsg(baseChat.getFirstUnreadAtMsg());
				cacheChat.addUnreadAtMsg(baseChat.getNewUnreadAtMsg());
			}
		}
		cacheChat.state = BaseChat.STATE_NORMAL;
		addToCacheBaseChat(cacheChat);
		return cacheChat;
	}

	/**
	 * Updates and saves the single-type chat (broadcast, system, mail, VoIP, announcement, ...) and returns it
	 */
	public static BaseChat updateSingleBaseChat(BaseChat baseChat) {
		BaseChat singleChat = getBasechatByServerType(baseChat.type);
		if (singleChat == null) {
			return baseChat;
		}
		singleChat.updateSelfSingleType(baseChat);
		new BaseChatDB().updateBaseChatById(singleChat);
		addToCacheBaseChat(singleChat);
		return singleChat;
	}

	/**
	 * Updates the check chat (local type 13)
	 * @param isFill true for messages filled in by a sync; no listener is told
	 */
	public static void updateCheckBaseChat(long personId, String title, long updateTime, boolean replied,
			boolean isFill) {
		BaseChat checkChat = getBasechatByLocalType((short) 13);
		if (checkChat == null) {
			return;
		}
		checkChat.updateSelfCheckType(personId, title, updateTime, replied);
		new BaseChatDB().updateBaseChatById(checkChat);
		addToCacheBaseChat(checkChat);
		if (!isFill) {
			for (IMsgNotice notice : getMsgNotices()) {
				notice.noticeCheckChat(checkChat);
			}
		}
	}

	/**
	 * Removes the chat from the visible list and clears its unread count
	 */
	public static void deleteBaseChat(long id) {
		BaseChat baseChat = getBaseChatById(id);
		if (baseChat == null) {
			return;
		}
		synchronized (baseChatList) {
			baseChatList.remove(baseChat);
		}
		baseChat.state = BaseChat.STATE_DELETE;
		baseChat.unReadNum = 0;
		baseChat.clearUnreadAtmsg();
	}

	/**
	 * Removes the chat whose call records were deleted from the visible list
	 */
	public static void deleteVoipBaseChat(long id) {
		deleteBaseChat(id);
	}

	/**
	 * Removes every chat of a server type (3 broadcast, 4 system) and clears its single-type chat
	 */
	public static void deleteBaseChatByType(short type) {
		synchronized (baseChatList) {
			Iterator<BaseChat> iterator = baseChatList.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().type == type) {
					iterator.remove();
				}
			}
		}
		BaseChat singleChat = getBasechatByServerType(type);
		if (singleChat != null && singleChat.type != type) {
			deleteBaseChat(singleChat.id);
			singleChat.subject = "";
			new BaseChatDB().updateBaseChatById(singleChat);
		}
	}

	/**
	 * Deletes all messages of the chat
	 */
	public static void deleteSingleChat(long basechatId) {
		new SingleChatDb().deleteSingleChatByBaseChatId(basechatId);
		SinglePicChatCache.clearCache();
		BaseChat baseChat = getBaseChatById(basechatId);
		if (baseChat != null) {
			baseChat.subject = "";
			baseChat.unReadNum = 0;
			baseChat.clearUnreadAtmsg();
		}
	}

	/**
	 * Removes chats last updated more than thirty days ago
	 */
	public static void deleteThirtyDaysBefore() {
		long time = DateUtil.getThirtyDaysBefore();
		synchronized (baseChatList) {
			Iterator<BaseChat> iterator = baseChatList.iterator();
			while (iterator.hasNext()) {
				BaseChat baseChat = iterator.next();
				if (baseChat.lastUpdateTime < time) {
					iterator.remove();
				}
			}
		}
		// The database deletes the single-type rows this old too.
		synchronized (singleTypeChats) {
			Iterator<BaseChat> iterator = singleTypeChats.values().iterator();
			while (iterator.hasNext()) {
				if (iterator.next().lastUpdateTime < time) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Empties the cache; single-type chats are marked deleted
	 */
	public static void clear() {
		synchronized (baseChatList) {
			baseChatList.clear();
		}
		synchronized (singleTypeChats) {
			for (BaseChat baseChat : singleTypeChats.values()) {
				baseChat.state = BaseChat.STATE_DELETE;
				baseChat.unReadNum = 0;
				baseChat.subject = "";
				baseChat.lastUpdateTime = 0;
				baseChat.clearUnreadAtmsg();
			}
		}
	}

	/**
	 * Sets the chat subject
	 */
	public static void reSetSubject(long id, String subject) {
		BaseChat baseChat = getBaseChatById(id);
		if (baseChat != null) {
			baseChat.subject = subject;
		}
		new BaseChatDB().setSubject(id, subject);
	}

	/**
	 * Clears the unread count of the chat
	 */
	public static void reSetUnreadnum(long id) {
		BaseChat baseChat = getBaseChatById(id);
		if (baseChat != null) {
			baseChat.unReadNum = 0;
		}
		new BaseChatDB().resetUnreadnum(id);
	}

	/**
	 * Whether the chat has no unread messages; a chat not cached is read from the database
	 */
	public static boolean isUnreadnumZero(long id) {
		BaseChat baseChat = getBaseChatById(id);
		if (baseChat == null) {
			baseChat = new BaseChatDB().findBaseChatById(id);
		}
		return baseChat == null || baseChat.unReadNum == 0;
	}

	/**
	 * Total unread count of the visible chats
	 */
	public static int getAllUnreadCount() {
		int count = 0;
		synchronized (baseChatList) {
			for (BaseChat baseChat : baseChatList) {
				count += baseChat.unReadNum;
			}
		}
		return count;
	}

	/**
	 * Recounts the unread announcements into the announcement chat (local type 18)
	 */
	public static void reSetAfficheUnreadnum() {
		BaseChat afficheChat = getBasechatByLocalType((short) 18);
		if (afficheChat == null) {
			return;
		}
		afficheChat.unReadNum = new AfficheDB().getAfficheUnreadNum(0);
		new BaseChatDB().updateUnreadnum(afficheChat.id, afficheChat.unReadNum);
	}

	public static boolean isCheckUnreadnumZero() {
		BaseChat checkChat = getBasechatByLocalType((short) 13);
		return checkChat == null || checkChat.unReadNum == 0;
	}

	/**
	 * Marks every check message read
	 */
	public static void reSetCheckUnreadnum() {
		new InformationDB().setAllRead();
		BaseChat checkChat = getBasechatByLocalType((short) 13);
		if (checkChat == null) {
			return;
		}
		checkChat.unReadNum = 0;
		new BaseChatDB().updateUnreadnum(checkChat.id, 0);
	}

	/** Largest rev_sid of messages from others in the chat */
	public static Long getMaxRevSidById(long id) {
		return new SingleChatDb().getMaxRevSidById(id);
	}

	/** rev_sid of the broadcast chat */
	public static Long getBroadSidById(long id) {
		return new BroadCastDB().getRevSidById(id);
	}

	/** rev_sid of the system chat */
	public static Long getSystemSidById(long id) {
		SystemChat systemChat = new SysChatDB().getSysChatByBaseChatId(id);
		return systemChat == null ? 0L : systemChat.rev_sid;
	}

	/**
	 * Applies read states from other devices and recounts the unread counts
	 */
	public static void SetUnreadnum(List<ChatReadStateData> states) {
		BaseChatDB baseChatDB = new BaseChatDB();
		for (ChatReadStateData state : states) {
			switch (state.type) {
			case ChatReadStateManager.TYPE_SINGLE_CHAT:
				for (ReadStateItemData item : state.rev_sids) {
					setReadToSid(getBaseChatByCreateId(item.createId, (short) 1), item.sid, baseChatDB);
				}
				break;
			case ChatReadStateManager.TYPE_BQDATALINK_PC:
			case ChatReadStateManager.TYPE_BQDATALINK_FILE_PC:
				for (ReadStateItemData item : state.rev_sids) {
					setReadToSid(getBaseChatByType((short) 6), item.sid, baseChatDB);
				}
				break;
			case ChatReadStateManager.TYPE_MULI_CHAT:
				for (ReadStateItemData item : state.rev_sids) {
					setReadToSid(getMultiBaseChat(item.createId, item.chatId), item.sid, baseChatDB);
				}
				break;
			case ChatReadStateManager.TYPE_GROUP_CHAT:
				for (ReadStateItemData item : state.rev_sids) {
					setReadToSid(getBaseChatByCreateId(item.createId, (short) 5), item.sid, baseChatDB);
				}
				break;
			case ChatReadStateManager.TYPE_BROAD_CHAT:
				baseChatDB.resetUnreadnum(new BroadCastDB().getBaseChatIdsByRevSids(state.rev_sids));
				setSingleUnreadnum((short) 11, baseChatDB.getSingleTypeBasechatCount(3, 100), baseChatDB);
				break;
			case ChatReadStateManager.TYPE_SYSTEM_CHAT:
				baseChatDB.resetUnreadnum(getSysBaseChatIdsByRevSids(state.rev_sids));
				setSingleUnreadnum((short) 12, baseChatDB.getSingleTypeBasechatCount(4, 100), baseChatDB);
				break;
			case ChatReadStateManager.TYPE_OA_CHAT:
				OAMessageDB oaMessageDB = new OAMessageDB();
				oaMessageDB.setIsReadByRecSids(state.rev_sids);
				setSingleUnreadnum((short) 17, oaMessageDB.getUnReadNum(), baseChatDB);
				break;
			case ChatReadStateManager.TYPE_CHECK_CHAT:
			case ChatReadStateManager.TYPE_GROUP_CHECK:
				InformationDB informationDB = new InformationDB();
				if (state.rev_sid > 0) {
					informationDB.setReadBySid(state.rev_sid);
				}
				informationDB.setReadBySids(state.check_rev_sids);
				setSingleUnreadnum((short) 13, informationDB.getUnReadCount(), baseChatDB);
				break;
			case ChatReadStateManager.TYPE_VOIP_CHAT:
			case ChatReadStateManager.TYPE_MULI_VOIP_CHAT:
				CallRecordDB callRecordDB = new CallRecordDB();
				if (state.rev_sid > 0) {
					callRecordDB.setIsReadByMaxREV_SID(state.rev_sid);
				}
				callRecordDB.setIsReadByRev_Sids(state.rev_sids);
				setSingleUnreadnum((short) 15, callRecordDB.getUnReadNum(), baseChatDB);
				break;
			default:
				break;
			}
		}
		if (iMainNotice != null) {
			iMainNotice.update(false);
		}
	}

	/**
	 * Read up to sid: the unread count is the number of later messages from others
	 */
	private static void setReadToSid(BaseChat baseChat, long sid, BaseChatDB baseChatDB) {
		if (baseChat == null) {
			return;
		}
		baseChat.unReadNum = new SingleChatDb().getUnReadCountByRevSidAndId(baseChat.id, sid);
		baseChat.checkUnreadAtMsgByScRecvsid(sid);
		baseChatDB.updateUnreadnum(baseChat.id, baseChat.unReadNum);
	}

	private static void setSingleUnreadnum(short localType, int unreadNum, BaseChatDB baseChatDB) {
		BaseChat singleChat = getBasechatByLocalType(localType);
		if (singleChat == null) {
			return;
		}
		singleChat.unReadNum = unreadNum;
		baseChatDB.updateUnreadnum(singleChat.id, unreadNum);
	}

	private static BaseChat getBaseChatByType(short type) {
		synchronized (baseChatList) {
			for (BaseChat baseChat : baseChatList) {
				if (baseChat.type == type) {
					return baseChat;
				}
			}
		}
		return null;
	}

	private static List<Long> getSysBaseChatIdsByRevSids(List<ReadStateItemData> items) {
		List<Long> ids = new ArrayList<Long>();
		SysChatDB sysChatDB = new SysChatDB();
		List<SystemChat> sysChats = sysChatDB.findSysChat(0, sysChatDB.getSysChatNum());
		for (ReadStateItemData item : items) {
			for (SystemChat sysChat : sysChats) {
				if (sysChat.rev_sid == item.sid) {
					ids.add(sysChat.baseChatId);
					break;
				}
			}
		}
		return ids;
	}

	/**
	 * Sets a chat background: single and group chats by creator, custom-group chats by group, others by creator and chatId
	 */
	public static void setBaceChatBgById(String chatBg, long createId, long chatId, short type) {
		ChatBgDB chatBgDB = new ChatBgDB();
		if (type == 1 || type == 5) {
			chatBgDB.setSingleChatBgById(chatBg, createId, type);
		} else {
			CustomGroup customGroup = new CustomGroupDB().findCustomSidByChatId(chatId);
			if (customGroup == null) {
				chatBgDB.setMuliChatBgById(chatBg, createId, chatId, type);
			} else {
				chatBgDB.setCustomChatBgById(chatBg, customGroup.sId, type);
			}
		}
	}

	/**
	 * Sets the background of every chat
	 * @param isSetSelf true also saves it as the default background
	 */
	public static void setAllBaceChatBg(String chatBg, boolean isSetSelf) {
		new ChatBgDB().setAllChatBg(chatBg);
		if (isSetSelf) {
			SystemSetting.getInstance().setChatBgPath(chatBg);
		}
	}

	/******************************************************************listener***********************************************************/

	public static void registerMsgNotice(IMsgNotice notice) {
		synchronized (msgNoticeList) {
			if (!msgNoticeList.contains(notice)) {
				msgNoticeList.add(notice);
			}
			iMsgNotice = msgNoticeDispatcher;
		}
	}

	public static void removeMsgNotice(IMsgNotice notice) {
		synchronized (msgNoticeList) {
			msgNoticeList.remove(notice);
			if (msgNoticeList.isEmpty()) {
				iMsgNotice = null;
			}
		}
	}

	private static List<IMsgNotice> getMsgNotices() {
		synchronized (msgNoticeList) {
			return new ArrayList<IMsgNotice>(msgNoticeList);
		}
	}

	public static void notifySingleChat(BaseChat baseChat, List<SingleChat> singleChats, boolean isSendSelf,
			boolean isRead) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeSingleChat(baseChat, singleChats, isSendSelf, isRead);
		}
	}

	public static void notifyMsgSendState(BaseChat baseChat, SingleChat singleChat, boolean isflush) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeMsgSendState(baseChat, singleChat, isflush);
		}
	}

	public static void notifySysChat(BaseChat baseChat, SystemChat systemChat, boolean isRead) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeSysChat(baseChat, systemChat, isRead);
		}
	}

	public static void notifyBroadcast(BaseChat baseChat, BroadCast broadCast, boolean isSendSelf, boolean isRead) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeBroadcast(baseChat, broadCast, isSendSelf, isRead);
		}
	}

	public static void notifyAffiche(BaseChat baseChat, Affiche affiche, boolean isSendSelf, boolean isRead) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeAffiche(baseChat, affiche, isSendSelf, isRead);
		}
	}

	public static void notifyOAMsg(BaseChat baseChat, OAMessage oaMessage, boolean isRead) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeOAMsg(baseChat, oaMessage, isRead);
		}
	}

	public static void notifySelfQuitBaseChat(BaseChat baseChat, boolean fromSelf) {
		for (IMsgNotice notice : getMsgNotices()) {
			notice.noticeSelfQuitBaseChat(baseChat, fromSelf);
		}
	}

	/** iMsgNotice: forwards to every registered listener */
	private static final IMsgNotice msgNoticeDispatcher = new IMsgNotice() {
		@Override
		public void noticeSingleChat(BaseChat operChat, List<SingleChat> singleChatList, boolean isdispose,
				boolean isPlayVoice) {
			notifySingleChat(operChat, singleChatList, isdispose, isPlayVoice);
		}

		@Override
		public void noticeMsgSendState(BaseChat basechat, SingleChat singleChat, boolean isflush) {
			notifyMsgSendState(basechat, singleChat, isflush);
		}

		@Override
		public void noticeSysChat(BaseChat operChat, SystemChat systemchat, boolean showNotice) {
			notifySysChat(operChat, systemchat, showNotice);
		}

		@Override
		public void noticeAffiche(BaseChat operChat, Affiche affiche, boolean is_asy, boolean _onDispose) {
			notifyAffiche(operChat, affiche, is_asy, _onDispose);
		}

		@Override
		public void noticeBroadcast(BaseChat operChat, BroadCast castChat, boolean is_asy, boolean _onDispose) {
			notifyBroadcast(operChat, castChat, is_asy, _onDispose);
		}

		@Override
		public void noticeSelfQuitBaseChat(BaseChat basechat, boolean showNotice) {
			notifySelfQuitBaseChat(basechat, showNotice);
		}

		@Override
		public void noticeOAMsg(BaseChat operChat, OAMessage oammsg, boolean isdispose) {
			notifyOAMsg(operChat, oammsg, isdispose);
		}

		@Override
		public void noticeCheckChat(BaseChat operChat) {
			for (IMsgNotice notice : getMsgNotices()) {
				notice.noticeCheckChat(operChat);
			}
		}

		@Override
		public void noticeVoipChatUpdate(BaseChat basechat, SingleChat singlechat) {
			for (IMsgNotice notice : getMsgNotices()) {
				notice.noticeVoipChatUpdate(basechat, singlechat);
			}
		}
	};
}
