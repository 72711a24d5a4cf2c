/*
 * Builds the outgoing packet that reports a custom group's new chat id back to the server. The
 * constructor fixes the command code and keeps the group and chat id, and getBytes writes five
 * nodes in a fixed order: the transaction id, a constant success flag of 1, the group's
 * clientTime, its sId, and then the chat id.
 */
package com.ixvitro.bossmailQNew.data.customgroup;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

/**
 * 自定义群组建立成功数据包
 *
 */
public class UpdateCustomGroupChatidPacket extends TransSendPacket {

    private CustomGroup cg;
    private long chatId;
    public UpdateCustomGroupChatidPacket(CustomGroup cg, long chatId){
        mCmd = CommandConstant.CMDG_CUSTOMGROUP_UPDATE;
        this.cg = cg;
        this.chatId = chatId;
    }

    @Override
    public byte[] getBytes() throws IOException {
        // The receiver reads these nodes by position, so reordering or inserting a node changes
        // how every later field is read.
        SendByteBulider builder = new SendByteBulider();
        builder.addNode(transId);
        builder.addNode(1L); // 更新成功
        builder.addNode(cg.clientTime);
        builder.addNode(cg.sId);
        builder.addNode(chatId);
        return builder.getBytes();
    }
}
