package com.ixvitro.bossmailQNew.manage.mserver;

import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;

import org.apache.log4j.Logger;

public class MserverLogoutManager {
	private static final Logger logger = Logger.getLogger("");

	public void sendRequest() throws IOException{
		
		// Only queues command 21 on the "MServer" send list, so returning does not mean the server
		// got it.
		SMessageCmd message = new SMessageCmd((short) 21);
		BQQueueManager.getInstance().getSendMessageList("MServer").putMessage(message);
	}

}
