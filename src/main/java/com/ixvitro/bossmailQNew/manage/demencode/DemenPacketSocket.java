/*
 * Thin UDP client for one server address at a time, used by DemenConnection. isConnected only
 * records that SetServer opened a socket that has not been closed since; UDP itself keeps no
 * connection.
 */
package com.ixvitro.bossmailQNew.manage.demencode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 *	包裹的Udp连接，跟原始数据的连接只在此处分
 */
public class DemenPacketSocket {

	private DatagramSocket g_socket = null;
	private InetAddress g_serverAddress = null;
	private String serverIp;
	private int port;
	
	private boolean isConnected = false;
	
	public DemenPacketSocket(){};
	
	public void SetServer(String serverIp, int port)
			throws SocketException, UnknownHostException {
		// The open socket is reused when address and port match. Otherwise the host is resolved
		// before the old socket is closed, so a lookup failure leaves the old socket open.
		if(!serverIp.equals(this.serverIp) || this.port!=port || !isConnected){
			InetAddress address = InetAddress.getByName(serverIp);
			close();
			g_socket = new DatagramSocket();
			g_serverAddress = address;
			this.serverIp = serverIp;
			this.port = port;
			g_socket.setSoTimeout(2000);
			isConnected = true;
		}
	}

	/**
	 * 接收Udp包裹，然后返回包里的real_data数据
	 * 
	 * @return
	 * @throws IOException
	 */
	public byte[] receiveData() throws IOException {
		// Replies are read into a fixed 1428-byte buffer, and the whole buffer is returned. Bytes
		// past the datagram's length therefore stay zero.
		byte[] buffer = new byte[1428];
		DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
		
		g_socket.receive(dp);
		
		return buffer;
	}

	/**
	 * 将数据包起来发送
	 * 
	 * @param data
	 * @throws Exception
	 */
	public void sendData(byte[] data) throws Exception {
		DatagramPacket sendPacket = new DatagramPacket(data, data.length,
				g_serverAddress, port);
		g_socket.send(sendPacket);
		
	}

	public void close() {
		if (g_socket != null) {
			g_socket.close();
			g_socket = null;
		}
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}
	
}
