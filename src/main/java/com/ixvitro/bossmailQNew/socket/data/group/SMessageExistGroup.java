/*
 * Builds the group-member query packet, command 0x0091, and keeps the given callback on it. The
 * body has the same layout as the add-member packet: transaction id, group sid, count of ids, then
 * each id as a long.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;
import java.util.List;

/**
 * 查询群成员任务
 */
public class SMessageExistGroup extends TransSendPacket{

	public long sid;
	public List<Long> ids;
	
	public SMessageExistGroup(long sid,List<Long> ids, IMessageCallBack mCallback) {
		mCmd=0x0091;
		setmCallback(mCallback);
		this.sid=sid;
		this.ids=ids;
	}

	@Override
	public byte[] getBytes() throws IOException {
		SendByteBulider byteBulider=new SendByteBulider();
		byteBulider.addNode(transId);
		byteBulider.addNode(sid);
		// The count comes from the list size, so ids must not be null; a null element fails when
		// unboxed below.
		byteBulider.addNode(ids.size());
		for(Long nid:ids){
			byteBulider.addNode(nid.longValue());
		}
		return byteBulider.getBytes();
	}

	@Override
	public String toString() {
		return "SMessageExistGroup [sid=" + sid + ", ids=" + ids
				+ ", transId=" + transId + ", mCmd=" + mCmd + ", mCallback="
				+ mCallback + "]";
	}

}
