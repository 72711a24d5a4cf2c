package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 
 * 描述:服务器发送字节包头
 */
public class SMessage {
    /**
     * This is an int, but it is filled from a short read with the low byte first.
     */
    public int mLen;

    public short mCmd;

    /**
     * 序列号应该是一个自增的值 用于标识唯一的消息
     */
    public long mSeqNum;

    /**
     * 用户登录的回话标识
     */
    public long mSessionID;

    /**
     * @return the mLen
     */
    public int getmLen() {
        return mLen;
    }

    /**
     * @param mLen the mLen to set
     */
    public void setmLen(int mLen) {
        this.mLen = mLen;
    }

    /**
     * @return the mCmd
     */
    public short getmCmd() {
        return mCmd;
    }

    /**
     * @param mCmd the mCmd to set
     */
    public void setmCmd(short mCmd) {
        this.mCmd = mCmd;
    }

    /**
     * @return the mSeqNum
     */
    public long getmSeqNum() {
        return mSeqNum;
    }

    /**
     * @param mSeqNum the mSeqNum to set
     */
    public void setmSeqNum(long mSeqNum) {
        this.mSeqNum = mSeqNum;
    }

    /**
     * @return the mSessionID
     */
    public long getmSessionID() {
        return mSessionID;
    }

    /**
     * @param mSessionID the mSessionID to set
     */
    public void setmSessionID(long mSessionID) {
        this.mSessionID = mSessionID;
    }

    @Override
    public String toString() {
        return "mLen:" + mLen + " mCmd:" + mCmd + " mSeqNum:" + mSeqNum + " mSessionID:" + mSessionID;
    }

    /**
     * Same header layout as AbsRecvMessage.fromBytes. The length uses parseShortLH because the
     * server sends the low byte of short length fields first.
     */
    public void fromBytes(DataParser reader) throws ConvertDataException {
        mLen = reader.parseShortLH();
        mCmd = reader.parseShort();
        mSeqNum = reader.parseLong();
        mSessionID = reader.parseLong();
    }

    /**
     * Does nothing, and fromBytes does not call it, so any body bytes are left unread.
     */
    protected void setSubData(DataParser dataParser) {

    }
}
