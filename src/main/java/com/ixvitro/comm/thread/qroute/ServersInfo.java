/*
 * Holds the server list from a full reply, indexed by the POS_ constants, plus a state code whose
 * value 0 means success. A ServersInfo created but never filled keeps state 0. convertByDp reads
 * the header, the server entries, then hands the rest of the same parser to ServiceMode.
 */
package com.ixvitro.comm.thread.qroute;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IConvertRecvMsg;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ServersInfo
    implements IConvertRecvMsg
{
	private short state;
	private ServerInfo[] infos;
	public static final int POS_QSERVER = 0;
	public static final int POS_FILE_SERVER = 1;
	public static final int POS_OFFLINE_FILE = 2;
	public static final int POS_CITYCODE = 3;
	public static final int POS_FILE_TCP_LINK = 4;
	public static final int POS_FILE_UDP_LINK = 5;
	public static final int POS_PROXY_TCP = 6;
	public static final int POS_UPDATE_PC_SERVER = 7;
	public static final int POS_UPDATE_ANDROID_SERVER = 8;
	public static final int POS_ATTACH_SERVER = 9;
	public static final int POS_MSERVER = 0xA;
	public static final int POS_APPSERVER = 11;
	public static final int POS_PROXY_SERVER = 12;
	public static final int POS_REMOTE_SERVER = 13;
	public static final int POS_ADVERTISE_SERVER = 14;

	public boolean isSuccess()
	{
		return this.state == 0;
	}

	public void convertByDp(DataParser dp)
	      throws ConvertDataException{
		// Skips three header fields before the server count.
		dp.parseShortLH();
		dp.parseShort();		
		dp.parseLong();
		long serverCount = dp.parseLong();
		List<ServerInfo> parsed = new ArrayList<ServerInfo>();
		
		// Each entry is a long, converted to an IP string by Util.longToIP, followed by a short
		// port.
		for (long i = 0; i < serverCount; i++)
		{
			String strip = Util.longToIP(dp.parseLongLH());
			short port = dp.parseShort();
			parsed.add(new ServerInfo(strip, port));
		}
		this.infos = parsed.toArray(new ServerInfo[parsed.size()]);
		// Must run after the loop, because the service-mode fields follow the last server entry in
		// the stream.
		ServiceMode.convertDataByDp(dp);
	}

	/**
	 * Returns null when only a state was parsed. A pos at or beyond the parsed count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ServerInfo getServerInfo(int pos)
	{
		if (this.infos == null){
			return null;
		}
		return this.infos[pos];
	}

	public void setState(short state)
	{
		this.state = state;
	}
}
