/*
 * Handles server-initiated MServer messages. New-mail notices (8) and push messages (20) go to new
 * managers, and a relogin request (10) reconnects the MServer send list. Every other command
 * returns 0. handlePacketMessage handles nothing and always returns 0.
 */
package com.ixvitro.bossmailQNew.comm.mserver;

import com.ixvitro.bossmailQNew.manage.mserver.MserverNewMailNotifyManager;
import com.ixvitro.bossmailQNew.manage.mserver.MserverPushMessageManager;
import com.ixvitro.comm.thread.IMessageHandler;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.util.BQLog;

public class MServerMessageHandler implements IMessageHandler {

	@Override
	public int handleSMessage(short cmd, byte[] buffer) throws Exception {
		if (cmd == 8) {
			BQLog.info("Mserver--get new mail notify");
			MserverNewMailNotifyManager manager = new MserverNewMailNotifyManager();
			manager.execute(buffer);
		} else if (cmd == 10) {
			BQLog.info("Mserver--need relogin");
			BQQueueManager.getInstance()
					.getSendMessageList("MServer")
					.reConnect();
		} else if (cmd == 20) {
			BQLog.info("Mserver--get push message");
			MserverPushMessageManager manager = new MserverPushMessageManager();
			manager.execute(buffer);
		} else {
			return 0;
		}
		return 1;
	}

	@Override
	public int handlePacketMessage(short cmd, byte[] buffer) throws Exception {
		return 0;
	}

}
