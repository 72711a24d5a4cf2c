/*
 * Builds a single-contact request: it sends the id, a count, and then that many short flags, each
 * set to 1.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;

public class ContactSelectSingleMessage extends Message
{
    private long mid; // 要删除的联系人ID
    private long munm = 20;// 个数

    public ContactSelectSingleMessage(long id)
    {
        mid = id;
        mCmd = 0x52;
        if (ServiceMode.getInstance().IS_MODE_AUTO_REGISTER())
        {
            // With auto-register on, 23 flags are written instead of 20; the loop below uses munm,
            // so the count and the flags always agree.
            munm = 20 + 3;
        }
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mid);
        b.addNode(munm);
        for (int i = 0; i < munm; i++)
        {
            b.addNodeWithoutHL((short) 1);
        }
    }

}
