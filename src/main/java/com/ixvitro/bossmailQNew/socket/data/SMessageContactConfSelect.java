/*
 * Request whose body is a single long, the last known update time. The caller supplies the command
 * code, so any command with this one-field layout can use this class.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

// 获取SessionID对应的最大Push更新时间
public class SMessageContactConfSelect extends Message {

	public long update_time;
	
	public SMessageContactConfSelect(long update_time,short cmdcode) {
		this.update_time = update_time;
		mCmd = cmdcode;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(update_time);
	}

	@Override
	public String toString() {
		return "SMessageContactConfSelect [update_time=" + update_time + "]";
	}

}
