/*
 * Wraps one of two kinds of work item, chosen by the constructor: received bytes with their
 * command (type 0) or a CallBackTask (type 1).
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.bossmailQNew.data.CallBackTask;

public class MessageRequest {
	private byte[] buffers;
	private short mCmd;
	private short type;//0代表处理返回的消息1代表标记是否会执行CallbackTask 

	private CallBackTask task;
	
	
	public MessageRequest(byte[] buffers,short mCmd) {
		this.type = 0;
		this.mCmd = mCmd;
		this.buffers = buffers;
	}
	/**
	 * Leaves buffers null and mCmd zero, so readers must check getType() before using them.
	 */
	public MessageRequest(CallBackTask task) {
		this.type = 1;
		this.task = task;
	}
	
	
	

	public byte[] getBuffers() {
		return buffers;
	}

	public void setBuffers(byte[] buffers) {
		this.buffers = buffers;
	}


	public short getmCmd() {
		return mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}


	@Override
	public String toString() {
		return "MessageRequest [mCmd=" + mCmd + "]";
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public CallBackTask getTask() {
		return task;
	}

	public void setTask(CallBackTask task) {
		this.task = task;
	}
	
	

}
