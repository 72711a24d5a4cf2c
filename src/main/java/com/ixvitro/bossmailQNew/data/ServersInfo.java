/*
 * Decodes the server list reply that arrives after login into static fields, so every caller
 * shares one set of addresses and each parse call overwrites it. parse reads fixed big-endian
 * offsets: a header first, then four-byte values turned into address strings by DataUtil.longToIP,
 * then two-byte ports much further into the buffer. tostring prints the decoded values through
 * ZzyUtil.printMessage, so its output is only meaningful after parse has run.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/*
 * 登录Q通后返回的服务器列表
 */
public class ServersInfo {
	
	/**
	 * Instance field, unlike the static fields below; parse does not set it.
	 */
	public short state;
	
	/**
	 * Header fields from bytes 0 to 7: length and command as two-byte values, then the sequence
	 * number as four bytes.
	 */
	public static int mlen;
	public static int mCmd;
	public static long mSeqNum;
	//Q通服务器地址
	public static String qServer;
	public static int qServer_port;
	//文件服务器地址
	public static String fileServer;
	public static int fileServer_port;
	//离线文件服务器地址
	public static String offlinefileServer;
	public static int offlinefileServer_port;
	//城市CODE
	public static long cityCode;
	public static int cityCode_port;
	//FileTcpLink
	public static String fileTcpLink;
	public static int fileTcpLink_port;
	//FileUdpLink
	public static String fileUdpLink;
	public static int fileUdpLink_port;
	//ProxyTcp
	public static String ProxyTcp;
	public static int ProxyTcp_port;
	//升级Server
	public static String updateServer;
	public static int updateServer_port;
	//转化server
	public static String attachServerIp;
	public static int attachServerPort;
	
	/**
	 * Expects at least 428 bytes, since the last port is read from indices 426 and 427; a shorter
	 * array throws ArrayIndexOutOfBoundsException partway through, leaving the fields already
	 * assigned updated. Addresses come from indices 8 to 35 and 40 to 47, and ports from 408 to
	 * 421 and 424 to 427; cityCode is kept as a plain number rather than an address string.
	 */
	public static void parse(byte []receiveData){
		
		// Masking each byte with 0xff stops sign extension, so bytes 0x01 and 0xBB give (1<<8)|187
		// = 443.
		mlen = (receiveData[0]&0xff)<<8|(receiveData[1]&0xff);
		mCmd = (receiveData[2]&0xff)<<8|(receiveData[3]&0xff);
		// The top byte is widened to long before the 24-bit shift, so a leading byte of 0x80
		// yields 2147483648 rather than a negative int.
		mSeqNum = (long)(receiveData[4]&0xff)<<24|(long)(receiveData[5]&0xff)<<16|(long)(receiveData[6]&0xff)<<8|(receiveData[7]&0xff);
		//Qserver ip
		qServer = DataUtil.longToIP((long)(receiveData[8]&0xff)<<24|(long)(receiveData[9]&0xff)<<16|(long)(receiveData[10]&0xff)<<8|(receiveData[11]&0xff));
		//fileserver ip
		fileServer = DataUtil.longToIP((long)(receiveData[12]&0xff)<<24|(long)(receiveData[13]&0xff)<<16|(long)(receiveData[14]&0xff)<<8|(receiveData[15]&0xff));
		//offlineServer ip
		offlinefileServer = DataUtil.longToIP((long)(receiveData[16]&0xff)<<24|(long)(receiveData[17]&0xff)<<16|(long)(receiveData[18]&0xff)<<8|(receiveData[19]&0xff));
		//citycode
		cityCode = (long)(receiveData[20]&0xff)<<24|(long)(receiveData[21]&0xff)<<16|(long)(receiveData[22]&0xff)<<8|(receiveData[23]&0xff);
		//fileTcplink ip
		fileTcpLink = DataUtil.longToIP((long)(receiveData[24]&0xff)<<24|(long)(receiveData[25]&0xff)<<16|(long)(receiveData[26]&0xff)<<8|(receiveData[27]&0xff));
		//fileUdplink ip
		fileUdpLink = DataUtil.longToIP((long)(receiveData[28]&0xff)<<24|(long)(receiveData[29]&0xff)<<16|(long)(receiveData[30]&0xff)<<8|(receiveData[31]&0xff));
		//ProxyTcp ip
		ProxyTcp = DataUtil.longToIP((long)(receiveData[32]&0xff)<<24|(long)(receiveData[33]&0xff)<<16|(long)(receiveData[34]&0xff)<<8|(receiveData[35]&0xff));
		//Dummy upadeserver ip
		updateServer = DataUtil.longToIP((long)(receiveData[40]&0xff)<<24|(long)(receiveData[41]&0xff)<<16|(long)(receiveData[42]&0xff)<<8|(receiveData[43]&0xff));
		//远程协助Server
		attachServerIp = DataUtil.longToIP((long)(receiveData[44]&0xff)<<24|(long)(receiveData[45]&0xff)<<16|(long)(receiveData[46]&0xff)<<8|(receiveData[47]&0xff));
		//Dummy
		
		//Qserver port 两个字节
		qServer_port = (receiveData[408]&0xff)<<8|(receiveData[409]&0xff);
		//fileserver port
		fileServer_port = (receiveData[410]&0xff)<<8|(receiveData[411]&0xff);
		//offlineServer port 
		offlinefileServer_port = (receiveData[412]&0xff)<<8|(receiveData[413]&0xff);
		//citycode port
		cityCode_port = (receiveData[414]&0xff)<<8|(receiveData[415]&0xff);
		//fileTcplink port
		fileTcpLink_port = (receiveData[416]&0xff)<<8|(receiveData[417]&0xff);
		//fileUdplink port
		fileUdpLink_port = (receiveData[418]&0xff)<<8|(receiveData[419]&0xff);
		//ProxyTcp port
		ProxyTcp_port = (receiveData[420]&0xff)<<8|(receiveData[421]&0xff);
		//Dummy updateserver port
		updateServer_port = (receiveData[424]&0xff)<<8|(receiveData[425]&0xff);
		//远程协助Server
		attachServerPort = (receiveData[426]&0xff)<<8|(receiveData[427]&0xff);
		
	}
	
	/**
	 * Logs each decoded server with its port; if called before parse, the strings print as null
	 * and the numbers as 0.
	 */
	public static void tostring(){
		ZzyUtil.printMessage("mlen:" + mlen);
		ZzyUtil.printMessage("mCmd:" + mCmd);
		ZzyUtil.printMessage("qServer:" + qServer+":"+qServer_port);
		ZzyUtil.printMessage("fileServer:" + fileServer+":"+fileServer_port);
		ZzyUtil.printMessage("fileServer:" + fileServer+":"+fileServer_port);
		ZzyUtil.printMessage("offlinefileServer:" + offlinefileServer+":"+offlinefileServer_port);
		ZzyUtil.printMessage("cityCode:" + cityCode+":"+cityCode_port);
		ZzyUtil.printMessage("fileTcpLink:" + fileTcpLink+":"+fileTcpLink_port);
		ZzyUtil.printMessage("fileUdpLink:" + fileUdpLink+":"+fileUdpLink_port);
		ZzyUtil.printMessage("ProxyTcp:" + ProxyTcp+":"+ProxyTcp_port);
		ZzyUtil.printMessage("updateServer:" + updateServer+":"+updateServer_port);
		ZzyUtil.printMessage("attachServer:" + attachServerIp+":"+attachServerPort);
	}

}
