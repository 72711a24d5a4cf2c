/*
 * Holds one entry of a self online list and fills it from a DataParser.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 在线列表数据包
 */

public class PacketSelfOnlineList
{
    /**
     * 来源类型
     */
    public int mSourcetype;

    /**
     * 会话标识
     */
    public long sessionid;

    /**
     * 版本
     */
    public long mVersion;

    /**
     * 城市
     */
    public long city; // 城市

    /**
     * 时间
     */
    public long time;

    /**
     * 状态
     */
    public short state;

    public PacketSelfOnlineList()
    {
    }

    /**
     * Fields are read in wire order: a short, four longs, then a short. Reordering these lines
     * would shift every later field. mSourcetype is an int but takes its value from a short.
     */
    public void convertFromByte(DataParser dp) throws ConvertDataException
    {
        mSourcetype = dp.parseShort();
        sessionid = dp.parseLong();
        mVersion = dp.parseLong();
        city = dp.parseLong();
        time = dp.parseLong();
        state = dp.parseShort();
    }

    @Override
    public String toString()
    {
        return "SMessageSelfOnlineList [mSourcetype=" + mSourcetype + ", sessionid=" + sessionid + ", mVersion=" + mVersion + ", city=" + city
                + ", time=" + time + ", state=" + state + "]";
    }

}
