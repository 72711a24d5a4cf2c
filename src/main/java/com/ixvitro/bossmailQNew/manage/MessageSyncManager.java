/*
 * Runs message sync in two phases. sendSyncMsgListRequest asks the server for the sid list above
 * the stored sync mark. executeSynbMsgSidList filters the reply into RecentSidDB and then requests
 * a batch of message bodies. executeSynbChatMessage handles each returned message: it deletes that
 * recvSid from RecentSidDB and passes the message to the manager for its type. When
 * sendSyncChatMessageRequest finds no sids left to fetch, it clears the account's isReceivingMsg
 * flag and sends the end notice. The listener list and the filterRecvSid cap are static, so every
 * instance shares them.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.activity.iupdate.IReceivingMsgStateChanged;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.RecentSid;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.RecentSidDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.bossmailQNew.socket.data.message.MessageType;
import com.ixvitro.bossmailQNew.socket.data.message.SMessageSyncRequest;
import com.ixvitro.bossmailQNew.socket.data.message.SyncMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MessageSyncManager {
	private static final Logger logger = Logger.getLogger(MessageSyncManager.class);
	/**
	 * Static listener list that gets the start and end notices. registerNotify skips duplicates,
	 * and null entries are skipped when notifying.
	 */
	private static ArrayList<IReceivingMsgStateChanged> iRecvMsg = new ArrayList<IReceivingMsgStateChanged>();
	/**
	 * Exclusive upper bound on the recvSids kept from one sid-list reply. Long.MAX_VALUE means no
	 * cap, and executeSynbMsgSidList resets it to that value after every parse.
	 */
	public static long filterRecvSid = Long.MAX_VALUE;
	public static boolean hasReceived = false;

	/**
	 * Sets the receiving flag and notifies listeners before queuing the request, so that they see
	 * the start even if the reply comes back quickly.
	 */
	public void sendSyncMsgListRequest() throws IOException {

		GlobalData.currentAccount.isReceivingMsg = true;
		notifyStartRecvMsg();
		long maxsId = SystemSetting.getInstance().getMaxMessageSyncRecvSid();
		SMessageSyncRequest request = new SMessageSyncRequest(maxsId);
		logger.info("sendSyncMsgListRequest->SMessageSyncRequest:" + request);
		SendMessageList.getInstance().putMessage(request);
	}

	/**
	 * Reply layout: packet header, 64-bit minRecvSid, type count, and for each type a chat count.
	 * Each chat carries the ids that the type's flag count requires and a message count. Each
	 * message carries a 64-bit sendSid, a 64-bit recvSid and a read flag.
	 */
	public void executeSynbMsgSidList(byte[] data) throws ConvertDataException {
		hasReceived = true;
		long maxsId = SystemSetting.getInstance().getMaxMessageSyncRecvSid();
		// A stored sync mark of 0 means no sync has finished yet. That makes the first batch 20
		// sids instead of 60.
		boolean isFirst = maxsId == 0l ? true : false;
		DataParser dp = new DataParser(data);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);
		long minRecvSid = dp.parseLongLong();
		long msgTypeCount = dp.parseLong();
		List<RecentSid> allSidList = new ArrayList<RecentSid>();
		SingleChatDb sdb = new SingleChatDb();
		long maxLocalRecvSid = SystemSetting.getInstance().getMaxRecvSid();
		long maxLocalSendSid = SystemSetting.getInstance().getMaxSendSid();
		for (int i = 0; i < msgTypeCount; i++) {
			long msgType = dp.parseLong();
			long chatCount = dp.parseLong();
			for (int k = 0; k < chatCount; k++) {
				long createId = 0l;
				long chatId = 0l;
				// When the flag count is neither 1 nor 2, no ids or count are read and exactly one
				// sid entry follows.
				long msgCount = 1l;
				int flagCount = MessageType.getChatFlagCount(msgType);
				if (flagCount == 1) {
					createId = dp.parseLong();
					msgCount = dp.parseLong();
				} else if (flagCount == 2) {
					createId = dp.parseLong();
					chatId = dp.parseLong();
					msgCount = dp.parseLong();
				}
				for (int j = 0; j < msgCount; j++) {
					RecentSid sid = new RecentSid();
					sid.msgType = msgType;
					sid.createId = createId;
					sid.chatId = chatId;
					sid.sendSid = dp.parseLongLong();
					sid.recvSid = dp.parseLongLong();
					sid.isRead = dp.parseLong() == 1;
					//消息同步时有可能移动端发送了消息，但是收件端还没收到所以recvSid为0或者sendSid虽然在本地最大的+1但是接收
					//到的recvSid已经收过了 情况要过滤
					if (sid.sendSid == 0l && sid.recvSid > maxLocalRecvSid && sid.recvSid < filterRecvSid) {
						allSidList.add(sid);
					} else if (sid.sendSid > maxLocalSendSid && sid.recvSid > maxLocalRecvSid && sid.recvSid < filterRecvSid) {
						allSidList.add(sid);
					} else if (sid.sendSid < maxLocalSendSid && sid.recvSid > maxLocalRecvSid && !sdb.isSendSidExist(sid.sendSid) && sid.recvSid < filterRecvSid) {
						allSidList.add(sid);
					}

					// The sync mark advances over every parsed sid, filtered or not, so dropped
					// entries are not listed again next time.
					if (sid.recvSid > maxsId) {
						maxsId = sid.recvSid;
					}
				}
			}
		}
		filterRecvSid = Long.MAX_VALUE;
		RecentSidDB rdb = new RecentSidDB();
		// Deleting sids below minRecvSid, inserting the new ones and saving the mark are grouped
		// in one transaction. setTransactionSuccessful is reached only if all three succeed. An
		// exception is only printed, and the body request below is still sent.
		try {
			rdb.beginTransaction();
			// 第一步删除过期的同步消息
			rdb.removeOuttimeSid(minRecvSid);
			// 第二步插入当前msgType，caretid，chatid下的同步消息
			rdb.insertRecentSids(allSidList);
			SystemSetting.getInstance().setMaxMessageSyncRecvSid(maxsId);
			rdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rdb.endTransaction();
		}
		int i = isFirst ? 20 : 60;
		try {
			sendSyncAllBaseChatRequest(i);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the bodies of every stored recvSid belonging to one cached chat, matched by its
	 * createId and chatId.
	 */
	public void sendSyncBasechatMsgRequest(long bcId) throws IOException {
		BaseChat bc = BaseChatCache.getBaseChatById(bcId);
		RecentSidDB rdb = new RecentSidDB();
		List<Long> sids = rdb.getRecvSidsByBcId(bc.createId, bc.chatId);
		sendSyncChatMessageRequest(sids);
	}

	/**
	 * Asks RecentSidDB for the first count stored recvSids and requests their bodies.
	 */
	public void sendSyncAllBaseChatRequest(int count) throws IOException {
		RecentSidDB rdb = new RecentSidDB();
		List<Long> sids = rdb.getFirstSyncRecvSids(count);
		sendSyncChatMessageRequest(sids);
	}

	/**
	 * An empty list is how the sync loop ends: the receiving flag drops and listeners get the end
	 * notice. A non-empty list leaves the flag set until a later call finds nothing.
	 */
	public void sendSyncChatMessageRequest(List<Long> recvSidList) throws IOException {
		logger.info("sendSyncChatMessageRequest->SyncMessagePacket:" + recvSidList.size());
		if (recvSidList.size() > 0) {
			SyncMessagePacket smp = new SyncMessagePacket(recvSidList);
			SendMessageList.getInstance().putMessage(smp);
		} else {
			GlobalData.currentAccount.isReceivingMsg = false;
			notifyEndRecvMsg();
		}
	}

	/**
	 * The recvSid is deleted from RecentSidDB before dispatch, so the next batch request will not
	 * ask for it again. sendTime arrives in seconds and is scaled to milliseconds.
	 */
	public void executeSynbChatMessage(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);
		long msgType = dp.parseLong();
		long sendTime = dp.parseLong()*1000l;
		long recvSid = dp.parseLongLong();
		boolean isRead = dp.parseLong() == 1;
		logger.info("executeSynbChatMessage->msgType:" + msgType + ",sendTime" + sendTime + ",recvSid" + recvSid);
		RecentSidDB rdb = new RecentSidDB();
		rdb.removeRecvSid(recvSid);
		ChatMessageManager cmm = new ChatMessageManager();
		// Types 1 to 3 also recount unread messages. Types 8 and 9 go through the same manager
		// without a recount. Types not listed, such as 10, are ignored.
		switch ((int) msgType) {
		case 1:
		case 2:
		case 3:
			BaseChat bc = cmm.executeLogic(dp, true, 0, recvSid, sendTime, isRead);
			if (bc != null) {
				ZzyUtil.printMessage("unreadCount:" + bc.unReadNum);
				// The unread count grows only for a message newer than the chat's maxRecvSid. For
				// example, with a max of 200 and a recvSid of 210, RecentSidDB counts the unread
				// sids between 200 and 210, that count is added to unReadNum, and the max becomes
				// 210.
				if (recvSid > bc.maxRecvSid) {
					int unreadCount = rdb.getUnReadCount(bc.createId, bc.chatId, bc.maxRecvSid, recvSid);
					bc.maxRecvSid = recvSid;
					bc.unReadNum += unreadCount;
					BaseChatDB bdb = new BaseChatDB();
					bdb.updateUnreadnum(bc.id, bc.unReadNum);
				}
			}
			break;
		case 4:
			OffLineFileManager ofm = new OffLineFileManager();
			ofm.executeLogic(dp, true, recvSid, sendTime, isRead);
			break;
		case 5:
			// 处理群文件,刷新Mulit聊天数据
			MultiOffLineFileManager mof = new MultiOffLineFileManager();
			mof.executeLogic(dp, true, recvSid, sendTime, isRead);
			break;
		case 6:
			// 新增basechat成员
			MultiChatAddManager mcam = new MultiChatAddManager();
			mcam.executeLogic(dp, true, recvSid, sendTime, isRead);
			break;
		case 7:
			// 退出basechat成员
			MultiChatQuitManager mcqm = new MultiChatQuitManager();
			//同步消息不需要用到basechat的id来判断是否有消息收件
			mcqm.executeLogic(dp, true, recvSid, sendTime, isRead);
			break;
		case 8:
		case 9:
			cmm.executeLogic(dp, true, 0, recvSid, sendTime, isRead);
			break;
		case 11:
			FriendHandlerManager fhm = new FriendHandlerManager();
			fhm.executeAddOrReplayNotify(dp, isRead, true);
			break;
		case 12:
			// Invites already marked read are skipped, so only unread ones reach VoipManager.
			if (!isRead) {
				// 用于离线数据加载
				VoipManager vm = VoipManager.getInstance();
				vm.executeInviteLogic(dp, true, sendTime, recvSid, isRead);
			}
			break;
		default:
			break;
		}
	}

	public static void registerNotify(IReceivingMsgStateChanged iRecv) {
		if (!iRecvMsg.contains(iRecv)) {
			iRecvMsg.add(iRecv);
		}
	}

	public static void removeNotify(IReceivingMsgStateChanged iRecv) {
		iRecvMsg.remove(iRecv);
	}

	public static void notifyStartRecvMsg() {
		for (IReceivingMsgStateChanged i : iRecvMsg) {
			if (i != null) {
				i.startReceivingMsg();
			}
		}
	}

	public static void notifyEndRecvMsg() {
		for (IReceivingMsgStateChanged i : iRecvMsg) {
			if (i != null) {
				i.endReceivingMsg(com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager.SYNC_ALL_BASECHAT);
			}
		}
	}
}
