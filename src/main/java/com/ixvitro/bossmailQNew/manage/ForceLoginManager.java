/*
 * Sends a forced-logout command to the other session whose id is in GlobalData.otherSessionId.
 * GetSelfOnlineListManager.execute stores that id when it finds a source type 0 or 1 session.
 * execute only parses and logs the server's transfer acknowledgement, so no local state changes on
 * reply.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.socket.data.SMessageEnforceLogout;
import com.ixvitro.bossmailQNew.socket.data.SMessageTransAck;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

/**
 * @description：强制其他端下线执行器
 * 
 */
public class ForceLoginManager {

	public void request() throws IOException {
		SMessageEnforceLogout im = new SMessageEnforceLogout(1, GlobalData.otherSessionId);
		ZzyUtil.printMessage("send:"+im.toString());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(im);
	}

	public void execute(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessageTransAck smta = new SMessageTransAck();
		smta.convertByDp(dp);
		ZzyUtil.printMessage("receive:"+smta.toString());
	}
}
