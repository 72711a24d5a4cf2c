/*
 * Builds a command 30028 delete request by hand, in one of two forms chosen by the constructor: an
 * explicit list of ids, or a maximum update time. getBytes writes the transaction id and the type,
 * then the payload for that form.
 */
package com.ixvitro.bossmailQNew.socket.data.feed;

import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendDelMyFeedMsgMessage extends TransSendPacket {
	public static final int TYPE_SINGLE_DELETE =0;
	public static final int TYPE_MULTI_DELETE =1;
	private int type; 
	private List<Long> list = new ArrayList<Long>();
	private long maxUpdateTime;
	public SendDelMyFeedMsgMessage(long maxUpdateTime) {
		this.maxUpdateTime = maxUpdateTime;
		mCmd=30028;
		type =TYPE_MULTI_DELETE;
	}

	public SendDelMyFeedMsgMessage(List<Long> list) {
		this.list= list;
		type =TYPE_SINGLE_DELETE;
		mCmd=30028;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider smb = new SendByteBulider();
		smb.addNode(transId);
		smb.addNode(type);
		// The list form writes a count and then each id, so ids 5 and 9 give 2, 5, 9. The other
		// form writes only maxUpdateTime.
		if(type==TYPE_SINGLE_DELETE){
			smb.addNode(list.size());
			for (long l : list) {
				smb.addNode(l);
			}
		}else{
			smb.addNode(maxUpdateTime);
		}
		
		return smb.getBytes();
	}

	@Override
	public String toString() {
		return "SendDelMyFeedMsgMessage [list=" + list + "]";
	}

}
