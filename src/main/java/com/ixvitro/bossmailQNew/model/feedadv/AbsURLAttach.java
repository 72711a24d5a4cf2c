/*
 * Wraps one URLAttach entity and copies it to and from a URLAttachDB. The only subclass adds no
 * behaviour, so every attachment is read and stored the same way.
 */
package com.ixvitro.bossmailQNew.model.feedadv;

import com.ixvitro.bossmailQNew.data.entity.URLAttach;
import com.ixvitro.bossmailQNew.database.URLAttachDB;

/**
 * URL绑定 
 *
 */
public abstract class AbsURLAttach {
	
	private URLAttach attach;
	
	public AbsURLAttach(URLAttach attach) {
		this.attach = attach;
	}
	
	public String getUrl(){
		return attach.url;
	}
	
	public void setMsgId(long msgId){
		attach.msgId = msgId;
	}
	
	public void insertToDB(URLAttachDB db) {
		// The id returned by addItem is written back into the entity, so later calls on this
		// object carry the stored row's id.
		attach.id = db.addItem(attach);
	}
	
	public void updateToDB(URLAttachDB db, long id) {
		attach.id = id;
		db.updateItem(attach);
	}
	
	public void removeFromDB(URLAttachDB db) {
		db.removeItem(attach);
	}

	@Override
	public String toString() {
		return "AbsURLAttach [attach=" + attach + "]";
	}
	
}
