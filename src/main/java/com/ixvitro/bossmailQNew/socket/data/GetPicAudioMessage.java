/*
 * Requests a picture or audio file by name, sending the name's length followed by the name itself.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class GetPicAudioMessage extends Message
{

    String filename;

    public GetPicAudioMessage(String fil)
    {
        // The appended terminator counts in the length sent, so "a.jpg" goes out as length 6.
        filename = fil + '\0';
        mCmd = 0x4c;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(filename.length());
        b.addNode(filename);
    }

}
