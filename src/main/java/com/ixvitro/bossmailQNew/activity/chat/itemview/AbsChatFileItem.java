/*
 * Abstract base for chat items tied to a transferred file, adding the two callbacks a transfer
 * uses: one for progress updates and one for when the file record changes.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public abstract class AbsChatFileItem extends AbsChatItem {
    public AbsChatFileItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);
    }

    public abstract void updateProgress(int progress);

    public abstract void updateFileView(FileTranslation fileTrans);
}
