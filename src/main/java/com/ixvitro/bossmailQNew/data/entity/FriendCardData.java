/*
 * Serializable record of a contact card sent in chat: it links the chat ids to a person id and a
 * display name, and the name defaults to an empty string.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

public class FriendCardData implements Serializable {

	private static final long serialVersionUID = 2735616499546159090L;
	public long id;
	public long chatid;
	public long bashchatid;
	public long personId;
	public String name = "";
	
	@Override
	public String toString() {
		return "FriendCardData [id=" + id + ", chatid=" + chatid
				+ ", bashchatid=" + bashchatid + ", personId=" + personId
				+ ", name=" + name + "]";
	}
	
}
