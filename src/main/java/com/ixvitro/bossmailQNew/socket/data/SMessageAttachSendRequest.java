/*
 * Builds the attachment send request under command 0x4e24, carrying the source, target, id, file
 * size, start offset, checksum and type in the order setSubByte writes them.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachSendRequest extends Message
{

    public long mFrom; // ID来源

    public long mTo;
    public long mId; // 原ID

    public long mFileSize;

    public long mStartFileSize;

    public String mCheckSum;// 分块校验和

    public short mType; // 类型

    public SMessageAttachSendRequest(long from, long to, long id, long filesize, String checksum, short type)
    {
        super(null);
        this.mFrom = from;
        this.mTo = to;
        this.mId = id;
        this.mFileSize = filesize;
        this.mCmd = 0x4e24;
        // The start offset is always 0 here, so every send request begins at the start of the
        // file. The resume position arrives in SMessageAttachSendAck.
        this.mStartFileSize = 0;
        this.mCheckSum = checksum;
        this.mType = type;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mFrom);
        b.addNode(mTo);
        b.addNode(mId);
        b.addNode(mFileSize);
        b.addNode(mStartFileSize);
        // The checksum goes in a 34-wide field, one wider than the receive request's 33.
        b.addNode(mCheckSum, 34);
        b.addNode(mType);
    }

}
