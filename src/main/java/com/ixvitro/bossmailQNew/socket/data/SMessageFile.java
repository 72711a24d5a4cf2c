/*
 * Carries a file-transfer notice. Built with a target and file details, its body holds sender,
 * receiver, file id, the size as two longs and a 1024-wide name. Parsed from bytes, a receiver sid
 * and update time come first. convertToFileProxyConnect copies it into a proxy-connect request.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageFile extends Message {

    // 发送文件客户端id
    public long mFrom;
    // 发送文件给那个邮箱
    public long mTo;
    // 文件的id
    public long mFileId;
    // 文件的大小
    public long mFileSizeHigh;
    public long mFileSizeLow;
    // 文件名称
    public String fileName = "";

    public long mRecvSidHigh;
    public long mRecvSidLow;
    public long recvSid;
    public long updateTime;

    public SMessageFile() {

    }

    public SMessageFile(long fileSize, String fileName, long mToId, long fileId, boolean isEmailFile) {
        // Email files go out as command 225, other files as 41.
        if (isEmailFile) {
            // 发送邮件消息
            this.mCmd = 225;
        } else {
            this.mCmd = 41;
        }

        this.mFrom = GlobalData.currentAccount.person.personId;
        // 发送消息给
        this.mTo = mToId;
        this.mFileId = fileId;
        this.mFileSizeLow = fileSize;
        // The high field is the size shifted right 32 bits, and the low field keeps the full size
        // as given; for 5,000,000,000 bytes the high field is 1.
        this.mFileSizeHigh = fileSize >> 32;
        // 文件名称
        this.fileName = fileName;
    }

    @Override
    protected void setSubByte(SendMessageBuilder builder) throws IOException {
        builder.addNode(mFrom);
        builder.addNode(mTo);
        builder.addNode(mFileId);
        builder.addNode(mFileSizeHigh);
        builder.addNode(mFileSizeLow);
        builder.addNode(fileName, 1024);
    }

    public void convertFromByte(byte[] bodyBytes) throws ConvertDataException {
        DataParser parser = new DataParser(bodyBytes);
        // The inherited parse runs first on this parser, then this class's override continues from
        // where it stopped.
        super.convertFromByte(parser);
        convertFromByte(parser);
    }

    @Override
    public void convertFromByte(DataParser parser) throws ConvertDataException {
        mRecvSidHigh = parser.parseLong();
        mRecvSidLow = parser.parseLong();
        // Joins the two halves into one value, with the high half moved into the upper 32 bits.
        recvSid = mRecvSidLow & 0xFFFFFFFF
                | (mRecvSidHigh << 32) & 0xFFFFFFFF00000000L;
        // Scaled by 1000 on read, e.g. 1,600,000 becomes 1,600,000,000.
        updateTime = parser.parseLong() * 1000L;

        mFrom = parser.parseLong();
        mTo = parser.parseLong();
        mFileId = parser.parseLong();
        mFileSizeHigh = parser.parseLong();
        mFileSizeLow = parser.parseLong();

        fileName = parser.parseString(1024);
        // The name arrives in a fixed 1024-wide field, and everything from the first NUL on is
        // dropped, so "a.txt" followed by padding becomes "a.txt".
        int index = fileName.indexOf("\0");
        if (index >= 0) {
            fileName = fileName.substring(0, index);
        }
        ZzyUtil.printMessage(toString());
    }

    public SMessageFileProxyConnect convertToFileProxyConnect(short cmdCode) {
        SMessageFileProxyConnect fpc = new SMessageFileProxyConnect(cmdCode);
        fpc.mFileSizeHigh = this.mFileSizeHigh;
        fpc.mFileSizeLow = this.mFileSizeLow;
        fpc.mFrom = this.mFrom;
        fpc.mId = this.mFileId;
        // Takes its sequence number from GlobalData.getOfflineServerSeqNum, not from this message.
        fpc.setmSeqNum(GlobalData.getOfflineServerSeqNum());
        fpc.mto = this.mTo;
        // Replaces the command passed to the constructor, so the result always carries 29. User
        // name, password, checksum and start offset are not set here.
        fpc.setmCmd((short) 29);

        return fpc;
    }

    @Override
    public String toString() {
        return "SMessageFile [mFrom=" + mFrom + ", mTo=" + mTo + ", mFileId="
                + mFileId + ", mFileSizeHigh=" + mFileSizeHigh
                + ", mFileSizeLow=" + mFileSizeLow + ", fileName=" + fileName
                + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
                + ", mSessionID=" + mSessionID + "]";
    }

}
