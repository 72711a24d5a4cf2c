/*
 * Plain holder for one queued message: a sequence number, a command code and the raw bytes, plus a
 * second sequence value kept alongside them.
 */
package com.ixvitro.comm.thread;

public class ListMessage {
	private long mSeqnum;
	private byte[] datas;
	private short mCmd;
	/**
	 * The constructor does not set firstSeq, so it reads 0 until setFirstSeq is called; toString
	 * prints it and leaves out the byte payload.
	 */
	private long firstSeq;

	public ListMessage(long seqNum, byte[] datas, short cmd) {
		this.mSeqnum = seqNum;
		this.datas = datas;
		this.mCmd = cmd;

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
