/*
 * Builds the attachment-server login request. The constructor fixes the command code and protocol
 * version 0x12, and setSubByte writes the version, username, password and source type in that
 * order.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageAttachLogin extends Message
{

    public long mVersion; // 协议版本

    public String mUsername; // 用户名称

    public String mPassword; // 用户密码

    public short mSourcetype; // 区分不同的登录

    public SMessageAttachLogin(String username, String password, short sourceType)
    {
        super(null);
        mCmd = 0x4e20;
        this.mVersion = 0x12;
        this.mUsername = username;
        this.mPassword = password;
        this.mSourcetype = sourceType;
    }

    @Override
    protected void setSubByte(SendMessageBuilder b) throws IOException
    {
        b.addNode(mVersion);
        // The username goes into a 260-wide field; the password field after it is 36 wide.
        b.addNode(mUsername, 260);

        // GlobalData.isFreeTrialAccount is read when the bytes are built, not at construction.
        // Regular accounts send MD5.md5 of the password, while trial accounts send the password as
        // given; both go in the same 36-wide field.
        if (!GlobalData.isFreeTrialAccount)
        {
            b.addNode(MD5.md5(mPassword), 36);
        } else
        {
            b.addNode(mPassword, 36);
        }
        b.addNode(mSourcetype);
    }

    @Override
    public String toString()
    {
        return "SMessageAttachLogin [mVersion=" + mVersion + ", mUsername=" + mUsername + ", mPassword=" + mPassword + ", mSourcetype="
                + mSourcetype + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }

}
