/*
 * Decodes an incoming self-state notification: the base class drives parsing and calls setSubData,
 * which reads six fields from the shared parser in a fixed order and keeps them in public fields.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageSelfStateNotify extends AbsRecvMessage {
    public long mId;
    public long mState;
    public long mSessionid;
    public long mSourcetype;
    public long mVersion;
    public long city;

    @Override
    protected void setSubData(DataParser pdp) throws ConvertDataException {
        // The parser is sequential, so these reads must stay in exactly this order; moving one
        // shifts every later value.
        mId = pdp.parseLong();
        mState = pdp.parseLong();
        mSessionid = pdp.parseLong();
        // Read as a short and widened to long, unlike the fields around it.
        mSourcetype = pdp.parseShort();
        mVersion = pdp.parseLong();
        city = pdp.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageSelfStateNotify [mId=" + mId + ", mState=" + mState
                + ", mSessionid=" + mSessionid + ", mSourcetype=" + mSourcetype
                + ", mVersion=" + mVersion + ", city=" + city + ", mLen="
                + mLen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum
                + ", mSessionID=" + mSessionID + "]";
    }

}
