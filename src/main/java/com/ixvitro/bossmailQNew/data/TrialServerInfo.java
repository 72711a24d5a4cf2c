/*
 * Asks the configured server over UDP for the address and port of a trial server and parses the
 * reply into a new object. getTrialServers sends command 262, retries on timeouts, and hands the
 * reply buffer to convertDataByDp. That method reads the header into static fields shared by all
 * instances and the address and port into the new instance.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.socket.data.SMessageOld;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class TrialServerInfo {
	public String  qServer;//试用服务器ip
	public int  qServer_port;//试用服务器端口
	private static Logger logger = Logger.getLogger("");
	/**
	 * 消息总长度
	 */
	public static int mlen = 0;
	/**
	 * 信息代号
	 */
	public static int mCmd = 0;
	/**
	 * 消息序列号
	 */
	public static long mSeqNum = 0;

	/**
	 * Reads in order the length (low-high), the command, the sequence number, the IP as a number
	 * turned into text by ZzyUtil.iplongToIp, then the port; this order has to match the reply
	 * layout.
	 */
	public void convertDataByDp(DataParser dp) throws ConvertDataException {
		mlen = dp.parseShortLH();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		qServer = ZzyUtil.iplongToIp(dp.parseLongLH());
		qServer_port = dp.parseShort();

	}


	@Override
	public String toString() {
		return "TrialServerInfo [qServer=" + qServer + ", qServer_port="
				+ qServer_port + "]";
	}




	public static TrialServerInfo getTrialServers() {
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();

			// An empty account makes ServerSetting return the stored address or, without one, the
			// fallback for accounts outside the listed domains.
			InetAddress ia = InetAddress.getByName(ServerSetting.getInstance().getServerAdd(""));
			SMessageOld sm = new SMessageOld((short) 262);//默认获取试用服务器
			System.out.println("SMessageOld:"+sm);
			byte[] sendByte = sm.getBytes();
			DatagramPacket dp_productIds = new DatagramPacket(sendByte,
					sendByte.length, ia, ServerSetting.getInstance().getServerPort(""));
			ds.setSoTimeout(2000);//设置超时时间
			ds.send(dp_productIds);
			// A reply longer than 700 bytes is cut to the buffer size by the socket.
			byte[] buffer = new byte[700];
			DatagramPacket dpRec = null;
			dpRec = new DatagramPacket(buffer, buffer.length);
			// Allows five receive attempts in all: each timeout decrements i and resends while it
			// stays above 0, so after the fifth timeout i is 0, nothing more is sent and the loop
			// ends; a received reply sets i to -1.
			int i = 5;//重复请求次数
			while (i > 0)//如果大于0，需要重复发送
			{
				try {
					ds.receive(dpRec);
					i = -1;//不需要重复操作
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					if (--i > 0) {
						ds.send(dp_productIds);
					}
					logger.info("i="+i+ "retry get trialServerInfo !!");
				} 
			}
			// 只有请求完5次没有回复，才返回空
			if (i != -1)
			{
				return null; 
			}
			
            ds.setSoTimeout(0);// 恢复为不限时间
			if (dpRec != null && dpRec.getLength() >= 1) {////接到的是msHead,msBody
				DataParser dp = new DataParser(buffer);
				TrialServerInfo trialServerInfo = new TrialServerInfo();
				trialServerInfo.convertDataByDp(dp);
				return trialServerInfo;// 返回试用服务器信息	
			} else {
				return null;
			}

		} catch (SocketException e) {
			logger.info("ServerManager is SocketException");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			logger.info("ServerManager is SocketTimeoutException");
			e.printStackTrace();
		} catch (UnknownHostException e) {
			logger.info("ServerManager is UnknownHostException");
			e.printStackTrace();
		} catch (IOException e) {
			logger.info("ServerManager is IOException");
			e.printStackTrace();
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		return null;
	}
}
