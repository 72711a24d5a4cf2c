/*
 * Builds the outgoing request for a batch of contacts. The constructor stores the update time and
 * type, fixes contacttype to 1 and sets the command code. setSubByte then writes those longs
 * followed by a run of short flags. The count field munm must equal the number of flags that
 * follow, so both the constructor and setSubByte check ServiceMode's auto-register mode and add
 * three extra entries when it is on.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;

public class ContactSelectMultipleMessage extends Message
{
    private long updatetime; // 用来获取最新更新blog
    /**
     * Flag count sent ahead of the flags: 20 normally and 23 in auto-register mode, matching the
     * shorts written in setSubByte.
     */
    private long munm = 20; // 20个个数
    private long type; // 用来获取最新更新blog
    // 获取mode为in时候的标示0是不获取，1是获取
    private long contacttype;

    public ContactSelectMultipleMessage(long u, long m, long i)
    {
        updatetime = u;
        type = m;
        contacttype = 1;// getcall status
        mCmd = 0x50;
        // Auto-register mode adds the three personal-contact flags at the end of setSubByte, which
        // raises the count from 20 to 23. The mode must not change between construction and
        // serialization, or the count and the flags will disagree.
        if (ServiceMode.getInstance().IS_MODE_AUTO_REGISTER())
        {
            munm = 20 + 3;
        }

    }

    protected boolean isHL()
    {
        return false;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        // Four long fields come first in this fixed order, followed by twenty shorts written with
        // addNodeWithoutHL.
        b.addNode(updatetime);
        b.addNode(munm);
        b.addNode(type);
        b.addNode(contacttype);
        b.addNodeWithoutHL((short) 1); // sstatus
        b.addNodeWithoutHL((short) 1); // fstatus
        b.addNodeWithoutHL((short) 0); // recerstatus
        b.addNodeWithoutHL((short) 0); // senderstatus
        b.addNodeWithoutHL((short) 1); // sinarea群联系人的发送刷新状态
        b.addNodeWithoutHL((short) 1); // sinphone
        b.addNodeWithoutHL((short) 1); // sinqqnum
        b.addNodeWithoutHL((short) 1); // sintencent
        b.addNodeWithoutHL((short) 1); // sincall
        b.addNodeWithoutHL((short) 0); // sinsina@
        b.addNodeWithoutHL((short) 0); // sinsnum
        b.addNodeWithoutHL((short) 0); // sindepartment
        b.addNodeWithoutHL((short) 0); // sintitle
        b.addNodeWithoutHL((short) 1); // sinaddressbook
        b.addNodeWithoutHL((short) 1); // sinipphone
        b.addNodeWithoutHL((short) 0); // spp@
        b.addNodeWithoutHL((short) 0); // sfo@
        b.addNodeWithoutHL((short) 0); // sinineicall
        b.addNodeWithoutHL((short) 0); // sinxinlang
        b.addNodeWithoutHL((short) 1); // sms
        if (ServiceMode.getInstance().IS_MODE_AUTO_REGISTER())
        {
            b.addNodeWithoutHL((short) 1); // insum，个人联系人的收取刷新状态
            b.addNodeWithoutHL((short) 1); // in-area，个人联系人的发送刷新状态
            b.addNodeWithoutHL((short) 1); // in-qnum，个人联系人的发送刷新状态
        }
    }

    @Override
    public String toString()
    {
        return "ContactSelectMultipleMessage [updatetime=" + updatetime + ", munm=" + munm + ", type=" + type + ", contacttype=" + contacttype
                + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
