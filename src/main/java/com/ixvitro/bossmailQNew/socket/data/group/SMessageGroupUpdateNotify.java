package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 群信息修改的消息
 * 
 * 
 */
public class SMessageGroupUpdateNotify extends AbsRecvMessage {
	/**
	 * 群ID
	 */
	public long sid;
	/**
	 * 更新时间
	 */
	public long updateTime;

	/**
	 * 群名称
	 */
	public String name;

	/**
	 * 同意方式
	 */
	public short validateType;

	public String remark;

	@Override
	protected void setSubData(DataParser dataParser)
			throws ConvertDataException {
		// Fields are read in wire order: sid, updateTime, validateType, name, remark. Reordering
		// these calls shifts every later field.
		sid = dataParser.parseLong();
		updateTime = dataParser.parseLong();
		validateType = dataParser.parseShort();
		// The name takes a fixed 61-unit slot and is cut at the first NUL. A NUL at index 0 leaves
		// an empty string.
		name = dataParser.parseString(61);
		int index = name.indexOf("\0");
		if (index >= 0) {
			name = name.substring(0, index);
		}
		// The remark slot is 256*3+1 = 769 units and is trimmed the same way.
		remark = dataParser.parseString(256 * 3 + 1);
		index = remark.indexOf("\0");
		if (index >= 0) {
			remark = remark.substring(0, index);
		}
	}

	@Override
	public String toString() {
		return "SMessageGroupUpdateNotify [sid=" + sid + ", updateTime="
				+ updateTime + ", name=" + name + "]";
	}
}
