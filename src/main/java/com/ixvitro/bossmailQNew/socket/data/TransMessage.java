/*
 * Message subtype that stamps a transaction id in whole seconds and a sequence number from
 * GlobalData. It writes the id first in the body and leaves the rest to setTransSubByte.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.SendMessageBuilder;

import java.io.IOException;

public abstract class TransMessage extends Message {
    public long transId;

    public TransMessage() {
        // Two messages created within the same second share this value.
        transId = System.currentTimeMillis() / 1000;
        setmSeqNum(GlobalData.getSeqNum());
    }

    @Override
    protected void setSubByte(SendMessageBuilder smb) throws IOException {
        smb.addNode(transId);
        setTransSubByte(smb);
    }

    protected abstract void setTransSubByte(SendMessageBuilder smb) throws IOException;
}
