/*
 * Parses the notice of a group's do-not-disturb level. The leading long is read and dropped, then
 * the sid, contact id, level short and update time follow in that order.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 群聊零打扰设置通知
 */
public class SMessageGroupSetLevelNotify extends AbsRecvMessage{
	public long sId; // 群sid
	public long contactId; // 群mid
	public short lever; // 0不开启 1 开启
	public long updateTime; // :ms
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException {
		// This long must still be read so that the fields after it line up.
		parser.parseLong(); // 客户端自己生成的。自己回来的时可以判断
		sId=parser.parseLong();
		contactId=parser.parseLong();
		lever=parser.parseShort();
		updateTime=parser.parseLong();	
	}
}
