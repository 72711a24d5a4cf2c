/*
 * Drives the client side of chat-message sync with the "QServer" send queue.
 * sendSyncMsgListRequest sends the stored sync watermark. executeSynbMsgSidList parses the reply's
 * sid list, filters it against the local send and receive watermarks, stores the kept sids in
 * RecentSidDB and requests contents for the batch RecentSidDB returns for a count of 20.
 * executeSynbChatMessage handles each content reply: it deletes that sid from RecentSidDB and
 * dispatches on message type to per-type managers. State is static and shared by every instance:
 * the listeners told when receiving starts and ends, the sids currently requested (syncingIdList,
 * cleared when receiving ends), and a FIFO of chat ids handed to listeners on completion.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.activity.iupdate.IReceivingMsgStateChanged;
import com.ixvitro.bossmailQNew.callback.MessageSyncCallback;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.RecentSid;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.RecentSidDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.manage.group.GroupCheckInfoManager;
import com.ixvitro.bossmailQNew.socket.data.message.MessageType;
import com.ixvitro.bossmailQNew.socket.data.message.SMessageSyncRequest;
import com.ixvitro.bossmailQNew.socket.data.message.SyncMessagePacket;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MessageSyncManager {

	private final static Logger logger = Logger.getLogger("");
	/** 所有收到消息的通知 */
	private static ArrayList<IReceivingMsgStateChanged> iRecvMsg = new ArrayList<IReceivingMsgStateChanged>();

	// 过滤所有不小于此值的 recvsid
	public static long filterRecvSid = Long.MAX_VALUE;

	// 是否已经接收过QServer 推过去的最新聊天消息
	public static boolean hasReceived = false;
	// 4.首次同步所有会话的前20/60条消息
	public static long SYNC_ALL_BASECHAT = 0;
	/**
	 * Listeners get SYNC_BASECHAT_EMPTY from notifyEndRecvMsg when receiving ends in failure.
	 * SYNC_ALL_BASECHAT (0) is the id carried by the first-batch callback, and it is also the chat
	 * id passed when no queued id exists.
	 */
	public static long SYNC_BASECHAT_EMPTY = -1;

	// 回调的会话 bcId 队列
	private static Vector<Long> callbackBcIdList = new Vector<Long>();
	// 正在通信同步中的 sid 列表
	private static Vector<Long> syncingIdList = new Vector<Long>();// 防止重复请求sid

	/**
	 * 2.客户端上传最后同步sid
	 * 
	 * @throws IOException
	 */
	public void sendSyncMsgListRequest() throws IOException {
		// The flag is set before listeners are notified. It is cleared again only when the sync
		// ends empty or the follow-up content request fails to send.
		GlobalData.currentAccount.isReceivingMsg = true;// 是否开始接收消息中
		this.notifyStartRecvMsg();
		// 获取本地存储的最大同步 sid
		long maxsId = SystemSetting.getInstance().getMaxMessageSyncRecvSid();
		System.out.println("请求同步sid列表的 maxsId:" + maxsId);
		// The request carries only the watermark that executeSynbMsgSidList raises after each list
		// it processes.
		SMessageSyncRequest syncMlRequest = new SMessageSyncRequest(maxsId);
		logger.info("#############发送请求同步聊天消息SID列表 sendSyncMsgListRequest->SMessageSyncRequest:"
				+ syncMlRequest);
		// Sending is only queued here, so the method returns before any reply arrives.
		BQQueueManager.getInstance().getSendMessageList("QServer")
				.putMessage(syncMlRequest);
	}

	/**
	 * 3.QServer回复并询问客户端消息内容数要求
	 * 
	 * @param inputBytes
	 * @throws ConvertDataException
	 */
	public void executeSynbMsgSidList(byte[] inputBytes)
			throws ConvertDataException {
		// maxsId starts at the stored watermark and is raised only to larger recvSids, so it never
		// decreases.
		long maxsId = SystemSetting.getInstance().getMaxMessageSyncRecvSid();
		DataParser dataParser = new DataParser(inputBytes);
		SMessagePacket messagePakcet = new SMessagePacket();
		// fromBytes consumes the packet header. The body is then minSid, a group count, and per
		// group a msgType and entry count, each entry followed by its sid triples.
		messagePakcet.fromBytes(dataParser);
		long minSid = dataParser.parseLongLong();
		long msgTypeCount = dataParser.parseLong();

		System.out.println("minRecvSid:" + minSid);
		System.out.println("msgTypeCount:" + msgTypeCount);

		List<RecentSid> reAddList = new ArrayList<RecentSid>();
		SingleChatDb singleChatDb = new SingleChatDb();
		// 过滤
		long maxLocalRecvSid = SystemSetting.getInstance().getMaxRecvSid();
		long maxLocalSendSid = SystemSetting.getInstance().getMaxSendSid();
		ZzyUtil.printMessage("maxLocalRecvSid:" + maxLocalRecvSid);
		ZzyUtil.printMessage("maxLocalSendSid:" + maxLocalSendSid);

		for (int i = 0; i < msgTypeCount; i++) {
			long msgType = dataParser.parseLong();
			long count = dataParser.parseLong();
			for (int j = 0; j < count; j++) {
				// 多人或系统等 需从服务器接收消息 获取其下多个条sid
				long createId = 0;
				long chatid = 0;
				long msgCount = 0;

				// 判断是单人还是多人
				if (MessageType.getChatFlagCount(msgType) == 1) {
					createId = dataParser.parseLong();
					msgCount = dataParser.parseLong();
				} else if (MessageType.getChatFlagCount(msgType) == 2) {
					createId = dataParser.parseLong();
					chatid = dataParser.parseLong();
					msgCount = dataParser.parseLong();
				} else {
					msgCount = 1;
				}

				for (int m = 0; m < msgCount; m++) {
					RecentSid recentSidVo = new RecentSid();
					recentSidVo.msgType = msgType;
					recentSidVo.createId = createId;
					recentSidVo.chatId = chatid;
					// Every triple must be parsed, even one that is later filtered out, or all
					// following fields would be read out of alignment.
					recentSidVo.sendSid = dataParser.parseLongLong();
					recentSidVo.recvSid = dataParser.parseLongLong();
					recentSidVo.isRead = dataParser.parseLong() == 1 ? true
							: false;

					ZzyUtil.printMessage("sid:" + recentSidVo);

					// Types 19, 20, 15 and 16 are always dropped. Types 14, 18 and 26 are dropped
					// when already read, and type 25 is dropped when createId is the current
					// account.
					if ((recentSidVo.msgType != 19)
							&& (recentSidVo.msgType != 20)
							&& (recentSidVo.msgType != 15)
							&& (recentSidVo.msgType != 16)
							&& ((recentSidVo.msgType != 18 && recentSidVo.msgType != 14) || !recentSidVo.isRead)
							&& ((recentSidVo.msgType != 25)
									|| (recentSidVo.createId != GlobalData.currentAccount.person.personId))
							&& ((recentSidVo.msgType != 26) || !recentSidVo.isRead)) {

						// A zero sendSid is judged by recvSid alone. With maxLocalRecvSid 100 and
						// no filter bound, recvSid 101 is kept and 100 is dropped.
						if (recentSidVo.sendSid == 0) {
							if (recentSidVo.recvSid > maxLocalRecvSid
									&& recentSidVo.recvSid < filterRecvSid) {
								reAddList.add(recentSidVo);
							}
						} else {
							// A nonzero sendSid is kept when both sids exceed the local
							// watermarks. It is also kept when sendSid is below maxLocalSendSid
							// but SingleChatDb has no row for it. A sendSid exactly equal to
							// maxLocalSendSid matches neither branch and is dropped.
							if (recentSidVo.sendSid > maxLocalSendSid
									&& recentSidVo.recvSid > maxLocalRecvSid
									&& recentSidVo.recvSid < filterRecvSid) {
								reAddList.add(recentSidVo);
							} else if (recentSidVo.sendSid < maxLocalSendSid
									&& recentSidVo.recvSid > maxLocalRecvSid
									&& !singleChatDb
											.isSendSidExist(recentSidVo.sendSid)
									&& recentSidVo.recvSid < filterRecvSid) {
								reAddList.add(recentSidVo);
							}
						}
					}
					// The watermark advances for every parsed triple, so filtered-out sids still
					// move it.
					if (recentSidVo.recvSid > maxsId) {
						maxsId = recentSidVo.recvSid;
					}
				}
			}
		}

		filterRecvSid = Long.MAX_VALUE;
		logger.info("minRecvSid:" + minSid + ", maxsId:" + maxsId
				+ ", filterRecvSid:" + filterRecvSid);
		ZzyUtil.printMessage("message addlist:" + reAddList);

		hasReceived = true; // 接收到了推送消息

		// 响应推送消息 保存Sid表 关闭过期sid
		RecentSidDB db = new RecentSidDB();
		try {
			// Removing expired sids, inserting new ones and saving the watermark share one
			// transaction. On an exception the transaction is not marked successful, the error is
			// only printed, and the content request below still runs.
			db.beginTransaction();
			db.removeOuttimeSid(minSid);
			db.insertRecentSids(reAddList);
			// 更新请求用的 maxRecvsid
			SystemSetting.getInstance().setMaxMessageSyncRecvSid(maxsId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		// 立即请求推送最新聊天消息
		try {
			// If the send fails, receiving ends as failed, so listeners receive
			// SYNC_BASECHAT_EMPTY.
			sendSyncAllBaseChatRequest(20);
		} catch (IOException e) {
			e.printStackTrace();
			GlobalData.currentAccount.isReceivingMsg = false;
			notifyEndRecvMsg(false);
		}
	}

	// 4首次同步所有会话的前20/60条消息
	private void sendSyncAllBaseChatRequest(int count) throws IOException {
		System.out.println("首次同步所有会话的前20/60条消息");
		RecentSidDB db = new RecentSidDB();
		// The batch size is passed to RecentSidDB, and the returned sids are requested under a
		// callback tagged SYNC_ALL_BASECHAT.
		List<Long> syncMsgList = db.getFirstSyncRecvSids(count);
		System.out.println("");
		sendSyncChatMessageRequest(syncMsgList, new MessageSyncCallback(
				SYNC_ALL_BASECHAT));
	}

	/**
	 * 5.同步消息
	 * 
	 * @param recvSidList
	 * @throws IOException
	 */
	public void sendSyncChatMessageRequest(List<Long> recvSidList,
			IMessageCallBack callback) throws IOException {
		logger.info("sendSyncChatMessageRequest->SyncMessagePacket:"
				+ recvSidList.size());
		System.out.println("过滤前recvSidList大小：" + recvSidList.size());
		// removeAll mutates the caller's list. For example, requesting [5,6,7] while 6 is in
		// flight sends [5,7] and leaves syncingIdList holding 6, 5 and 7.
		recvSidList.removeAll(syncingIdList);// 防止重复请求
		System.out.println("过滤后recvSidList大小：" + recvSidList.size());

		// 保存当前请求队列
		syncingIdList.addAll(recvSidList);
		// If nothing is left after filtering and no request is in flight, receiving ends at once
		// as a success, which also empties syncingIdList.
		if (recvSidList.size() > 0) {
			for (long sid : recvSidList) {
				System.out
						.println("请求获取聊天消息内容 sendSyncChatMessageRequest 一条sid值:"
								+ sid);
			}
			SyncMessagePacket syncMlRequest = new SyncMessagePacket(recvSidList);
			if (callback != null) {
				// The callback is attached only when one was given.
				syncMlRequest.setmCallback(callback);
			}
			BQQueueManager.getInstance().getSendMessageList(
					"QServer").putMessage(syncMlRequest);
		} else if (syncingIdList.isEmpty()) {
			// 空消息处理
			GlobalData.currentAccount.isReceivingMsg = false;
			this.notifyEndRecvMsg(true);
		}
	}

	/**
	 * Asks for the next batch of message contents: the sids still listed in RecentSidDB (each is
	 * removed as its content arrives), 20 at a time as the first batch.
	 */
	public void reqeustForMore(){
		try {
			// Unlike the list handler, a send failure here is only printed: isReceivingMsg and the
			// listeners are left untouched.
			sendSyncAllBaseChatRequest(20);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 6.服务器回复同步聊天消息内容
	 * 
	 * @param inputBytes
	 * @throws ConvertDataException
	 */
	public void executeSynbChatMessage(byte[] inputBytes)
			throws ConvertDataException {
		System.out.println("###执行获取聊天消息内容" + "####executeSynbChatMessage()############");
		DataParser dataParser = new DataParser(inputBytes);
		SMessagePacket messagePakcet = new SMessagePacket();
		// After the header come msgType, sendTime in seconds, recvSid and an isRead flag (1 means
		// read), followed by the type-specific payload that the chosen handler reads.
		messagePakcet.fromBytes(dataParser);
		long msgType = dataParser.parseLong();
		// Scaled by 1000, so a field of 5 becomes 5000.
		long sendTime = dataParser.parseLong() * 1000;
		long recvSid = dataParser.parseLongLong();
		int tmpInt = (int) dataParser.parseLong();
		boolean isRead = tmpInt == 1 ? true : false;
		logger.info("executeSynbChatMessage->msgType:" + msgType
				+ ",sendTime="+sendTime+",recvSid=" + recvSid + ",isRead = " + isRead);

		// 删除当前已收到消息的 sid
		RecentSidDB db = new RecentSidDB();
		// The sid is removed before dispatch, so it leaves RecentSidDB whether or not a case
		// handles it.
		db.removeRecvSid(recvSid);

		ChatMessageManager chatMsgManage = new ChatMessageManager();

		// Types with no case, and read messages of types 12 and 14, are consumed without reading
		// their payload.
		switch ((int) msgType) {
		case 1:
		case 2:
		case 3:
			// 聊天信息接收

			System.out.println("消息同步 单人 多人 群 聊天信息接收");
			BaseChat mBaseChat = chatMsgManage.executeLogic(dataParser, true, 0,
					recvSid, sendTime, isRead);
			if (mBaseChat != null) {
				ZzyUtil.printMessage("unreadCount:" + mBaseChat.unReadNum);
				// For an unread sid newer than the chat's maxRecvSid, getUnReadCount's result for
				// the range from the old maxRecvSid to recvSid is added to unReadNum, and
				// maxRecvSid moves to recvSid. For example, a result of 3 turns unReadNum 2 into
				// 5, and the total is saved.
				if (recvSid > mBaseChat.maxRecvSid && !isRead) {
					// 未包含的消息
					int unreadNum = db.getUnReadCount(mBaseChat.createId,
							mBaseChat.chatId, mBaseChat.maxRecvSid, recvSid);
					mBaseChat.maxRecvSid = recvSid;
					mBaseChat.unReadNum += unreadNum;
					new BaseChatDB()
							.updateUnreadnum(mBaseChat.id, mBaseChat.unReadNum);
				}
				if (isRead)
					mBaseChat.checkUnreadAtMsgByScRecvsid(recvSid);
			}
			break;
		case 4:
			// 单人传文件
			new OffLineFileManager().executeLogic(dataParser, true, recvSid,
					sendTime, isRead, false);
			break;
		case 5:
			// 多人传文件
			new MultiOffLineFileManager().executeLogic(dataParser, true,
					recvSid, sendTime, isRead);
			break;
		case 6:
			// 多人聊天 成员添加通知
			new MultiChatAddManager().executeLogic(dataParser, true, recvSid,
					sendTime, isRead);
			break;
		case 7:
			// 多人聊天 成员退出通知
			new MultiChatQuitManager().executeLogic(dataParser, true, recvSid,
					sendTime, isRead);
			break;
		case 8:
		case 9:
			// 窗口抖动
			chatMsgManage.executeLogic(dataParser, true, 0, recvSid, sendTime,
					isRead);
			break;
		case 10:
			// OA消息通知
			System.out.println("消息同步 OA信息接收");
			OAMessageManager oaMsgManager = new OAMessageManager();
			oaMsgManager.executeLogic(dataParser, true, 0, recvSid, sendTime,
					isRead);
			break;
		case 11:
			// 加好友请求
			FriendHandlerManager friendHandlerManager = new FriendHandlerManager();
			friendHandlerManager.executeAddOrReplayNotify(dataParser, isRead,
					true);

			break;
		case 12:
			// 单人通话
			if (!isRead) {
				VoipManager.getInstance().executeInviteLogic(dataParser, true,
						sendTime, recvSid, isRead);
			}
			break;
		case 14:
			// 离线文件（非文件服务器存储）版 异步通知
			if (isRead) {
				// 暂不处理
			} else {
				new OffLineFileManager().executeLogic(dataParser, true,
						recvSid, sendTime, isRead, true);
			}
			break;
		case 17:
			// 系统及客户端信息

			DataParser mDataParser = new DataParser(inputBytes);
			SMessagePacket mSmp = new SMessagePacket();
			mSmp.fromBytes(mDataParser);
			long chatCreateId = mDataParser.parseLong();
			long appVer = mDataParser.parseLong();
			long t = mDataParser.parseLongLong();
			long systemClientFlag = mDataParser.parseLong();

			short unknowshort = mDataParser.parseShortLH();
			short subMsgType = mDataParser.parseShort();
			switch (subMsgType) {
			case 0xEC:
				GroupCheckInfoManager groupCheckInfoManager = new GroupCheckInfoManager();
				// TODO 判断是否群聊信息的的分流处理
				groupCheckInfoManager.executeJoinGroupReplySync(dataParser);
				break;
			case 0xED:
				// 被邀请人申请入群
				new GroupCheckInfoManager().excuteGroupInviteNotify(dataParser,
						sendTime, isRead, true);
				break;
			case 0xEE:
				// 群组管理员审核申请入群
				new GroupCheckInfoManager().excuteJoinGroupNotify(dataParser,
						sendTime, isRead, true);
				break;
			case 0xEF:
				// 申请人 接收入群通过 通知
				new GroupCheckInfoManager().excuteJoinGroupReplyNotify(
						dataParser, sendTime, isRead, true);
				break;
			case 0xF2:
				// 邀请人接收被邀请人 通过通知
				new GroupCheckInfoManager().excuteJoinGroupSuccNotify(
						dataParser, sendTime, isRead, true);
				break;
			}

			break;
		case 18:
			// 未读消息接收
			if (!isRead) {
				// This is the same unread adjustment as types 1 to 3, but it runs only for unread
				// messages and has no read-message check.
				BaseChat syncChat = chatMsgManage.executeLogic(dataParser, true, 0,
						recvSid, sendTime, isRead);
				if (syncChat != null) {
					ZzyUtil.printMessage("unreadCount:" + syncChat.unReadNum);
					if (recvSid > syncChat.maxRecvSid) {
						int unreadNum = db.getUnReadCount(syncChat.createId,
								syncChat.chatId, syncChat.maxRecvSid, recvSid);
						syncChat.maxRecvSid = recvSid;
						syncChat.unReadNum += unreadNum;
						new BaseChatDB()
								.updateUnreadnum(syncChat.id, syncChat.unReadNum);
					}
				}
			}
			break;
		case 22:
			System.out.println("消息同步接收到地理位置信息单人");
			new LocationMsgManager().executeLogic(dataParser, true, 0, recvSid, sendTime,
					isRead);
			break;
		case 23:
			System.out.println("消息同步接收到地理位置信息多人");
			new LocationMsgManager().executeLogic(dataParser, true, 0, recvSid, sendTime,
					isRead);
			break;
		case 25:
			// 消息已读回执同步
			ReceiptRemindMessageManager receiptRemindMessageManager = new ReceiptRemindMessageManager();
			receiptRemindMessageManager.executeLogic(dataParser, true, 0,
					recvSid, sendTime, isRead);
			break;
		case 26:
			// 文件已接收回执同步
			FileRecvRemindManager fileRecvRemindManager = new FileRecvRemindManager();
			fileRecvRemindManager.executeLogic(dataParser, true, 0, recvSid,
					sendTime, isRead);
			break;
		}
	}

	/**
	 * 注册接收消息回调
	 * 
	 * @param notify
	 */
	public static void registerNotify(IReceivingMsgStateChanged notify) {
		// Registering a listener that contains() already finds does nothing.
		if (!iRecvMsg.contains(notify)) {
			synchronized (iRecvMsg) {
				iRecvMsg.add(notify);
			}
		}
	}

	public static void removeNotify(IReceivingMsgStateChanged notify) {
		synchronized (iRecvMsg) {
			iRecvMsg.remove(notify);
		}
	}

	public static void notifyStartRecvMsg() {
		for (IReceivingMsgStateChanged receivingMsg : copyListeners()) {
			if (receivingMsg != null)
				receivingMsg.startReceivingMsg();
		}
	}

	public static void notifyEndRecvMsg(boolean success) {
		// Clearing syncingIdList lets any sid be requested again.
		syncingIdList.clear();
		long bcId = 0;
		// Queued chat ids are consumed oldest first, and 0 is used when none are queued. A failure
		// still dequeues one id but reports -1 instead.
		if (callbackBcIdList.size() > 0) {
			bcId = callbackBcIdList.remove(0);
		}
		if (!success) {
			bcId = SYNC_BASECHAT_EMPTY;
		}
		for (IReceivingMsgStateChanged receivingMsg : copyListeners()) {
			if (receivingMsg != null)
				receivingMsg.endReceivingMsg(bcId);
		}
	}

	private static List<IReceivingMsgStateChanged> copyListeners() {
		synchronized (iRecvMsg) {
			// Listeners are iterated over this snapshot, so they can register or remove themselves
			// during a callback without disturbing the loop.
			return new ArrayList<IReceivingMsgStateChanged>(iRecvMsg);
		}
	}

	public static void addCallbackBcId(long bcId) {
		// Each call to notifyEndRecvMsg consumes exactly one queued id.
		callbackBcIdList.add(bcId);
	}
}
