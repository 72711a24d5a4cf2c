/*
 * Factory that builds a Communicator from the queue and send-list settings and then creates the
 * send, receive and handler threads for a SendMessageList. createCommunication must be called
 * before createSendThread or createRecvThread, because those pass the comm field, which is null
 * until then; each later call replaces it with a new Communicator.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.conf.QueueConf;

public class DefaultSendMessageBuilder implements ISendMessageListBuilder {

	private Communicator comm;
	private QueueConf qconf;
	private SendMessageQueueConf conf;
	
	public DefaultSendMessageBuilder(QueueConf qconf,SendMessageQueueConf conf) {
		this.qconf = qconf;
		this.conf = conf;
	}
	
	@Override
	public SendThread createSendThread(SendMessageList sendlist) {		
		return new SendThread(comm, sendlist);
	}

	@Override
	public RecvThread createRecvThread(SendMessageList sendlist) {
		return new RecvThread(sendlist, comm);
	}

	@Override
	public Communicator createCommunication() {
		 comm = new Communicator(qconf, conf.accountName, conf.accountPwd, conf.commConf);
		return comm;
	}

	@Override
	public HandlerMessageThread createHandlerMessageThread(SendMessageList list) {
		return new HandlerMessageThread(list);
	}

}
