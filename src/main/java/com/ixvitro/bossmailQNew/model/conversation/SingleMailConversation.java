/*
 * Mail conversation kind whose deletion comes from SingleTypeConversation.
 */
package com.ixvitro.bossmailQNew.model.conversation;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class SingleMailConversation extends SingleTypeConversation {
	private static final long serialVersionUID = -280984590354520273L;

	public SingleMailConversation(BaseChat bc) {
		super(bc);
	}

}
