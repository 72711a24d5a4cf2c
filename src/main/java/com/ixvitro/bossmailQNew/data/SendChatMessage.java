package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.activity.at.AtItem;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat message packet (command 17). The body is the one the receivers of 17 read after the sid and
 * the send time: type, sender, receivers, style, content, attachments and @ items.
 */
public class SendChatMessage extends SendPacket {

	private BaseChatMessage chatMessage;

	public SendChatMessage(BaseChatMessage chatMessage) {
		this.chatMessage = chatMessage;
		mCmd = CommandConstant.CMDG_TEXT_SEND;
	}

	public BaseChatMessage getChatMessage() {
		return chatMessage;
	}

	/**
	 * Built when the packet is queued, so the receivers are those left after the sender was taken
	 * out of them.
	 */
	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider builder = new SendByteBulider();
		int msgType = chatMessage.getMsgType();
		builder.addNode(msgType);
		builder.addNode(chatMessage.getSendPersonId());

		List<Long> recvIds = new ArrayList<Long>();
		if (chatMessage.getRecvIds() != null) {
			for (String id : chatMessage.getRecvIds().split(",")) {
				if (!id.trim().equals("")) {
					recvIds.add(Long.valueOf(id.trim()));
				}
			}
		}
		// A multi-person chat puts its create id and chat id before the receivers and counts them
		// in the receiver count.
		if (msgType == 2) {
			builder.addNode(recvIds.size() + 2);
			builder.addNode(chatMessage.getCreateId());
			builder.addNode(chatMessage.getChatId());
		} else {
			builder.addNode(recvIds.size());
		}
		for (long id : recvIds) {
			builder.addNode(id);
		}

		// The style: one byte 1 marks an automatic reply.
		if (chatMessage.isAntoReply()) {
			builder.addNode(1);
			builder.addNode(new byte[] { 1 });
		} else {
			builder.addNode(0);
		}

		byte[] content = chatMessage.getContent() == null ? new byte[0] : chatMessage.getContent().getBytes("UTF-8");
		builder.addNode(content.length);
		builder.addNode(content);

		List<FileTranslation> fileTrans = chatMessage.getFileTrans();
		int attachCount = fileTrans == null ? 0 : fileTrans.size();
		builder.addNode(attachCount);
		for (int i = 0; i < attachCount; i++) {
			FileTranslation ft = fileTrans.get(i);
			// The file id is sent as a 4-byte field with its length in front.
			builder.addNode(4);
			builder.addNode(ft.fileid);
			builder.addNode(ft.size);
			byte[] name = ft.name == null ? new byte[0] : ft.name.getBytes("UTF-8");
			builder.addNode(name.length);
			builder.addNode(name);
		}

		List<AtItem> atItems = chatMessage.getAtItems();
		int atCount = atItems == null ? 0 : atItems.size();
		builder.addNode(atCount);
		for (int i = 0; i < atCount; i++) {
			builder.addNode((short) atItems.get(i).position);
			builder.addNode(atItems.get(i).personId);
		}
		return builder.getBytes();
	}
}
