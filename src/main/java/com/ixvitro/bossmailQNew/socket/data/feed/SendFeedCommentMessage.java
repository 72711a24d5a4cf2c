/*
 * Builds a command 30016 feed comment by hand. It writes the transaction id, update time, feed id,
 * reply ids, the content with a length prefix, then the mentions. The comment is held by reference
 * and read only when getBytes runs, so later edits or a setFeed call change what is sent.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.bossmailQNew.activity.feed.item.FeedAtItem;
import com.ixvitro.bossmailQNew.data.entity.FeedComment;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.List;

public class SendFeedCommentMessage extends TransSendPacket {
	private FeedComment commentMsg;

	public SendFeedCommentMessage(FeedComment commentMsg) {
		this.commentMsg = commentMsg;
		mCmd = 30016;
	}

	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(transId);
		// Milliseconds become seconds by integer division, so 1500 ms becomes 1.
		smb.addNode(commentMsg.updateTime / 1000L);
		smb.addNode(commentMsg.feedId);
		smb.addNode(commentMsg.replyId);
		smb.addNode(commentMsg.replyCommentId);

		// The length prefix comes from StringUtil.getWordCount, not String.length, and is written
		// just before addNodeS2 writes the content.
		int len = StringUtil.getWordCount(commentMsg.content);
		smb.addNode(len);
		smb.addNodeS2(commentMsg.content);
		List<FeedAtItem> list = commentMsg.getAtIds();
		// The mention count comes before the position and person id pairs. An empty mention list
		// writes only 0.
		smb.addNode(list.size());
		for (FeedAtItem feedAtItem : list) {
			smb.addNode(feedAtItem.position);
			smb.addNode(feedAtItem.personId);
		}

		return smb.getBytes();
	}

	public FeedComment getComment() {
		return commentMsg;
	}

	public void setFeed(FeedComment commentMsg) {
		this.commentMsg = commentMsg;
	}

	@Override
	public String toString() {
		return "SendFeedCommentMessage [commentMsg=" + commentMsg + "]";
	}

}
