/*
 * This chat model serves the data-link conversation, shown under the bq_data_link title with the
 * right-hand view hidden. Every outgoing message it builds uses action id 8 and names the current
 * account's own person id as the receiver, except file messages, which go to the chat creator.
 * Member checks always pass, and group, OA and check-chat events are ignored. noticeSingleChat
 * either posts handler message 402 as a banner for another chat or 401 to append messages to the
 * open chat.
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
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据链聊天的model
 * **/
public class BQDataLinkChatModel extends ChatModel {

	public BQDataLinkChatModel(ChatActivity a, Handler handler) {
		super(a, handler);
	}

	@Override
	public void loadData() {
		super.loadData();
	}

	@Override
	public void setTitle(TextView head, View rightView, TextView noticeView) {
		head.setText(R.string.bq_data_link);
		rightView.setVisibility(View.GONE);
	}

	@Override
	public BaseChatMessage getBaseChatMessage(String msgText) {
		// The receiver is the logged-in user's own person id, not the chat creator.
		long id = GlobalData.currentAccount.person.personId;
		return BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(8, id, msgText);
	}

	@Override
	public BaseChatMessage getRecordBaseChatMessage(long fileId, String ext) throws IOException {
		long id = GlobalData.currentAccount.person.personId;
		// The final argument is the message type: recordings pass 2, videos 3 and pictures 1.
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(8, id,
				fileId, ext, 2);
		return bcm;
	}

	@Override
	public BaseChatMessage getVideoBaseChatMessage(long fileId, String ext) throws IOException {
		long id = GlobalData.currentAccount.person.personId;
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(8, id,
				fileId, ext, 3);
		return bcm;
	}

	@Override
	public BaseChatMessage getPicBaseChatMessage(long fileId, String ext) throws IOException {
		long id = GlobalData.currentAccount.person.personId;
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createFileSingleBaseChatMessage(8, id,
				fileId, ext, 1);
		return bcm;
	}

	@Override
	public BaseChatMessage getVoipBaseChatMessage(CallRecord callRecord, String duration) throws IOException {
		long id = GlobalData.currentAccount.person.personId;
		// The record content is built from the call's start time, followed by the duration string.
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createVoipSingleBaseChatMessage(8, id,
				callRecord.starttime, duration);
		return bcm;
	}

	@Override
	public boolean sendMessageCheckChatMember(boolean b) {
		// No membership restriction applies, so sending is always allowed.
		return true;
	}

	@Override
	public boolean containsPerson(long personId) {
		// Only two people belong to this chat: the chat creator and the current user.
		return personId == baseChat.createId || personId == GlobalData.currentAccount.person.personId;
	}

	@Override
	public void noticeOAMsg(BaseChat b, OAMessage o, boolean oa) {

	}

	@Override
	public void noticeCheckChat(BaseChat bc) {

	}

	@Override
	public void noticeSingleChat(BaseChat bc, List<SingleChat> listSingleChat, boolean isSingleChat, boolean isNotOpenNotice) {
		System.out.println("noticeSingleChat->bc:" + bc);
		System.out.println("noticeSingleChat->singleChats:" + listSingleChat);

		// The superclass runs first, before any early return below.
		super.noticeSingleChat(bc, listSingleChat, isSingleChat, isNotOpenNotice);

		// A null or empty list produces no UI message.
		if (listSingleChat == null || listSingleChat.size() < 1) {
			return;
		}

		// Chats of type 15 are handled only by the superclass.
		if (bc.type == 15) {
			return;
		}

		// This branch is for messages from another chat. The one exception is when the open chat
		// is not yet saved (id 0), has the same creator, and the incoming chat has type 6.
		// Example: baseChat id 0, createId 5; bc id 42, createId 5, type 6 means the messages go
		// to the else branch.
		if (baseChat.id != bc.id && !(baseChat.id == 0 && baseChat.createId == bc.createId && bc.type == 6)) {

			// No banner is shown when isSingleChat or isNotOpenNotice is set.
			if (isSingleChat || isNotOpenNotice) {
				return;
			}
			// The chat is remembered so that the banner's target can be opened later.
			this.newMsgBaseChat = bc;

			Message msg = handler.obtainMessage();
			// The banner shows the last message in the list as "senderName:content".
			SingleChat sc = listSingleChat.get(listSingleChat.size() - 1);
			msg.obj = PersonCache.getPersonById(sc.sender).name + ":" + sc.getShowContent();
			msg.what = 402;
			msg.sendToTarget();
		}

		else {
			// The inherited chatList is locked while the open chat's identity may change.
			synchronized (chatList) {

				// 更改baseChat与bc一致
				if (bc.id != baseChat.id) {
					// The open chat takes bc's id, as in the unsaved case above, so later
					// comparisons match.
					this.baseChat = bc;
				}

				Message msg = handler.obtainMessage();

				// The whole list is posted with 401 to be added to the open chat.
				msg.obj = listSingleChat;

				msg.what = 401;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void updateGroup(Group group, boolean isForcedQuit) {

	}

	@Override
	public void addGroup(Group group) {

	}

	@Override
	public void deleteGroup(long chatId) {

	}

	@Override
	public void updateVoipSingleChat(BaseChat bc, SingleChat sc) {

	}

	@Override
	public int getModelType() {
		return MODEL_TYPE_BQDATALINE;
	}

	@Override
	public boolean sendFileCheckChatMember(boolean b) {
		return true;
	}

	@Override
	public BaseChatMessage getSendFileBaseChatMessage(FileTranslation f) {
		List<FileTranslation> fileTranslations = new ArrayList<FileTranslation>();
		fileTranslations.add(f);
		// The file message goes to the chat creator; its send time is the current time plus
		// ChatMessageManager.timeInterver.
		return new BaseChatMessage(8, (int) GlobalData.currentAccount.person.personId, baseChat.createId
				+ "", 1, BaseChatMessage.getRecordContent(f.fileid, 4),
				fileTranslations, System.currentTimeMillis() + ChatMessageManager.timeInterver, false, (int) baseChat.createId, 0, "", 0L, 0L);
	}

	@Override
	public String getFileRecvIds() {
		// File receivers are the chat creator alone, which matches getSendFileBaseChatMessage.
		return baseChat.createId + "";
	}

	@Override
	public BaseChatMessage getLocationBaseChatMessage(PositionInfo positionInfo) {
		long id = GlobalData.currentAccount.person.personId;
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createSinglePositionChatMessage(8, id,
				positionInfo);
		return bcm;
	}

	@Override
	public boolean checkChatMember(boolean showMessage) {
		return true;
	}

	@Override
	public void addTipMessage(int messageAccount, String memberName) {
		String tipStr;
		// A messageAccount of 0 shows the generic forbidden tip; any other value builds a tip that
		// names the member between two localized parts.
		if (messageAccount == 0) {
			tipStr = activity.getResources().getString(R.string.chat_forbin);
		}
		else {
			tipStr = activity.getResources().getString(R.string.chat_to_forbiddenperson_1) + memberName + ","
					+ activity.getResources().getString(R.string.chat_to_forbiddenperson_2);
		}

		Message msg = new Message();
		// The tip text is delivered to the handler with what = 420.
		msg.what = 420;
		msg.obj = tipStr;
		handler.sendMessage(msg);
	}
}
