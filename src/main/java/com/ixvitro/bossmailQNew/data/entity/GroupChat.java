/*
 * Group chat message type that adds nothing to ChatMessage except its serialization id.
 */
package com.ixvitro.bossmailQNew.data.entity;

public class GroupChat extends ChatMessage {

	private static final long serialVersionUID = -4180413792029363278L;

}
