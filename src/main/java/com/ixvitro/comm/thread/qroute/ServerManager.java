/*
 * Asks a configured server for the current server list over UDP. It sends one SMessageMailbox2
 * request, waits for the reply and resends on timeout. A short reply carries only a state code,
 * which is placed in a new ServersInfo; a full reply is parsed by ServersInfo.convertByDp, which
 * also replaces the shared ServiceMode instance. The method returns null when every attempt times
 * out or a socket or lookup error occurs.
 */
package com.ixvitro.comm.thread.qroute;

import com.ixvitro.comm.thread.conf.QueueConf;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.util.BQLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ServerManager
{
	private QueueConf conf;

	public ServerManager(QueueConf conf)
	{
		this.conf = conf;
	}

	public ServersInfo getNewServers(String userName)
	{
		DatagramSocket aSocket = null;

		try{
			int retry = 5;
			int comPort = this.conf.getServerPort();
			String strZkServer = this.conf.getServerAdd();
			InetAddress aHost = InetAddress.getByName(strZkServer);//ZKService_IP
			SMessageMailbox2 servicemessage =
				new SMessageMailbox2(userName, this.conf.getVersion(), this.conf.getmSourceType(), this.conf.getmSystemType());
			System.out.println("SMessagemailbox2:" + servicemessage);
			byte[] bytes = servicemessage.getBytes();
			DatagramPacket request = new DatagramPacket(bytes, bytes.length, aHost, comPort);

			aSocket = new DatagramSocket();
			// Each receive waits at most 2000 ms, so five attempts bound the wait to about 10
			// seconds.
			aSocket.setSoTimeout(2000);
			aSocket.send(request);
			byte[] buffer = new byte[700];
			DatagramPacket reply = new DatagramPacket(buffer, buffer.length);			
			// retry counts down on each timeout; -1 marks a received reply
			while(retry > 0){
			  try{
                    aSocket.receive(reply);
                    retry = -1;
                }catch (SocketTimeoutException e){
                    e.printStackTrace();
                    // A resend happens only while attempts remain, so the request goes out at most
                    // five times. After the fifth timeout, retry is 0, the loop ends and the
                    // method returns null.
                    if(--retry>0){
                    	aSocket.send(request);
                    }
                    BQLog.info("i="+retry+"retry get serverinfo !!");			             
                }
			}
			
			if (retry != -1){
		        return null;
			}
			aSocket.setSoTimeout(0 /*no timeout*/);
			
			ServersInfo serversInfo = new ServersInfo();
			// A reply under 20 bytes holds only a header. Two shorts and a long are skipped, then
			// the state short is read and infos stays null.
			if(reply.getLength()<20){
				DataParser dp = new DataParser(reply.getData());
				dp.parseShort();
			    dp.parseShort();
				dp.parseLong();
				serversInfo.setState(dp.parseShort());
			}
			else{
				// buffer is the same array the reply was received into. It is 700 bytes long, so
				// larger server lists are cut off.
				serversInfo.convertByDp(new DataParser(buffer));
			}
			return serversInfo;
		}catch (SocketException e){
			BQLog.info("ServerManager is SocketException");
			e.printStackTrace();

		}catch (UnknownHostException e){
			BQLog.info("ServerManager is UnknownHostException");
			e.printStackTrace();
		}catch (SocketTimeoutException e){
			BQLog.info("ServerManager is SocketTimeoutException");
			e.printStackTrace();
		}catch (IOException e){
			BQLog.info("ServerManager is IOException");
			e.printStackTrace();
		}finally{
			if (aSocket != null){
				aSocket.close();
			}
		}

		// Reached only after one of the exceptions above was caught and logged.
		return null;
	}

	public static void main(String[] args)
	{

	}
}
