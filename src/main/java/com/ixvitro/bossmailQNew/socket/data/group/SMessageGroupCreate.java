/*
 * Builds the create-group request, command 0x0085. Its body is the validate flag, the name in a
 * 61-wide field and the synopsis in a 770-wide field.
 */
package com.ixvitro.bossmailQNew.socket.data.group;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 创建群
 */
public class SMessageGroupCreate extends TransMessage{

	public short validateType;	 //是否验证
	public String name; 			// 群名
	public String synopsis="";	 // 简介
	
	public SMessageGroupCreate(String name) {
		mCmd=0x0085;
		// validateType starts at 1 and synopsis starts empty, so a caller only has to supply the
		// name.
		validateType=1;
		this.name=name;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder byteBulider)throws IOException {
		byteBulider.addNode(validateType);
		byteBulider.addNode(name,61);
		byteBulider.addNode(synopsis,770);
	}
	
	
}
