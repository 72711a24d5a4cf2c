/*
 * Handles a notice that people were added to a group chat, either as a live packet through execute
 * or as a synced message through executeLogic. It rebuilds the comma-separated member list from
 * the listed members plus the newly added ids, skipping any id already listed. For a notice newer
 * than the chat's maxRecvSid, it updates the cached chat, and it also writes the chat to the
 * database if the current user was among those added. Otherwise it saves a tip message naming the
 * added people.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.data.AddToMultiChat;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.BaseMultiChatData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

/***
 * 拉人到讨论组
 * 
 */
public class MultiChatAddManager {
	private static final Logger logger = Logger.getLogger(MultiChatAddManager.class);
	private SMessagePacket smp;
	private DataParser dp;

	/***
	 * 拉人到讨论组请求
	 * 
	 * @throws java.io.IOException
	 * */
	public void sendRequest(BaseMultiChatData data) throws IOException {
		AddToMultiChat qmChat = new AddToMultiChat(data);
		qmChat.setmCallback(data.getiCallback());
		SendMessageList.getInstance().putMessage(qmChat);
	}

	/**
	 * A live packet carries recvSid and a send time in seconds ahead of the payload that
	 * executeLogic reads. Read state is always false here.
	 */
	public void execute(byte[] bytes, boolean isOffline) throws ConvertDataException {
		dp = new DataParser(bytes);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		long recvSid = dp.parseLongLong();
		long sendTime = dp.parseLong()*1000l;
		executeLogic(dp, isOffline, recvSid, sendTime, false);
	}

	public void executeLogic(DataParser dp, boolean isOffline, long recvSid, long sendTime, boolean isRead) throws ConvertDataException {
		int createId = (int) dp.parseLong();
		int chatId = (int) dp.parseLong();
		int partnerCount = (int) dp.parseLong();
		// Every id is followed by a comma, so three listed members 3 and 5 give "3,5,".
		StringBuilder partnerBuilder = new StringBuilder("");
		for (int i = 0; i < partnerCount; i++) {
			long addId = dp.parseLong();
			partnerBuilder.append(addId).append(",");
		}
		String partnerStr = partnerBuilder.toString();
		boolean flag = false;
		int addTotal = (int) dp.parseLong();
		int addCount = addTotal;
		StringBuilder revIdsBuilder = new StringBuilder("");
		for (int i = 0; i < addTotal; i++) {
			long id = dp.parseLong();
			// Adding a leading comma makes the match whole-id only: ",3,5," contains ",5," but not
			// ",35,". An id that is already a member is not added and reduces addCount.
			if (("," + partnerStr).contains("," + id + ",")) {
				addCount--;
				continue;
			}
			// 新增人员中有自己时，需要更新当前basechat的partnerid字段
			if (id == GlobalData.currentAccount.person.personId) {
				flag = true;
			}
			revIdsBuilder.append(id).append(",");
		}
		// The trailing comma is dropped, so with partners "3,5," and new ids 7 and 9 the result is
		// "3,5,7,9".
		String addPartner = revIdsBuilder.length() > 0 ? revIdsBuilder.substring(0, revIdsBuilder.length() - 1) : "";
		String partner = partnerBuilder.toString() + addPartner;
		// If every added id was already a member, addCount is 0 and nothing changes.
		if (addCount > 0) {
			BaseChat bc = BaseChatCache.getMultiBaseChat(createId, chatId);
			logger.info("createId:" + createId + " chatId:" + chatId + " partnerCount:" + partnerCount + " partner:" + partner + " addCount:" + addCount
					+ " addPartner:" + addPartner);
			if (bc != null) {
				// 只有比当前更新的消息才更新成员列表
				if (recvSid > bc.maxRecvSid) {
					bc.currentPartner = partner;
					// Without this flag only the cached chat changes and the database row is not
					// updated.
					if (flag) {
						// 更新当前basechat的partnerid字段
						BaseChatDB bdb = new BaseChatDB();
						bdb.updateBaseChatById(bc);
					}
				}

				// The tip message is saved whether or not the notice was newer than maxRecvSid. It
				// uses type 2 and the chat's current member list as recipients.
				if (!flag) {
					// 新增人员中没有自己才弹出系统提示消息
					String msgContent = StringUtil.getPersonNameStr(addPartner) + GlobalData.appContext.getString(R.string.chat_add_basechat);
					ChatMessageManager cmm = new ChatMessageManager();
					BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createMultiBaseChatMessage(2, bc.currentPartner,msgContent, bc);
					bcm.setSendTime(sendTime);
					bcm.setRevSid(recvSid);
					bcm.setRecvIds(bc.currentPartner);
					bcm.setOffline(isOffline);
					bcm.setTipText(true);
					bcm.setRevSid(recvSid);
					bcm.setSendTime(sendTime);
					bcm.setRead(isRead);
					cmm.saveMessage(bcm, false);
				}
			}
		}
	}
}
