package com.ixvitro.comm.thread.qroute;

/**
 * Address of one server, one entry of the route lookup reply.
 */
public class ServerInfo {

	private String ip;

	/**
	 * The port as read from the route reply (a 16-bit field read into a short).
	 */
	private short port;

	public ServerInfo(String ip, short port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * The 16-bit port read as unsigned.
	 */
	public int getPort() {
		return port & 0xFFFF;
	}
}
