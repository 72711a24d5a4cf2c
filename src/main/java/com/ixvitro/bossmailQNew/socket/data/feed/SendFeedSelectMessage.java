/*
 * Transactional query with command 30014 that writes a count and then, for each feed, its id
 * followed by an entry whose length depends on isDown.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendFeedSelectMessage extends TransSendPacket {
	private List<Feed> list = new ArrayList<Feed>();

	public SendFeedSelectMessage(List<Feed> list) {
		this.list = list;
		mCmd = 30014;
	}

	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(transId);
		smb.addNode(list.size());
		for (Feed feed : list) {
			smb.addNode(feed.feedId);
			
			// feeds not yet downloaded send only a marker, others also their update time
			if (feed.isDown == 0) {
				smb.addNode(1L);
			} else {
				smb.addNode(2L);
				// Downloaded feeds also carry their time in seconds, so each entry is two or three
				// longs. One downloaded feed and one not give: 2, id, 2L, time, id, 1L.
				smb.addNode(feed.getUpdateTime() / 1000);
			}
		}
		return smb.getBytes();
	}

	@Override
	public String toString() {
		return "SendFeedSelectMessage [list=" + list + "]";
	}

}
