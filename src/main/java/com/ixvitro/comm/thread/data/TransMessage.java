/*
 * Adds a pass-through ID, set to the creation time in whole seconds, as the first body field
 * before the subclass's own fields.
 */
package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 
 * 描述:透传指令发送基类
 */
public abstract class TransMessage extends Message {

    public long transId;

    public TransMessage() {
        super();
        // Two messages created within the same second share the same ID.
        transId = System.currentTimeMillis()/1000;
    }

 
    @Override
    protected void setSubByte(SendMessageBuilder builder) throws IOException {
        builder.addNode(transId);
        setTransSubByte(builder);
    }

    /**
     * 
     * 描述:透传包的信息部分
     * @param builder
     * @throws IOException
     */
    protected abstract void setTransSubByte(SendMessageBuilder builder) throws IOException;
}
