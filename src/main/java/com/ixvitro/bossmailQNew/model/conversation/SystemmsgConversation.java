/*
 * System-message conversation that loads its SystemChat from SysChatDB by the BaseChat id. It does
 * this lazily on first use and reuses the result after that. Deletion is CommonConversation's.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.SysChatDB;

public class SystemmsgConversation extends CommonConversation {

	private static final long serialVersionUID = -7999329861686173714L;
	private SystemChat systemchat;

	public SystemmsgConversation(BaseChat bc) {
		super(bc);
	}

	public SystemChat getSystemchat() {
		// A null lookup result is not kept, so the query repeats on each call until a row is
		// found.
		if (systemchat == null) {
			SysChatDB sysChatDB = new SysChatDB();
			systemchat = sysChatDB.getSysChatByBaseChatId(bc.id);
		}
		return systemchat;
	}

	public String getContent() {
		// Throws NullPointerException when no SystemChat row exists for this conversation's id.
		return getSystemchat().content;
	}

	@Override
	public void deleteConversation() {
		super.deleteConversation();
	}

}
