package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 
 * 描述:服务器分包数据包头
 */
public class SMessagePacket {

    /**
     * This is an int, filled from a short read with the low byte first.
     */
    public int mLen;

    public int mCmd;

    public long mSeqNum;

    public long mSessionID;

    public int mType;

    public int mDataLen;

    /**
     * @return the mLen
     */
    public long getmLen() {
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
    public int getmCmd() {
        return mCmd;
    }

    /**
     * @param mCmd the mCmd to set
     */
    public void setmCmd(int mCmd) {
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

    /**
     * @return the mType
     */
    public int getmType() {
        return mType;
    }

    /**
     * @param mType the mType to set
     */
    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * @return the mDataLen
     */
    public int getmDataLen() {
        return mDataLen;
    }

    /**
     * @param mDataLen the mDataLen to set
     */
    public void setmDataLen(int mDataLen) {
        this.mDataLen = mDataLen;
    }

    /**
     * 构造方法
     */
    public SMessagePacket() {

    }

    /**
     * 构造方法
     * @param mLen
     * @param mCmd
     * @param mSeqNum
     * @param mSessionID
     * @param mType
     * @param mDataLen
     */
    public SMessagePacket(int mLen, int mCmd, long mSeqNum, long mSessionID, int mType, int mDataLen) {
        super();
        this.mLen = mLen;
        this.mCmd = mCmd;
        this.mSeqNum = mSeqNum;
        this.mSessionID = mSessionID;
        this.mType = mType;
        this.mDataLen = mDataLen;
    }

    /**
     * Reads length, command, sequence, session and type, then reads and discards one more short.
     * The data length comes from mLen instead.
     */
    public void fromBytes(DataParser reader) throws ConvertDataException {
        mLen = reader.parseShortLH();
        mCmd = reader.parseShort();
        mSeqNum = reader.parseLong();
        mSessionID = reader.parseLong();
        mType = reader.parseShort();
        reader.parseShort();//分包数据一般没有数据长度字段.
        // The data length is the header length minus 16. For example, mLen 1416 gives mDataLen
        // 1400.
        mDataLen = mLen - 16;
        // If the length field is zero or negative, the whole buffer length is used. A 100-byte
        // buffer gives mDataLen 84.
        if (mLen <= 0) {
            mLen = reader.getData().length;
            mDataLen = mLen - 16;
        }
    }



}
