/*
 * Bundles a call record with the base chat and person it refers to. Both are looked up from
 * BaseChatCache and PersonCache once, when the object is built. The getters then read the record's
 * time, id and direction.
 */
package com.ixvitro.bossmailQNew.activity.callrecord;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.io.Serializable;

public class CallLog implements Serializable {
	private static final long serialVersionUID = 1L;
	private CallRecord callRecord;
	private BaseChat basechat;
	private Person person;
	
	public CallLog(CallRecord cr){
		this.callRecord = cr;
		// Resolved only at construction, so later changes to either cache are not seen by this
		// object.
		this.basechat = BaseChatCache.getBaseChatById(cr.baseChatId);
		this.person = PersonCache.getPersonNotNullById(cr.sender);
	}
	
	public BaseChat getBaseChat(){
		return this.basechat;
	}
	
	public Person getPerson(){
		return this.person;
	}
	
	public long getTime(){
		return this.callRecord.logTime;
	}
	
	public CallRecord getCallRecord(){
		return this.callRecord;
	}
	
	public boolean isSend(){
		return this.callRecord.isout;
	}
	
	public long getId(){
		return this.callRecord.id;
	}
	
}
