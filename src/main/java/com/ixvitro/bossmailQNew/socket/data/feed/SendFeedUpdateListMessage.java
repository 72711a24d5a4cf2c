/*
 * Transactional request with command 30030 that sends a count, then each feed item's id with its
 * feed's update time in seconds.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.bossmailQNew.activity.feed.item.FeedItem;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendFeedUpdateListMessage extends TransSendPacket {
	private List<FeedItem> list = new ArrayList<FeedItem>();

	public SendFeedUpdateListMessage(List<FeedItem> list) {
		this.list = list;
		mCmd = 30030;
	}

	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(transId);
		smb.addNode(list.size());
		for (FeedItem feedItem : list) {
			smb.addNode(feedItem.getId());
			// Every item needs a feed attached, because its update time is read here. As in the
			// other feed requests, the time is divided by 1000.
			smb.addNode(feedItem.getFeed().getUpdateTime()/1000);
		}
		return smb.getBytes();
	}

	@Override
	public String toString() {
		return "SendFeedUpdateListMessage [list=" + list + "]";
	}

}
