/*
 * Decodes a sync notification that carries a type and an update time.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageSyncNotify extends AbsRecvMessage {
    public short type;
    public long update_time;


    @Override
    protected void setSubData(DataParser pdp) throws ConvertDataException {
        // Reads a short then a long; the update time is kept as received, without the factor of
        // 1000 that other messages apply.
        type = pdp.parseShort();
        update_time = pdp.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageTransAck [type=" + type + ", update_time=" + update_time
                + "]";
    }

}
