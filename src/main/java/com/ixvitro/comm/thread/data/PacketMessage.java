/*
 * Wraps one chunk of payload as a packet with its own header: command, a sequence value, session
 * ID, a packet type and the chunk length, followed by the chunk bytes.
 */
package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 
 * 描述:分包消息数据
 */
public class PacketMessage extends Message {
    protected short mType; 

    protected byte[] datas;

    protected short mDataLen;



    @Override
    public byte[] getByte(){
        SendMessageBuilder builder = new SendMessageBuilder();
        try {
            builder.addNode(mCmd);
            // With mSeqNum still at its default 0 and any command other than 0x7, a zero is
            // written; otherwise the security sequence is.
            if (mSeqNum == 0 && mCmd != 0x7 ) {//验证包头的非安全序号
                builder.addNode(mSeqNum);
            }else {
                builder.addNode(mSecuritySeq);
			}
    
            builder.addNode(mSessionID);
            builder.addNode(mType);
            builder.addNode(mDataLen);
            builder.addNode(datas);
            return builder.getBytes2();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * 构造方法
     * @param datas
     * @param _type
     * @param cmdTemp
     */
    public PacketMessage(byte[] datas, short _type, short cmdTemp) {
        super();
        this.datas = datas;
        this.mType = _type;
        this.mDataLen = (short) datas.length;
        mCmd = cmdTemp;

    }



    @Override
    protected void setSubByte(SendMessageBuilder builder) throws IOException {
        //子类不需要实现
    }



}
