/*
 * Acknowledgement message. The two-argument constructor sets the ack value and command for
 * sending, and setSubByte writes only the ack as the body. convertBytes fills the header and ack
 * from received bytes and logs the result.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAck extends Message
{

    public long mAck;

    public SMessageAck()
    {

    }

    public SMessageAck(long ack, short cmd)
    {
        this.mAck = ack;
        this.mCmd = cmd;
    }

    public void convertBytes(byte[] data) throws ConvertDataException
    {
        DataParser dp = new DataParser(data);
        // Header order is length, command, sequence, session, with the ack after them; the parser
        // must read in exactly that order.
        mlen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
        mAck = dp.parseLong();
        ZzyUtil.printMessage(toString());
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mAck);
    }

    @Override
    public String toString()
    {
        return "SMessageAck [mAck=" + mAck + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
