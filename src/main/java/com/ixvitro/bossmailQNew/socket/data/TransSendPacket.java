/*
 * SendPacket base that stamps a transaction id, in epoch seconds, at construction.
 */
package com.ixvitro.bossmailQNew.socket.data;

public abstract class TransSendPacket extends SendPacket {
    public long transId;

    public TransSendPacket() {
        transId = System.currentTimeMillis() / 1000;
    }
}
