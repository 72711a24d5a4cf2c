/*
 * Reads the server's reply to a friend operation: transaction id, friend id, state and update
 * time, parsed in that order. toString also prints the header fields inherited from
 * AbsRecvMessage.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageFriendResult extends AbsRecvMessage {

    public long transid;
    public long friendid;
    public short mState;
    public long update_time;

    @Override
    protected void setSubData(DataParser parser) throws ConvertDataException {
        transid = parser.parseLong();
        friendid = parser.parseLong();
        // State is a short, so reading it as a long would shift update_time out of place.
        mState = parser.parseShort();
        update_time = parser.parseLong();
    }

    @Override
    public String toString() {
        return "SMessageFriendResult [transid=" + transid + ", friendid="
                + friendid + ", mState=" + mState + ", update_time="
                + update_time + ", mLen=" + mLen + ", mCmd=" + mCmd
                + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
    }
}
