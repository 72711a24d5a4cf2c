/*
 * Wraps an opaque byte payload for pass-through. The constructor records the type, command and
 * payload length. getByte writes the whole packet itself: the header fields, then the type, the
 * length and the raw bytes, without going through setSubByte.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class PacketMessage extends Message
{

    protected short mType; // 身份类型

    protected short mDataLen; // 透传数据长度

    protected byte[] datas; // 透传数据

    @Override
    public byte[] getByte()
    {

        SendMessageBuilder builder = new SendMessageBuilder();
        try
        {
            builder.addNode(mCmd);
            // Only a zero mSeqNum on a command other than 0x07 sends that zero. Every other case
            // sends mSecuritySeq, for example mSeqNum 5, or cmd 0x07 with any mSeqNum.
            if (mSeqNum == 0 && mCmd != 0x07)
            {
                builder.addNode(mSeqNum);
            } else
            {
                builder.addNode(mSecuritySeq);
            }
            builder.addNode(mSessionID);
            builder.addNode(mType);
            builder.addNode(mDataLen);
            builder.addNode(datas);
            return builder.getBytes2();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any failure while building is printed and yields null, so callers must check the result.
        return null;
    }

    public PacketMessage(byte[] datas, short type, short cmd)
    {
        this.datas = datas;
        this.mType = type;
        // Payloads longer than 32767 bytes wrap to a negative length in this short cast.
        this.mDataLen = (short) datas.length;
        this.mCmd = cmd;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {

    }

}
