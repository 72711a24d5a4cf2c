/*
 * Serializable base for conversation list entries that wraps one BaseChat and exposes its fields
 * through getters. Subclasses decide what deleteConversation removes. They may also override
 * getShowSubject to change the subject that is displayed.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

import java.io.Serializable;

public abstract class AbsConversation implements Serializable {
	private static final long serialVersionUID = -6845285486341566962L;
	/**
	 * Every getter reads through this reference, so a null bc makes any of them throw
	 * NullPointerException.
	 */
	protected BaseChat bc;

	public AbsConversation(BaseChat bc) {
		this.bc = bc;
	}

	public long getId() {
		return this.bc.id;
	}

	public abstract void deleteConversation();
	
	public String getSubject(){
		return bc.subject;
	}

	
	public BaseChat getBc() {
		return bc;
	}

	public String getCurrentPartner() {
		return bc.currentPartner;
	}

	public String getPartner() {
		return bc.partner;
	}

	public short getType() {
		return bc.type;
	}

	public int getUnreadCount() {
		return bc.unReadNum;
	}

	public long getCreateId() {
		return bc.createId;
	}
	
	public long getLastUpdateTime(){
		return bc.lastUpdateTime;
	}

	/**
	 * Returns the plain subject here; MultichatConversation overrides it to add the last sender's
	 * name in front.
	 */
	public String getShowSubject() {
		return bc.subject;
	}

}
