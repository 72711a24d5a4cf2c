/*
 * Base for the file states: it keeps the item and the isBQDataLinkFile flag that states pass on,
 * and makes the record text default to the file state text.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;

public abstract class AbsFileState implements IFileState {

	protected ChatFileItem item;
	protected boolean isBQDataLinkFile;

	public AbsFileState(ChatFileItem item, boolean isBQDataLinkFile) {
		this.item = item;
		this.isBQDataLinkFile = isBQDataLinkFile;
	}

	@Override
	public String getRecordStateString() {
		return getFileStateString();
	}
}
