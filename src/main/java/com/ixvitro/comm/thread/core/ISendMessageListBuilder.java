/*
 * Factory for the Communicator and for the send, receive and handler threads bound to a
 * SendMessageList.
 */
package com.ixvitro.comm.thread.core;

public interface ISendMessageListBuilder {
	
	SendThread createSendThread(SendMessageList sendMessageList);
	
	RecvThread createRecvThread(SendMessageList sendMessageList);
	
	Communicator createCommunication();
	
	HandlerMessageThread createHandlerMessageThread(SendMessageList sendMessageList);

}
