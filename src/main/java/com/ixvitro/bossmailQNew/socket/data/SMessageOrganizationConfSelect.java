/*
 * Enterprise address-book configuration query, command 202. Its body is one long, the timestamp of
 * the user's last update.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 查询企业通讯录配置表
 */
public class SMessageOrganizationConfSelect extends Message {
	public long updateTime; // 用户上次更新的时间戳

	public SMessageOrganizationConfSelect(long updateTime) {
		super();
		this.mCmd = 202;
		this.updateTime = updateTime;
	}

    public SMessageOrganizationConfSelect(IMessageCallBack callback,long updateTime) {
        // Hands the callback to the parent constructor, which the one-argument form does not do.
        super(callback);
        this.mCmd = 202;
        this.updateTime = updateTime;
    }
	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(updateTime);
	}

	@Override
	public String toString() {
		return "SMessageOrganizationConfSelect [updateTime=" + updateTime + "]";
	}
}
