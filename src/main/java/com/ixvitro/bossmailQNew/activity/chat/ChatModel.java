/*
 * Abstract data model behind a chat screen: it holds the current BaseChat, an in-memory list of
 * SingleChat messages, and the activity's Handler that it posts UI updates to. Every read or write
 * of chatList inside a loop, lookup or bulk replace is done under synchronized(chatList), and a
 * few size checks read it without the lock. registerINotice subscribes the model to the message,
 * attachment, group, person, position and VoIP notifiers, and each callback updates matching list
 * entries before posting a numeric message code to the handler. loadData fills the first page
 * synchronously from SingleChatDb. loadMoreMessage runs on a background thread and either requests
 * a server sync or reads the next local page, which is posted as code 414. Subclasses supply
 * membership checks, title rendering and construction of each kind of outgoing BaseChatMessage.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IFileUpdater;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.INoticeVoipSingleChat;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.activity.position.PositionGet;
import com.ixvitro.bossmailQNew.callback.MessageSyncCallback;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.SinglePicChatCache;
import com.ixvitro.bossmailQNew.data.cache.VoipSingleChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.RecentSidDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面数据模型
 * */
public abstract class ChatModel implements IFileUpdater,
		IMsgNotice, IPersonChange,
		IPersonLoginOut,PositionGet.IPositionGet, IGroupNotice, INoticeVoipSingleChat {
	/**
	 * Page size shared by loadData, both load-more paths and the id lists compared before a server
	 * sync.
	 */
	public static final int LOAD_MORE_COUNT = 20;
	/**
	 * Model kind codes 0 to 4; they use a different numbering from the basechat type codes that
	 * ChatModelFactory switches on.
	 */
	public static final int MODEL_TYPE_SINGLE = 0;
	public static final int MODEL_TYPE_MULI = 1;
	public static final int MODEL_TYPE_GROUP = 2;
	public static final int MODEL_TYPE_BQDATALINE=3;
	public static final int MODEL_TYPE_BQTEAM=4;
	//View传入数据
	protected Handler handler;
	/**
	 * Supplies string resources and the auto-pull state (isAutoPullDataLoading, autoPullLoadData)
	 * that the load-more paths read.
	 */
	protected ChatActivity activity;
	//请求参数(标示)
	protected BaseChat baseChat;
	//有新消息进来的(标示)
	protected BaseChat newMsgBaseChat;
	//当前消息数量
	protected int currentMsgCount;
	//消息数据列表
	protected List<SingleChat> chatList = new ArrayList<SingleChat>();
	
	//返回参数类型
	public abstract boolean checkChatMember(boolean flag);

	public abstract boolean sendMessageCheckChatMember(boolean isShowMsg);

	public abstract boolean sendFileCheckChatMember(boolean isShowMsg);

	public abstract BaseChatMessage getBaseChatMessage(String content);

	public abstract BaseChatMessage getPicBaseChatMessage(long fileSid,
			String filePath) throws IOException;

	public abstract BaseChatMessage getRecordBaseChatMessage(long fileSid,
			String filePath) throws IOException;

	public abstract BaseChatMessage getVideoBaseChatMessage(long fileSid,
			String filePath) throws IOException;

	public abstract BaseChatMessage getLocationBaseChatMessage(
			PositionInfo positionInfo);

	public abstract String getFileRecvIds();

	public abstract boolean containsPerson(long personId);

	public abstract int getModelType();

	public abstract BaseChatMessage getSendFileBaseChatMessage(
			FileTranslation fileTrans);

	public abstract void setTitle(TextView title, View chatLayout,
			TextView nowMsg);

	public abstract BaseChatMessage getVoipBaseChatMessage(CallRecord record,
			String content) throws IOException;
	
	/**
	 * baseChat stays null until setBaseChat is called, and loadData, createChatMessage and most
	 * callbacks dereference it, so it must be set first.
	 */
	public ChatModel(ChatActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	public BaseChat getBaseChat() {
		return baseChat;
	}

	public void setBaseChat(BaseChat baseChat) {
		this.baseChat = baseChat;
	}
	
	/**
	 * Set by the system, broadcast, OA and affiche notices just before they post code 402, so the
	 * handler can read which chat the text came from.
	 */
	public BaseChat getNewMsgBaseChat() {
		return newMsgBaseChat;
	}

	public void setNewMsgBaseChat(BaseChat newMsgBaseChat) {
		this.newMsgBaseChat = newMsgBaseChat;
	}
	
	/**
	 * Builds an outgoing message stamped with the current chat's chatId and the logged-in person
	 * as sender, with state true and an empty style; it is not added to chatList here.
	 */
	public SingleChat createChatMessage() {
		SingleChat singleChat = new SingleChat();
		singleChat.baseChatId = baseChat.chatId;
		singleChat.sender = GlobalData.currentAccount.person.personId;
		singleChat.state = true;
		singleChat.style = "";
		return singleChat;
	}
	
	/**
	 * Linear scan under the list lock; returns the first entry with a matching id, or null when
	 * none is loaded.
	 */
	public SingleChat getSingleChatById(long singleChatId) {
		synchronized (chatList) {
			for (SingleChat singleChat : chatList) {
				if(singleChat.id == singleChatId) {
					return singleChat;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers that iterate it should hold the
	 * chatList lock like the methods here do.
	 */
	public List<SingleChat> getChatList() {
		return chatList;
	}
	
	/**
	 * The add happens even for a null chat; the null check only guards the picture-cache update.
	 */
	public void addChatMessage(SingleChat chat) {
		synchronized (chatList) {
			chatList.add(chat);
		}
		//图片消息同步到图片缓存
		if (chat != null && chat.chatType == 1) {
			SinglePicChatCache.updateSinglePicChatList(chat);
		}
	}

	/**
	 * Undoes each of the seven subscriptions made in registerINotice; until it runs, those
	 * notifiers keep calling this model.
	 */
	public void removeINotice() {
		BaseChatCache.removeMsgNotice(this);
		AttachRecvManage.getAttachInstance().removeINotice(this);
		GroupCache.getInstance().removeINotice(this);
		PersonCache.removeIPersonChange(this);
		PersonCache.removeIPersonOffline(this);
		PositionGet.getInstance().removeIPositionGet(this);
		VoipSingleChatCache.getInstance().removeINoticeVoipSingleChat(this);
	}

	public void registerINotice() {
		BaseChatCache.registerMsgNotice(this);
		AttachRecvManage.getAttachInstance().registerINotice(this);
		GroupCache.getInstance().registerINotice(this);
		PersonCache.registerIPersonChange(this);
		PersonCache.registerIPersonOffline(this);
		PositionGet.getInstance().addIPositionGet(this);
		VoipSingleChatCache.getInstance().registerINoticeVoipSingleChat(this);
	}

	//添加提示消息
	public void addTipMessage(int type,String person) {
		//0-被禁言 1-有成员被禁言
		String showContent = "";
		// Type 0 uses a fixed string; any other type wraps the person name between two strings.
		// Either way the text goes to the handler as code 420.
		if (type == 0) {
			showContent = activity.getResources().getString(R.string.chat_forbin);
		}else {
			showContent = activity.getResources().getString(R.string.chat_to_forbiddenperson_1)+person+","
					+activity.getResources().getString(R.string.chat_to_forbiddenperson_2);
		}
		Message msg=new Message();
		msg.what=420;
		msg.obj=showContent;
		handler.sendMessage(msg);
	}
	
	//添加提示消息
	public void addSendFileTipMessage(int type,String person) {
		//0-被禁言 1-有成员被禁言
		String showContent = "";
		// Same as addTipMessage but with the file-sending strings; it also posts code 420.
		if (type == 0) {
			showContent = activity.getResources().getString(R.string.chat_forbin_send_file);
		}else {
			showContent = activity.getResources().getString(R.string.file_to_forbiddenperson_1)+person+","
					+activity.getResources().getString(R.string.file_to_forbiddenperson_2);
		}
		
		Message msg=new Message();
		msg.what=420;
		msg.obj=showContent;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the caller's thread and replaces chatList with the first LOAD_MORE_COUNT rows from
	 * offset 0.
	 */
	public void loadData() {
		//BaseChat 尚无 id 时按创建者重新获取
		if (baseChat.id == 0 && baseChat.type != 2) {
			// The lookup is by creator id and type and is skipped for type 2; when nothing is
			// found the original baseChat is kept.
			BaseChat basechat = BaseChatCache.getBaseChatByCreateId(baseChat.createId,baseChat.type);
			if (basechat != null) {
				baseChat = basechat;
			}
		}
		
		List<SingleChat> list = new ArrayList<SingleChat>();
		SingleChatDb singleChatDb = new SingleChatDb();
		// If the query throws, the stack trace is printed and list stays the empty ArrayList, so
		// chatList ends up cleared.
		singleChatDb.beginTransaction();
		try {
			list = singleChatDb.loadSingleChatByBasechat(baseChat.id,	0, LOAD_MORE_COUNT);
			singleChatDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			singleChatDb.endTransaction();
		}
		
		// Clear and refill happen under one lock so other threads never see a half-filled list.
		synchronized (chatList) {
			chatList.clear();
			chatList.addAll(list);
		}
	}
	
	//加载更多消息
	public void loadMoreMessage() {
		// Entry point for paging older messages. The empty-list check returns early because the
		// next page is anchored on the first shown message.
		ZzyUtil.printMessage("loddMoreMessage...");
		if (chatList.size() < 1) {
			return;
		}

		// All database work happens on this thread. Results reach the UI only through code 414
		// from loadMoreLocalMsg or through the server sync callback.
		new Thread() {
			public void run() {

				SingleChatDb singleChatDb = new SingleChatDb();
				RecentSidDB recentSidDB = new RecentSidDB();
				List<Long> downloadList;
				List<Long> preLocalList;
				//以当前显示的第一条消息为起点
				if (activity.isAutoPullDataLoading && activity.autoPullLoadData.size() != 0) {
					// While auto-pull loading has items, the anchor is the first auto-pulled
					// record instead of the first message in chatList.
					downloadList = singleChatDb.findMoreSingleChatRecvSidByBasechat(baseChat.id, activity.autoPullLoadData.get(0).logTime, LOAD_MORE_COUNT);
					preLocalList = recentSidDB.getMoreRecvSidsByBcId(baseChat.createId, baseChat.chatId, LOAD_MORE_COUNT, activity.autoPullLoadData.get(0).send_sid, activity.autoPullLoadData.get(0).rev_sid);
				}else {
					SingleChat first;
					// Re-checked under the lock because loadData may have cleared the list after
					// the size check above.
					synchronized (chatList) {
						if (chatList.isEmpty()) {
							return;
						}
						first = chatList.get(0);
					}
					// Gets up to LOAD_MORE_COUNT ids from SingleChatDb keyed by the anchor's
					// logTime, and up to the same count from RecentSidDB keyed by the anchor's
					// send and receive sids.
					downloadList = singleChatDb.findMoreSingleChatRecvSidByBasechat(baseChat.id, first.logTime, LOAD_MORE_COUNT);
					preLocalList = recentSidDB.getMoreRecvSidsByBcId(baseChat.createId, baseChat.chatId, LOAD_MORE_COUNT, first.send_sid, first.rev_sid);
				}
				
				
				ZzyUtil.printMessage("downloadList:" + downloadList);
				ZzyUtil.printMessage("preLocalList:" + preLocalList);

				// 本地缺少的消息需要从服务器同步
				if (preLocalList.size() > 0
						&& (downloadList.size() < LOAD_MORE_COUNT || preLocalList
								.get(0) > downloadList
								.get(downloadList.size() - 1))) {
					// Reached when RecentSidDB returned ids and either the local list is short (12
					// < 20) or its last id is below the first recent id (500 < 620).
					// getDownloadList reduces these to the ids to sync, and an empty result falls
					// through to the local page.
					List<Long> resultlist = ZzyUtil.getDownloadList(downloadList, preLocalList, LOAD_MORE_COUNT);
					ZzyUtil.printMessage("resultlist:" + resultlist);
					if (resultlist.size() > 0) {
						loadMoreServerMsg(resultlist);
						// Returning here skips the local read; display of synced messages is left
						// to MessageSyncCallback.
						return;
					}
				}

				loadMoreLocalMsg();

			}
		}.start();
	}

	/**
	 * Sets the load-more flag before the request. Only an IOException is caught, and it clears the
	 * flag and falls back to the local page.
	 */
	protected void loadMoreServerMsg(List<Long> loadlist) {
		MessageSyncManager messageSyncManager = new MessageSyncManager();
		try {
			//标识为加载更多
			OfflineRingTimeHelper.getInstance().setLoadMore(true);
			messageSyncManager.sendSyncChatMessageRequest(loadlist, new MessageSyncCallback(baseChat.id));
		} catch (IOException e) {
			e.printStackTrace();
			OfflineRingTimeHelper.getInstance().setLoadMore(false);
			loadMoreLocalMsg();
		}
	}
	
	//加载指定时间之后的本地消息
	public void loadSingleChatAfterTimeFromLocal(long afterTime) {
		// Synchronous read on the caller's thread; the rows are posted as code 414, the same code
		// used for local paging.
		List<SingleChat> loadList = new SingleChatDb().loadSingleChatAfterTime(baseChat.id, afterTime);
		Message msg = handler.obtainMessage();
		msg.what = 414;
		msg.obj = loadList;
		msg.sendToTarget();
	}
	
	//从本地数据库加载更多该聊天的消息
	private void loadMoreLocalMsg() {
		// Offset skips rows already on screen. With 40 shown and 10 auto-pulled it reads up to 20
		// rows starting at offset 50.
		SingleChatDb singleChatDb = new SingleChatDb();
		int start;
		if (activity.isAutoPullDataLoading) {
			start = chatList.size()	+ activity.autoPullLoadData.size();
		}else {
			start = chatList.size();
		}
		List<SingleChat> list = singleChatDb.loadSingleChatByBasechat(
				baseChat.id, start, LOAD_MORE_COUNT);
		Message msg = handler.obtainMessage();
		msg.what = 414;
		msg.obj = list;
		msg.sendToTarget();
	}

	//视图中接收图片赋值文件数据对象
	public FileTranslation prepareFileTransaction(String filePath, int fileType, long fileSid) {
		// File.length returns 0 for a missing path, so size is 0 rather than an error. The type is
		// stored as a decimal string.
		File file = new File(filePath);
		FileTranslation fileTrans = new FileTranslation();
		fileTrans.type = fileType + "";
		fileTrans.filePath = filePath;
		fileTrans.baseChatId = getBaseChat().id;
		fileTrans.chatId = getBaseChat().chatId;
		fileTrans.size = file.length();
		fileTrans.name = file.getName();
		fileTrans.fileid = fileSid;

		return fileTrans;
	}
	
	/**
	 * Binds the call record to the current chat; baseChat must already be set.
	 */
	public void updateCallRecord(CallRecord record) {
		record.baseChatId = baseChat.id;
		record.chatId = getBaseChat().chatId;
	}
	
	@Override
	public void startRefresh() {

	}

	/**
	 * Only the first message whose position id matches is replaced, and code 416 is posted only
	 * when one matched.
	 */
	@Override
	public void notifyGetPositionOver(PositionInfo positionInfo) {
		System.out.println("下载地理位置图片后通知界面更新");
		boolean needUpdate = false;
		synchronized (chatList) {
			for (SingleChat singleChat : chatList) {
				if (singleChat.positionInfo != null
						&& positionInfo.id == singleChat.positionInfo.id) {
					singleChat.positionInfo = positionInfo;
					needUpdate = true;
					break;
				}
			}			
		}
		if (needUpdate) {
			System.out.println("需要更新地理位置图片");
			Message msg = handler.obtainMessage();
			msg.obj = positionInfo;
			msg.what = 416;
			msg.sendToTarget();
		}
	}

	/**
	 * Notices for other chats, or for messages not loaded in chatList, are ignored; a match is
	 * updated in place and code 421 is posted with no payload.
	 */
	@Override
	public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat singleChat) {
		if (baseChat.id == this.baseChat.id) {
			SingleChat mSingleChat = getSingleChatById(singleChat.id);			
			if (mSingleChat != null) {				
				mSingleChat.updateSelf(singleChat);
				Message msg = handler.obtainMessage(421);
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * Receive progress for file type 1 is dropped. Everything else posts code 404 with the file
	 * sid as obj and the progress in arg1.
	 */
	@Override
	public void updateProgress(long fileSid, int progress, int fileType,boolean isSend) {
		if (fileType == 1
				&& isSend == false) {
			return;
		}
		
		Message msg = handler.obtainMessage();
		msg.what = 404;
		msg.obj = fileSid;
		msg.arg1 = progress;
		msg.sendToTarget();
	}

	/**
	 * Replaces the first entry with the same transfer id, but posts code 412 whether or not any
	 * entry matched.
	 */
	@Override
	public void updateFileView(FileTranslation fileTrans) {
		synchronized (chatList) {
			for (SingleChat chat : chatList) {
				if (chat.fileTrans != null
						&& fileTrans.id == chat.fileTrans.id) {
					chat.fileTrans = fileTrans;
					break;
				}
			}
		}
		Message msg = handler.obtainMessage();
		msg.obj = fileTrans;
		msg.what = 412;
		msg.sendToTarget();
	}

	/**
	 * Null content or the isPluser flag suppresses the notice. No check is made against the
	 * current chat id before posting code 402.
	 */
	@Override
	public void noticeSysChat(BaseChat baseChat, SystemChat sysChat,
							  boolean isPluser) {
		if (sysChat == null) {
			return;
		}
		if (isPluser) {
			return;
		}
		newMsgBaseChat = baseChat;
		Message msg = handler.obtainMessage();
		msg.obj = "系统消息:" + sysChat.content;
		msg.what = 402;
		msg.sendToTarget();
	}

	@Override
	public void noticeSingleChat(BaseChat baseChat,
			List<SingleChat> responseData, boolean isNewMsg,
			boolean isPluser) {


	}

	/**
	 * Also suppressed when isSelf is set. The prefix is the name of the person found by the chat's
	 * createId.
	 */
	@Override
	public void noticeBroadcast(BaseChat baseChat, BroadCast bc, boolean isSelf, boolean isPluser) {
		if (bc == null) {
			return;
		}
		if (isSelf) {
			return;
		}
		if (isPluser) {
			return;
		}
		newMsgBaseChat = baseChat;
		Person person = PersonCache.getPersonById(baseChat.createId);
		String personName = person.name;
		Message msg = handler.obtainMessage();
		msg.obj = personName + ":" + bc.content;
		msg.what = 402;
		msg.sendToTarget();
	}
	
	/**
	 * Code 405 is posted only when the subclass reports that the person belongs to this chat;
	 * allUpdate and online post 405 unconditionally, and offline posts 413.
	 */
	@Override
	public void update(Person person, boolean isSelf) {
		if (containsPerson(person.personId)) {
			Message msg = handler.obtainMessage();
			msg.what = 405;
			msg.sendToTarget();
		}
	}

	@Override
	public void update(Person p, ContactInfo c) {
		if (containsPerson(p.personId)) {
			Message msg = handler.obtainMessage();
			msg.what = 405;
			msg.sendToTarget();
		}
	}

	@Override
	public void allUpdate() {
		Message msg = handler.obtainMessage();
		msg.what = 405;
		msg.sendToTarget();
	}

	@Override
	public void online() {
		Message msg = handler.obtainMessage();
		msg.what = 405;
		msg.sendToTarget();
	}

	@Override
	public void offline() {
		Message msg = handler.obtainMessage();
		msg.what = 413;
		msg.sendToTarget();
	}

	/**
	 * Copies the state and server fields into the loaded copy of the message. arg1 carries the id
	 * narrowed to int, so only its low 32 bits reach the handler.
	 */
	@Override
	public void noticeMsgSendState(BaseChat baseChat, SingleChat singleChat,
			boolean isSelf) {
		if (baseChat.id == this.baseChat.id) {
			
			SingleChat mSingleChat = getSingleChatById(singleChat.id);			
			if (mSingleChat != null) {
				mSingleChat.state = singleChat.state;
				mSingleChat.updateSelfServerInfo(singleChat);
				Message msg = handler.obtainMessage(415);
				msg.arg1 = (int) singleChat.id;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Same filtering as system notices; the text is prefixed for OA messages and posted as code
	 * 402.
	 */
	@Override
	public void noticeOAMsg(BaseChat baseChat, OAMessage oaMsg,
			boolean isPluser) {
		if (oaMsg == null) {
			return;
		}
		if (isPluser) {
			return;
		}
		newMsgBaseChat = baseChat;
		Message msg = handler.obtainMessage();
		msg.obj = "OA消息:" + oaMsg.content;
		msg.what = 402;
		msg.sendToTarget();
	}

	/**
	 * Suppressed on null, isPluser or isSelf. The title, not the body, is posted as code 402.
	 */
	@Override
	public void noticeAffiche(BaseChat baseChat, Affiche affiche,
							  boolean isSelf, boolean isPluser) {
		if (affiche == null) {
			return;
		}
		if (isPluser) {
			return;
		}
		if (isSelf) {
			return;
		}
		newMsgBaseChat = baseChat;
		Message msg = handler.obtainMessage();
		msg.obj = "电子公告:" + affiche.title;
		msg.what = 402;
		msg.sendToTarget();
	}

	@Override
	public void noticeSelfQuitBaseChat(BaseChat baseChat, boolean isResponseData) {

	}
}
