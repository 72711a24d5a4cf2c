package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates (98), updates (100) or deletes (102) custom groups: after the transId, the count of
 * groups, then per group its client time, server id, chat id, order id, name and members (both
 * strings 0-terminated). The replies are 99, 101 and 103. A packet (like UpdateCustomGroupChatidPacket,
 * which sends 100 with the same leading fields), since names and members have no fixed length.
 */
public class SendCustomGroupMessage extends TransSendPacket {

	private List<CustomGroup> customGroups;

	/**
	 * One group, sent with the given id, name, members and order id in place of the group's own.
	 */
	public SendCustomGroupMessage(CustomGroup cg, long sId, String name, String member, long orderId, short cmd) {
		super();
		mCmd = cmd;
		CustomGroup group = new CustomGroup();
		group.clientTime = cg.clientTime;
		group.chatId = cg.chatId;
		group.sId = sId;
		group.name = name;
		group.member = member;
		group.orderId = orderId;
		customGroups = new ArrayList<CustomGroup>();
		customGroups.add(group);
	}

	public SendCustomGroupMessage(List<CustomGroup> customGroups, short cmd) {
		super();
		mCmd = cmd;
		this.customGroups = customGroups;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider builder = new SendByteBulider();
		builder.addNode(transId);
		builder.addNode((long) customGroups.size());
		for (CustomGroup group : customGroups) {
			builder.addNode(group.clientTime);
			builder.addNode(group.sId);
			builder.addNode(group.chatId);
			builder.addNode(group.orderId);
			builder.addNode(group.name);
			builder.addNode(group.member);
		}
		return builder.getBytes();
	}
}
