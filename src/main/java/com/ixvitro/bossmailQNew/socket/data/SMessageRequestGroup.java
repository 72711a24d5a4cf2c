/*
 * Builds the outgoing packet with command 131; getBytes writes updateTime, then the id count, then
 * each id in array order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class SMessageRequestGroup  extends SendPacket{
    public long[] ids;
    public long updateTime;

    public SMessageRequestGroup(long[] ids, long updateTime) {
        super();
        this.ids = ids;
        this.updateTime = updateTime;
        this.mCmd=131;
    }

    @Override
    public byte[] getBytes() throws IOException {


        SendByteBulider bulider=new SendByteBulider();
        bulider.addNode(updateTime);
        // The count comes before the ids so the reader knows how many follow; for ids {7, 9} the
        // body is updateTime, 2, 7, 9.
        bulider.addNode(ids.length);
        for (long l: ids) {
            bulider.addNode(l);
        }
        return bulider.getBytes();
    }
}
