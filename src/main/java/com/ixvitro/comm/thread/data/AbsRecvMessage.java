/*
 * Decodes the fixed header of an incoming message from a DataParser and hands the same parser to a
 * subclass for the body. convertByDp fixes the order: header first through fromBytes, then
 * setSubData.
 */
package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 
 * 描述:抽象接受消息体
 */
public abstract class AbsRecvMessage implements IConvertRecvMsg {
    public int   mLen;

    public short mCmd;      // 2

    public long  mSeqNum;   // 8

    public long  mSessionID; // 8




    public void convertByDp(DataParser dp) throws ConvertDataException {
        // Header fields are read before the subclass hook, so setSubData sees the parser
        // positioned after the session ID.
        fromBytes(dp);
        setSubData(dp);
    }

    /**
     * 
     * 描述: 子类完成该方法
     * @param dp
     * @throws ConvertDataException
     */
    protected abstract void setSubData(DataParser dp) throws ConvertDataException;




    public int getmLen() {
        return mLen;
    }

    public short getmCmd() {
        return mCmd;
    }

    public long getmSeqNum() {
        return mSeqNum;
    }

    public long getmSessionID() {
        return mSessionID;
    }

    private void fromBytes(DataParser reader) throws ConvertDataException {
        mLen = reader.parseShortLH();    // 后台没有按照规范文档转换字节序  凡是short包的长度字段 统一采用低字节位于高字节前端进行传输
        mCmd = reader.parseShort();
        mSeqNum = reader.parseLong();
        mSessionID = reader.parseLong();

    }
}
