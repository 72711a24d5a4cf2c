/*
 * Pairs a callback with the sequence number and command code of one request, plus an optional
 * transaction id, so that they travel as one object. Sequence, command and callback can be
 * replaced through setters. transId can only be given at construction.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.IMessageCallBack;

public class CallBackTask {

    private long mSeq;
    private int mCmd;
    private long transId;
    private IMessageCallBack callback;

    /**
     * transId stays 0 with this constructor.
     */
    public CallBackTask(long seq, int cmd, IMessageCallBack callback) {
            this.mSeq = seq;
            this.mCmd = cmd;
            this.callback = callback;
    }

    public CallBackTask (long seq, int cmd, long transId,
                    IMessageCallBack callback) {
            super();
            this.mSeq = seq;
            this.mCmd = cmd;
            this.transId = transId;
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

    /**
     * Has no setter, so the value fixed at construction is the one returned.
     */
    public long getTransId() {
            return transId;
    }

    @Override
    public String toString() {
            // Includes the callback through its own toString.
            return "CallBackTask [mSeq=" + mSeq + ", mCmd=" + mCmd + ", transId="
                            + transId + ", callback=" + callback + "]";
    }

 

}
