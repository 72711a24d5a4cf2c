/*
 * System message that adds nothing to ChatMessage except a toString that prints only its content.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 系统消息实体
 * 
 * 
 */
public class SystemChat extends ChatMessage {
	private static final long serialVersionUID = 6238142618045619656L;

	@Override
	public String toString() {
		return "syschat{" + "content:" + this.content + "}";
	}

}
