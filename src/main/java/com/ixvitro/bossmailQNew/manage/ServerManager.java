/*
 * Asks a directory server, over UDP, for the server addresses used with a given mail account.
 * getServers sends one request to the host and port that ServerSetting gives for the mail, waits
 * up to two seconds per attempt for a reply, and resends after each timeout. A full reply is
 * parsed into a ServersInfo, and its chat, offline file and update server addresses are stored in
 * GlobalData for the rest of the client. A short reply yields a ServersInfo holding only a state.
 * Null comes back on any socket or lookup error, or when every attempt times out.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.GetServersInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ServerSetting;
import com.ixvitro.bossmailQNew.data.ServersInfo;
import com.ixvitro.bossmailQNew.util.DataParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class ServerManager {
	private static final Logger logger = Logger.getLogger(ServerManager.class);

	public static ServersInfo getServers(String mail) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			InetAddress serverAddress;
			serverAddress = InetAddress.getByName(ServerSetting.getInstance()
					.getServerAdd(mail));
			GetServersInfo gsi = new GetServersInfo(mail);
			byte[] buf = gsi.getBytes();
			DatagramPacket packetSend = new DatagramPacket(buf, buf.length,
					serverAddress, ServerSetting.getInstance().getServerPort(
							mail));
			socket.setSoTimeout(2000);
			socket.send(packetSend);
			byte[] receiveData = new byte[700];

			DatagramPacket packetReceive = new DatagramPacket(receiveData,
					receiveData.length);
			// up to five attempts, resending the request after each timeout
			int i = 5;
			while (i > 0) {
				try {
					socket.receive(packetReceive);
					// -1 marks success so it can be told apart from 0, which means all five
					// attempts timed out.
					i = -1;
				} catch (SocketTimeoutException e) {

					e.printStackTrace();
					i--;
					// Five attempts mean four resends; the fifth timeout leaves i at 0 and ends
					// the loop without sending.
					if (i > 0)
						socket.send(packetSend);
					logger.info("i=" + i + "retry get serverinfo !!");
				}
			}
			if (i == -1) {
				// Resets the timeout to zero, which for DatagramSocket means reads block without
				// limit.
				socket.setSoTimeout(0);
				// a short reply only carries an error state
				if (packetReceive.getLength() < 20) {
					// Two shorts and a long are skipped to reach the state short that follows
					// them.
					DataParser dp = new DataParser(packetReceive.getData());
					dp.parseShort();
					dp.parseShort();
					dp.parseLong();

					ServersInfo serversInfo = new ServersInfo();
					serversInfo.state = dp.parseShort();
					return serversInfo;

				}
				ServersInfo serversInfo = new ServersInfo();
				// The whole 700-byte buffer is parsed, not just the received length.
				serversInfo.parse(receiveData);

				serversInfo.tostring();

				GlobalData.Q_SERVER_IP = serversInfo.qServer;
				GlobalData.Q_SERVER_PORT = serversInfo.qServer_port;
				GlobalData.OFFLINE_Q_FILE_SERVER_IP = serversInfo.offlinefileServer;
				GlobalData.OFFLINE_Q_FILE_SERVER_PORT = serversInfo.offlinefileServer_port;
				
				if(serversInfo.updateServer != null && !serversInfo.updateServer.equals("0.0.0.0")){
					GlobalData.UPDATE_HOST = serversInfo.updateServer;
					GlobalData.UPDATE_HOST_PORT = serversInfo.updateServer_port;
				}

				logger.info("offlineServer:" + serversInfo.offlinefileServer
						+ " port:" + serversInfo.offlinefileServer_port);
				logger.info("attachServer:" + serversInfo.attachServerIp
						+ " port:" + serversInfo.attachServerPort);

				return serversInfo;
			}

		} catch (SocketException e) {
			logger.info("ServerManager is SocketException");
			e.printStackTrace();
			return null;
		} catch (SocketTimeoutException e) {
			logger.info("ServerManager is SocketTimeoutException");
			e.printStackTrace();
			return null;

		} catch (UnknownHostException e) {
			logger.info("ServerManager is UnknownHostException");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			logger.info("ServerManager is IOException");
			e.printStackTrace();
			return null;
		} finally {

			// The socket is closed on every path, including the early returns.
			if (socket != null)
				socket.close();
		}
		// Reached only when all attempts time out.
		return null;
	}

	public static void main(String[] args) {

		getServers("user@mailhost.example");
	}

}
