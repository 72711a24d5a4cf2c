/*
 * Holds one pooled connection plus the state SocketPool reads and writes directly: the busy flag,
 * last release time and login flag. The constructor connects at once, so a failed connection
 * throws before the unit can join a pool.
 */
package com.ixvitro.bossmailQNew.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 连接池单元
 */
public class SocketUnit {
	public Socket socket;

	public boolean isBusy;

	public long releaseTime;
	
	public boolean isLogined;
	
	public int id;
	
	private String serverAdd;
	
	private int serverPort;
	
	// 用于生成id的计数器
	public static int i = 0;

	public SocketUnit(String serverAdd, int serverPort) throws IOException {
		this.serverAdd=serverAdd;
		this.serverPort=serverPort;
		// Ids come from a static counter shared by all units: the first unit gets 0, the next 1,
		// and so on.
		this.id = i++;
		init();
	}
	
	protected void init() throws IOException, UnknownHostException{
		this.socket = new Socket();
		InetSocketAddress address = new InetSocketAddress(serverAdd, serverPort);
		// The connection attempt gives up after SocketPool.SOCKET_TIME_OUT, which is 10 seconds.
		socket.connect(address,SocketPool.SOCKET_TIME_OUT);
	}
	
	@Override
	public String toString() {
		return "SocketUnit [id=" + id + ", socket=" + socket + ", isBusy="
				+ isBusy + ", releaseTime=" + releaseTime + ", isLogined="
				+ isLogined + "]";
	}
	
}
