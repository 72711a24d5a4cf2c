/*
 * Builds the packet that adds members to a group, command 0x008e, and keeps the given callback on
 * it. getBytes writes the transaction id, the group sid, the member count and then each id as a
 * long.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.List;

/**
 * 添加群成员
 */
public class SMessageAddGroupMember extends TransSendPacket{

	public long sid;
	public List<Long> ids;
	
	public SMessageAddGroupMember(long sid,List<Long> ids, IMessageCallBack mCallback) {
		mCmd=0x008e;
		setmCallback(mCallback);
		this.sid=sid;
		this.ids=ids;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider byteBulider=new SendByteBulider();
		byteBulider.addNode(transId);
		byteBulider.addNode(sid);
		// With an empty list a count of zero is sent and the loop below writes nothing.
		byteBulider.addNode(ids.size());
		// A null element in ids throws here when it is unboxed.
		for(Long nid:ids){
			byteBulider.addNode(nid.longValue());
		}
		return byteBulider.getBytes();
	}

	@Override
	public String toString() {
		return "SMessageAddGroupMember [sid=" + sid + ", ids=" + ids
				+ ", transId=" + transId + ", mCmd=" + mCmd + ", mCallback="
				+ mCallback + "]";
	}

}
