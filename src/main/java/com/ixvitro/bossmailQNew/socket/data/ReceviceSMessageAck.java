/*
 * Represents a server acknowledgement with header fields, login details and accessors, and also
 * builds 16-byte acknowledgement frames. The five-argument constructor packs its arguments into
 * the instance buffer returned by getBuf. The static SMessageAck2Byte builds a fresh array with
 * DataUtil.toHL2 and touches no instance state. Neither path fills the public fields, so their
 * getters return zero unless a caller sets them.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.util.DataUtil;

public class ReceviceSMessageAck
{

    public int mLen;

    public int mCmd;

    public long mSeqNum;

    public long mSessionID;

    public long mAck;

    public String mSecurityCode;

    public long last_login_ip;

    public long last_login_time;

    public long this_login_ip;

    public short last_login_type;// 0:移动端 1:PC

    public long last_login_city;// 城市代码，可通过解析excle获取城市名称

    public short org_type;// 登录账号的用户身份

    public int getmLen()
    {
        return mLen;
    }

    public void setmLen(int mLen)
    {
        this.mLen = mLen;
    }

    public int getmCmd()
    {
        return mCmd;
    }

    public void setmCmd(int mCmd)
    {
        this.mCmd = mCmd;
    }

    public long getmSeqNum()
    {
        return mSeqNum;
    }

    public void setmSeqNum(long mSeqNum)
    {
        this.mSeqNum = mSeqNum;
    }

    public long getmSessionID()
    {
        return mSessionID;
    }

    public void setmSessionID(long mSessionID)
    {
        this.mSessionID = mSessionID;
    }

    public long getmAck()
    {
        return mAck;
    }

    public void setmAck(long mAck)
    {
        this.mAck = mAck;
    }

    public ReceviceSMessageAck()
    {

    }

    /**
     * Field initializers run before any constructor body, so buf already exists when the
     * five-argument constructor copies into it, even though it is declared below. The no-argument
     * constructor leaves it all zeros.
     */
    private byte[] buf = new byte[16];

    public ReceviceSMessageAck(short len, short cmd, int seqNum, int sessionID, int mAck)
    {
        // fixed offsets: len@0, cmd@2, seqNum@4, sessionID@8, ack@12
        byte[] nums = DataUtil.toHL(len);
        // Slots are 2, 2, 4, 4 and 4 bytes (0+2+2+4+4+4 = 16). Each copy uses the helper's result
        // length, so a longer result would overwrite the next slot or throw at the last one.
        System.arraycopy(nums, 0, buf, 0, nums.length);
        nums = DataUtil.toHL(cmd);
        System.arraycopy(nums, 0, buf, 2, nums.length);
        nums = DataUtil.toHL(seqNum);
        System.arraycopy(nums, 0, buf, 4, nums.length);
        nums = DataUtil.toHL(sessionID);
        System.arraycopy(nums, 0, buf, 8, nums.length);
        nums = DataUtil.toHL(mAck);
        System.arraycopy(nums, 0, buf, 12, nums.length);
    }

    public byte[] getBuf()
    {
        return buf;
    }

    public static byte[] SMessageAck2Byte(int len, int cmd, long seqNum, long sessionID, long ack)
    {
        // A new array is made on each call, so results from separate calls never share storage.
        byte[] data = new byte[16];

        // fixed offsets: len@0, cmd@2, seqNum@4, sessionID@8, ack@12
        byte[] nums = DataUtil.toHL2(len);
        System.arraycopy(nums, 0, data, 0, nums.length);
        nums = DataUtil.toHL2(cmd);
        System.arraycopy(nums, 0, data, 2, nums.length);
        nums = DataUtil.toHL2(seqNum);
        System.arraycopy(nums, 0, data, 4, nums.length);
        nums = DataUtil.toHL2(sessionID);
        System.arraycopy(nums, 0, data, 8, nums.length);
        nums = DataUtil.toHL2(ack);
        System.arraycopy(nums, 0, data, 12, nums.length);
        return data;
    }

}
