/*
 * Callbacks for a connection being made or lost, the loss carrying state and sub_state codes.
 */
package com.ixvitro.comm.thread.listener;

/**
 * 连接状态改变
 *
 */
public interface IQueueStateChanged {
	public void onConnect();
	public void onDisconnect(int state,int sub_state);
}
