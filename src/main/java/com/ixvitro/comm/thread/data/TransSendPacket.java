/*
 * Gives a split packet a pass-through ID from its creation time in seconds.
 */
package com.ixvitro.comm.thread.data;

public abstract class TransSendPacket extends SendPacket {

    public long transId ;

    public TransSendPacket() {
        super();
        transId = System.currentTimeMillis()/1000;
    }


}
