/*
 * Carries the reply to an attachment receive request. convertBytes reads the header, then the
 * state, file size and mStartFileSize. setSubByte writes the same three values in the same order.
 * The state codes are listed on mState.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachRecvAck extends Message
{

    public long mState; // 0表示不存在该文件，1表示发送完成,2开始断点续传，3断点续传定位处理完毕

    public long mFileSize; // 文件的大小

    public long mStartFileSize;

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mState);
        b.addNode(mFileSize);
        b.addNode(mStartFileSize);
    }

    public void convertBytes(byte[] data) throws ConvertDataException
    {
        DataParser dp = new DataParser(data);
        mlen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
        // Body fields follow the header in this order, and setSubByte writes them identically, so
        // both directions agree on each field's position.
        mState = dp.parseLong();
        mFileSize = dp.parseLong();
        mStartFileSize = dp.parseLong();
    }

    @Override
    public String toString()
    {
        return "SMessageAttachRecvAck [mState=" + mState + ", mFileSize=" + mFileSize + ", mStartFileSize=" + mStartFileSize + ", mlen=" + mlen
                + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
