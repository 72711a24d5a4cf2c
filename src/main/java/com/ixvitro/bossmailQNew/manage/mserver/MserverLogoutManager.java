package com.ixvitro.bossmailQNew.manage.mserver;

import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;

import org.apache.log4j.Logger;

public class MserverLogoutManager {
	private static final Logger logger = Logger.getLogger("");

	public void sendRequest() throws IOException{
		sendRequest(null);
	}

	public void sendRequest(IMessageCallBack callback) throws IOException{
		// Only queues command 21 on the "MServer" send list, so returning does not mean the server
		// got it: the callback hears when it has acked it, or that it was not sent.
		SMessageCmd message = new SMessageCmd((short) 21);
		message.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("MServer").putMessage(message);
	}

}
