/*
 * Request object that carries one of two kinds of work: a command code with its byte buffer, or a
 * CallBackTask, chosen by which constructor is used.
 */
package com.ixvitro.comm.thread;

import com.ixvitro.comm.thread.data.CallBackTask;

public class MessageRequest {

	public MessageRequest(byte[] buffers, short cmd) {
		// Type 0 marks the buffer-and-command form; the task constructor sets 1, so a reader
		// checks getType before using getBuffers or getTask.
		type = 0;
		this.mCmd = cmd;
		this.buffers = buffers;
	}

	public MessageRequest(CallBackTask task) {
		this.type = 1;
		this.task = task;
	}

	private byte[] buffers;
	private short mCmd;
	/**
	 * The setters leave type unchanged, so after setTask or setBuffers it still reflects the
	 * constructor that was called.
	 */
	private short type;
	private CallBackTask task;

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
