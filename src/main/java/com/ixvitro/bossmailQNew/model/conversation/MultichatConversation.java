/*
 * Multi-person conversation that builds two display strings. One is a member-count label built
 * from the partner id string. The other is the subject with the last sender's name in front. Both
 * read PersonCache and the current user held in GlobalData.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class MultichatConversation extends CommonConversation {
	private static final long serialVersionUID = 2121442174128163336L;

	public MultichatConversation(BaseChat bc) {
		super(bc);
	}

	public String getConverPartenerStr() {
		String converParinter = "";
		// An empty partner string is shown as one member without a cache lookup.
		if (bc.currentPartner.length() < 1) {
			converParinter = "(1人)";
		} else if (!containsPartner(GlobalData.currentPersonId)) {
			converParinter = "(" + (PersonCache.getPersonsByIdString(bc.currentPartner).size() + 1) + "人)";
		} else {
			converParinter = "(" + PersonCache.getPersonsByIdString(bc.currentPartner).size() + "人)";
		}
		return converParinter;
	}

	@Override
	public String getShowSubject() {
		String subject = bc.lastPersonInfo + ":";
		// When the last sender is the current account, no name prefix is shown.
		if (bc.lastPersonInfo == GlobalData.currentAccount.person.personId) {
			subject = "";
		} else {
			// If the sender is not cached, the raw id stays as the prefix, e.g. "42:" before the
			// subject.
			Person p = PersonCache.getPersonById(bc.lastPersonInfo);
			if (p != null) {
				subject = p.name + ":";
			}
		}
		subject = subject + bc.subject;
		return subject;
	}

	public boolean containsPartner(long personId) {
		return StringUtil.containsPerson(bc.currentPartner, "" + personId);
	}
}
