/*
 * Reads a reply of three longs: transaction id, state and update time, in that order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageNoHintResult extends AbsRecvMessage {

    public long transid;
    public long state;
    public long update_time;

    @Override
    protected void setSubData(DataParser parser) throws ConvertDataException {
        // The parse order is the wire order; moving a line shifts every field after it.
        transid = parser.parseLong();
        state = parser.parseLong();
        update_time = parser.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageCustomGroupCreateAck [transid=" + transid + ", state="
                + state + ", update_time=" + update_time + "]";
    }
}
