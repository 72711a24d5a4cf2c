/*
 * Header-only message: it sets the command and optionally a sequence number, and setSubByte adds
 * no body.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

public class SMessageCmd extends Message
{

    public SMessageCmd(short cmd)
    {
        this.mCmd = cmd;
    }

    /**
     * Sets the sequence number as well; the one-argument constructor leaves mSeqNum as Message
     * initializes it.
     */
    public SMessageCmd(short cmd, long seq)
    {
        this.mCmd = cmd;
        this.mSeqNum = seq;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws ConvertDataException
    {

    }
}
