/*
 * Reply to an attachment send request. convertBytes reads the header, then the state and resume
 * offset, and setSubByte writes the same two values in the same order. The state codes are listed
 * on mState; 1 means sending may start or the file already exists.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachSendAck extends Message
{

    public long mState; // 0表示空间不足，1表示开始发送/存在文件.. 5表示非法操作（对于业务，下同）

    public long mStartFileSize; // 断点位置

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mState);
        b.addNode(mStartFileSize);
    }

    public void convertBytes(byte[] data) throws ConvertDataException
    {
        DataParser dp = new DataParser(data);
        mlen = dp.parseShort();
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();
        mState = dp.parseLong();
        // Nothing is read after the offset, so any extra bytes in data are left unread.
        mStartFileSize = dp.parseLong();
    }

    @Override
    public String toString()
    {
        return "SMessageAttachSendAck [mState=" + mState + ", mStartFileSize=" + mStartFileSize + ", mlen=" + mlen + ", mCmd=" + mCmd
                + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
