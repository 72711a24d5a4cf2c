/*
 * Builds a heartbeat with the given command, sequence 0 and no body, so getByte emits only
 * Message's header fields.
 */
package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 
 * 描述:心跳消息数据包
 */
public class HeartbeatMessage extends Message {

    public HeartbeatMessage(short cmd) {
        super();
        this.mCmd = cmd;
        mSeqNum = 0;
    }

    @Override
    protected void setSubByte(SendMessageBuilder builder) throws IOException {
        //心跳消息无子节点
    }

}
