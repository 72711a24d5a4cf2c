/*
 * Permission-configuration sync request, command 266, whose body is only the last update time as a
 * single long.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

// 此消息同步权限配置信息
public class SMessagePrivSelect extends Message {

	public long updateTime;

	public SMessagePrivSelect(long updateTime) {
		super();
		this.mCmd = 266;
		this.updateTime = updateTime;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(updateTime);
	}

	@Override
	public String toString() {
		return "SMessagePrivSelect [updateTime=" + updateTime + "]";
	}
}
