/*
 * Holds one queued outgoing packet for SendThread: its own sequence number, encoded bytes and
 * command, plus a batch key.
 */
package com.ixvitro.bossmailQNew.manage.thread;

public class ListMessage {

	private long mSeqnum;
	private byte[] datas;
	/**
	 * SendThread drops every queued entry sharing this value after too many retries, and uses it
	 * to find the batch callback.
	 */
	private long firstSeq;
	private short mCmd;

	public ListMessage(long mSeqnum, byte[] datas, long firstSeq, short mCmd) {
		this.mSeqnum = mSeqnum;
		this.datas = datas;
		this.firstSeq = firstSeq;
		this.mCmd = mCmd;
	}
	
	

	public long getmSeqnum() {
		return mSeqnum;
	}

	public void setmSeqnum(long mSeqnum) {
		this.mSeqnum = mSeqnum;
	}

	public byte[] getDatas() {
		return datas;
	}

	public void setDatas(byte[] datas) {
		this.datas = datas;
	}

	public long getFirstSeq() {
		return firstSeq;
	}

	public void setFirstSeq(long firstSeq) {
		this.firstSeq = firstSeq;
	}

	public short getmCmd() {
		return mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}



	@Override
	public String toString() {
		return "ListMessage [mSeqnum=" + mSeqnum + ", firstSeq=" + firstSeq
				+ ", mCmd=" + mCmd + "]";
	}

	
}
