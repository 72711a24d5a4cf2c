/*
 * A ChatMessage subtype for broadcast messages; it adds no fields and prints only its content.
 */
package com.ixvitro.bossmailQNew.data.entity;

/**
 * 广播消息
 */
public class BroadCast extends ChatMessage {

	private static final long serialVersionUID = -388673412710326444L;

	public BroadCast() {

	}

	@Override
	public String toString() {
		return "broadcast{content:"+this.content+"}";
	}
}
