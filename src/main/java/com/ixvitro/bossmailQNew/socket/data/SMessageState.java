/*
 * Outgoing packet with command 15 whose body is two longs, mid then mstate, both fixed at
 * construction.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageState extends Message {

    private long mid;
    private long  mstate;


    public SMessageState(long mid, long mstate) {
        super();
        this.mid = mid;
        this.mstate = mstate;
        this.mCmd = 15;
    }

    @Override
    protected void setSubByte(SendMessageBuilder sendMessageBuilder)
            throws IOException {
        // Order on the wire is mid first, then mstate.
        sendMessageBuilder.addNode(mid);
        sendMessageBuilder.addNode(mstate);
    }

}
