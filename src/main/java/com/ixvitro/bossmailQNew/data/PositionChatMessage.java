package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

/**
 * Location message packet (command 245), laid out as the receivers of 245 read it after the sid
 * and the send time: sender, type, receivers, then longitude, latitude, zoom and address.
 */
public class PositionChatMessage extends SendPacket {

	private BaseChatMessage chatMessage;

	public PositionChatMessage(BaseChatMessage chatMessage) {
		this.chatMessage = chatMessage;
		mCmd = CommandConstant.CMDG_LOCATION_SEND;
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
		builder.addNode(chatMessage.getSendPersonId());
		builder.addNode(msgType);

		String[] recvIds = chatMessage.getRecvIds() == null ? new String[0] : chatMessage.getRecvIds().split(",");
		// A multi-person chat sends its create id, chat id and the counted member list; any other
		// type sends its one partner id.
		if (msgType == 2) {
			builder.addNode(chatMessage.getCreateId());
			builder.addNode(chatMessage.getChatId());
			int count = 0;
			for (String id : recvIds) {
				if (!id.trim().equals("")) {
					count++;
				}
			}
			builder.addNode(count);
			for (String id : recvIds) {
				if (!id.trim().equals("")) {
					builder.addNode(Long.valueOf(id.trim()));
				}
			}
		} else {
			builder.addNode(Long.valueOf(recvIds[0].trim()));
		}

		PositionInfo positionInfo = chatMessage.getPositionInfo();
		addString(builder, positionInfo.longitude);
		addString(builder, positionInfo.latitude);
		addString(builder, positionInfo.zoomsize);
		addString(builder, positionInfo.locationStr);
		return builder.getBytes();
	}

	/**
	 * A string goes as its UTF-8 length followed by its bytes, without a terminating 0.
	 */
	private void addString(SendByteBulider builder, String value) throws IOException {
		byte[] bytes = value == null ? new byte[0] : value.getBytes("UTF-8");
		builder.addNode(bytes.length);
		builder.addNode(bytes);
	}
}
