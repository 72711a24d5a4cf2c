/*
 * Pairs a sent message's sequence number and command with the callback that should receive its
 * outcome, plus an optional pass-through ID.
 */
package com.ixvitro.comm.thread.data;

public class CallBackTask {
    private long         mSeq;

    /**
     * Held as an int here although Message keeps its command as a short, so callers widen the
     * value when building a task.
     */
    private int          mCmd;

    /**
     * Stays 0 when the three-argument constructor is used; there is no setter, so it can only be
     * set at construction.
     */
    private long        transId;

    private IMessageCallBack callback;



    public CallBackTask(long mSeq, int mCmd, IMessageCallBack callback) {
        super();
        this.mSeq = mSeq;
        this.mCmd = mCmd;
        this.callback = callback;
    }

    public CallBackTask(long mSeq, int mCmd,long trsId, IMessageCallBack callback) {
        super();
        this.mSeq = mSeq;
        this.mCmd = mCmd;
        this.transId = trsId;
        this.callback = callback;
    }

    public IMessageCallBack getCallback() {
        return callback;
    }

    public void setCallback(IMessageCallBack callback) {
        this.callback = callback;
    }

    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }

    public long getmSeq() {
        return mSeq;
    }

    public void setmSeq(long mSeq) {
        this.mSeq = mSeq;
    }

    public long getTransId() {
        return transId;
    }





    @Override
    public String toString() {
        return "CallBackTask [mSeq=" + mSeq + ", mCmd=" + mCmd + ", transId=" + transId + ", callback=" + callback + "]";
    }



}
