/*
 * Handles the event of a person leaving a multi-person chat. sendRequest queues a quit packet on
 * the "QServer" send list. Both execute overloads decode an incoming quit notice through
 * executeLogic into exitBasechat. The decoder reads a packet header, a server sequence id, a send
 * time and three ids: creator, chat and the person leaving. When the person leaving is the current
 * account, the local chat is marked as quit; otherwise a tip message about the departure is stored
 * in that chat, and both paths refresh the chat list item and reset the custom group bound to the
 * chat id.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.chat.QuitChatCallback;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.BaseMultiChatData;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.QuitMultiChat;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 多人会话退出管理
 * 
 */
public class MultiChatQuitManager {
	private static final Logger logger = Logger
			.getLogger(MultiChatQuitManager.class);

	/**
	 * Hold the header and parser of the last decoded notice; each call replaces them.
	 */
	private SMessage sm;

	private DataParser dp;

	/**
	 * 发送请求
	 * 
	 * @param baseChatData
	 * @throws IOException
	 */
	public void sendRequest(BaseMultiChatData baseChatData) throws IOException {
		// The chat data's callback is copied onto the packet so the request carries the caller's
		// callback.
		QuitMultiChat qmc = new QuitMultiChat(baseChatData);
		qmc.setmCallback(baseChatData.getiCallback());
		BQQueueManager.getInstance().getSendMessageList("QServer")
				.putMessage(qmc);
	}

	/**
	 * 离线执行方法
	 * 
	 * @throws ConvertDataException
	 */
	public void execute(byte[] b, boolean offline) throws ConvertDataException {
		dp = new DataParser(b);
		// Passes zeros as local sid and time, so with offline true the decoded sequence id and
		// send time become 0.
		executeLogic(dp, offline, 0, 0, false);
	}

	/**
	 * 在线接受信息返回的方法
	 * 
	 * @param dp
	 * @param offline
	 * @throws ConvertDataException
	 */
	public void execute(DataParser dp, boolean offline)
			throws ConvertDataException {
		// The online path supplies the current clock as the local send time.
		executeLogic(dp, offline, 0, System.currentTimeMillis(), false);
	}

	public void executeLogic(DataParser dp, boolean offline,
			long local_rev_sid, long local_send_time, boolean state)
			throws ConvertDataException {
		sm = new SMessage();
		sm.fromBytes(dp);
		// Joins two words into one id with the first word high: 1 and 5 give 0x100000005, that is
		// 4294967301.
		long rev_sid = (dp.parseLong() << 32)
				& 0xffffffff00000000L | dp.parseLong()
				& ~0L;
		// When offline, the caller's stored values replace the ones read from the packet.
		rev_sid = offline ? local_rev_sid : rev_sid;
		// The packet holds seconds; 90 becomes 90000 milliseconds.
		long send_time = dp.parseLong() * 1000;
		send_time = offline ? local_send_time : send_time;
		int createId = (int) dp.parseLong();
		int chatId = (int) dp.parseLong();
		int exitID = (int) dp.parseLong();
		logger.info("createId:" + createId + " chatId:" + chatId + " exitID:"
				+ exitID);
		exitBasechat(createId, chatId, exitID, rev_sid, send_time, state,
				offline);
	}

	/**
	 * 退出联系人
	 * 
	 * @param createId
	 * @param chat_id
	 * @param exit_id
	 */
	private void exitBasechat(long createId, long chat_id, long exit_id,
			long rev_sid, long send_time, boolean state, boolean offline) {
		// The current account itself left, so no tip message is written and only the local chat
		// state changes.
		if (exit_id == GlobalData.currentAccount.person.personId) {
			BaseChat chat = BaseChatCache.getMultiBaseChat(createId, chat_id);
			if (chat != null) {
				// A notice older than the newest message already received in this chat is ignored,
				// so a replayed quit does not close the chat again.
				if (rev_sid < chat.maxRecvSid) {
					return;
				}
				// Runs the quit callback's success handling for this chat id with no response
				// data.
				QuitChatCallback callback = new QuitChatCallback(chat.id);
				callback.doSendSuccess(null);

				BaseChatCache.notifySelfQuitBaseChat(chat, true);
				ChatManagerCache.getInstance().addChatItem(
						ChatManagerItemFactory
								.createBaseChatManagerItem(chat));
				ChatManagerCache.getInstance().noticeUpdateChatItem(chat);
				CustomGroupCache.getInstance().resetCustomgroupChatId(
						chat.chatId);
			}
			return;
		}

		BaseChat chat = BaseChatCache.getMultiBaseChat(createId, chat_id);

		if (chat != null) {
			ChatManagerCache.getInstance().addChatItem(
					ChatManagerItemFactory.createBaseChatManagerItem(chat));

			ChatManagerCache.getInstance().noticeUpdateChatItem(chat);

			Person person = PersonCache.getPersonNotNullById(exit_id);

			ChatMessageManager cmm = new ChatMessageManager();

			BaseChatMessage cm = BaseChatMessageFactory
					.getInstance()
					.createMultiBaseChatMessage(
							2,
							chat.currentPartner,
							person.name
									+ GlobalData.globalContext
											.getString(R.string.chat_quit_basechat),
							chat);
			cm.setRevSid(rev_sid);
			cm.setRead(state);
			cm.setOffline(offline);
			cm.setSendTime(send_time);

			// The leaver is removed from the message's recipient ids only when the notice is not
			// older than the latest received sid; with maxRecvSid 10 and rev_sid 9 the recipients
			// stay unchanged.
			if (rev_sid >= chat.maxRecvSid) {
				cm.setRecvIds(StringUtil.deletePersonStr(cm.getRecvIds(),
						exit_id));
			}
			cm.setTipText(true);
			// saveMessage returns the chat the message was stored in, and that chat's chatId is
			// used to reset the custom group.
			chat = cmm.saveMessage(cm, false);
			CustomGroupCache.getInstance().resetCustomgroupChatId(chat.chatId);
		}

	}

}
