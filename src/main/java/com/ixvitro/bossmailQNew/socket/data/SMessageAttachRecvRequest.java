/*
 * Builds the attachment receive request under command 0x4e22. setSubByte writes the source, id,
 * starting size, checksum and type in that order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachRecvRequest extends Message
{

    public long mFrom; // ID来源

    public long mId; // 原ID

    public long mStartFileSize;

    public String mCheckSum;// 分块校验和

    public short mType; // 类型

    public SMessageAttachRecvRequest(long from, long id, long startFileSize, short type)
    {
        super(null);
        mCmd = 0x4e22;
        this.mFrom = from;
        this.mId = id;
        this.mStartFileSize = startFileSize;
        // A fixed 33-character string that exactly fills the 33-wide field written in setSubByte.
        this.mCheckSum = "012345678901234567890123456789012";
        this.mType = type;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mFrom);
        b.addNode(mId);
        b.addNode(mStartFileSize);
        b.addNode(mCheckSum, 33);
        b.addNode(mType);
    }

    @Override
    public String toString()
    {
        return "SMessageAttachRecvRequest [mFrom=" + mFrom + ", mId=" + mId + ", mStartFileSize=" + mStartFileSize + ", mCheckSum=" + mCheckSum
                + ", mType=" + mType + "]";
    }

}
