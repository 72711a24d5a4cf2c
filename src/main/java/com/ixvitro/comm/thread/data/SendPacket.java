/*
 * Splits a subclass's serialized body into PacketMessage chunks of at most 1400 bytes, tagging
 * each with begin, more or end flags and the packet's command.
 */
package com.ixvitro.comm.thread.data;

import com.ixvitro.comm.thread.util.ByteDataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SendPacket {

    public short mCmd;

    protected IMessageCallBack mCallback;

    /**
     * @return the mCmd
     */
    public short getmCmd() {
        return mCmd;
    }

    /**
     * @param mCmd the mCmd to set
     */
    public void setmCmd(short mCmd) {
        this.mCmd = mCmd;
    }

    /**
     * @return the mCallback
     */
    public IMessageCallBack getmCallback() {
        return mCallback;
    }

    /**
     * @param mCallback the mCallback to set
     */
    public void setmCallback(IMessageCallBack mCallback) {
        this.mCallback = mCallback;
    }

    public List<PacketMessage> getPacketMessages() throws IOException {
        List<PacketMessage> datas = new ArrayList<>();
        byte[] bytes = getBytes();
        int len = bytes.length;
        byte[] temps = null;
        // A body of 1400 bytes or fewer, including an empty one, takes the else branch and becomes
        // one packet flagged both begin and end.
        if (len > 1400) {
            int num = len / 1400;
            int last = len % 1400;
            // Example: 3000 bytes gives num 2, last 200, total 3, so chunks of 1400, 1400 and 200;
            // 2800 bytes gives last 0 and total 2, both full chunks.
            int total = num + ((last == 0) ? 0 : 1);
            for (int i = 0; i < total; i++) {
                int length = 1400;
                if (last != 0 && i == total - 1) {
                    length = last;
                }
                temps = new byte[length];
                System.arraycopy(bytes, i * 1400, temps, 0, length);
                short type = ByteDataUtil.MESSAGEPACKET_TYPE_MORE;
                // Since len exceeds 1400, total is at least 2, so the first chunk is never also
                // the last: the first gets begin|more, middle ones more, the final one end.
                if (i == 0) {
                    type = (short) (ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN | ByteDataUtil.MESSAGEPACKET_TYPE_MORE);
                } else if (i == total - 1) {
                    type = ByteDataUtil.MESSAGEPACKET_TYPE_END;
                }
                PacketMessage message = new PacketMessage(temps, type, mCmd);
                datas.add(message);
            }
        } else {
            short type = (short) (ByteDataUtil.MESSAGEPACKET_TYPE_BEGIN | ByteDataUtil.MESSAGEPACKET_TYPE_END);
            PacketMessage message = new PacketMessage(bytes, type, mCmd);
            datas.add(message);
        }
        return datas;
    }

    public abstract byte[] getBytes() throws IOException;

}
