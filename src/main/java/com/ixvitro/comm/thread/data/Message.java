/*
 * Base for outgoing messages: getByte writes a header of command, security sequence and session ID
 * through a SendMessageBuilder, then lets the subclass append its body in setSubByte. A subclass
 * can drop the header by overriding isAddSuperNode. convertFromByte reads a received header back
 * into the same fields.
 */
package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 
 * 描述:发送消息基类
 */
public abstract class Message {

    protected short         mlen;

    protected short         mCmd;

    /**
     * 序列号应该是一个自增的值 用于标识唯一的消息
     */
    protected long          mSeqNum;
    
    /**
     * 安全认证序号
     */
    protected long mSecuritySeq;


    /**
     * 用户登录的回话标识
     */
    protected long          mSessionID;

    /**
     * Set only through the one-argument constructor or setmCallback; it stays null otherwise.
     */
    private IMessageCallBack mCallback = null;



    public Message(IMessageCallBack callback) {
        super();
        this.mCallback = callback;
    }

    /**构造方法
     * 
     */
    public Message() {
        super();
    }

    protected short getMlen() {
        return mlen;
    }

    protected void setMlen(short mlen) {
        this.mlen = mlen;

    }




    public short getmCmd() {
        return mCmd;
    }

    public void setmCmd(short mCmd) {
        this.mCmd = mCmd;
    }

    public long getmSeqNum() {
        return mSeqNum;
    }

    public void setmSeqNum(long mSeqNum) {
        this.mSeqNum = mSeqNum;
    }

    protected long getmSessionID() {
        return mSessionID;
    }

    public void setmSessionID(long mSessionID) {
        this.mSessionID = mSessionID;
    }

    public IMessageCallBack getmCallback() {
        return mCallback;
    }

    public void setmCallback(IMessageCallBack mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * @param mSecuritySeq the mSecuritySeq to set
     */
    public void setmSecuritySeq(long mSecuritySeq) {
        this.mSecuritySeq = mSecuritySeq;
    }

    public byte[] getByte() throws IOException {

        SendMessageBuilder builder = new SendMessageBuilder();
        // The header written here uses mSecuritySeq, not mSeqNum, and this method adds no node for
        // mlen.
        if (isAddSuperNode()) {
            builder.addNode(mCmd);
            builder.addNode(mSecuritySeq);

      
            builder.addNode(mSessionID);
 
        }

        // Runs after the header so the body follows it in the output; it also runs when the header
        // is skipped.
        setSubByte(builder);

        return builder.getBytes();


    }

 
    /**
     * 是否添加定长头结点默认添加
     * @return
     */
    protected boolean isAddSuperNode() {
        // Return false in a subclass to emit only the body.
        return true;
    }

    protected abstract void setSubByte(SendMessageBuilder builder) throws IOException;



    /**
     * 消息头解析
     * @param dp
     * @throws ConvertDataException
     */
    protected void convertFromByte(DataParser dp) throws ConvertDataException {
        // Here the length is read with parseShortLH, as in SMessage and AbsRecvMessage.
        mlen = dp.parseShortLH();

        // Reads command, sequence number and session ID in that order after the length; the
        // sequence goes into mSeqNum, not mSecuritySeq.
        mCmd = dp.parseShort();
        mSeqNum = dp.parseLong();
        mSessionID = dp.parseLong();


    }

    @Override
    public String toString() {
        return "Message [mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }


}
