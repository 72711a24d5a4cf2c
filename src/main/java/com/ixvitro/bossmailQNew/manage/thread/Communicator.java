/*
 * Wraps one UDP socket for talking to the server at GlobalData.Q_SERVER_IP and Q_SERVER_PORT,
 * shared through a lazily created single instance. init must run first, because sending and
 * receiving both use the socket and address it sets. close releases the socket. sendCmd_None
 * builds a header-only message for sendData, and reLogin tears down the live session state.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import android.content.Context;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.socket.data.SMessage;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class Communicator
{
	
	private static final Logger logger=Logger.getLogger(Communicator.class);
	private static  Communicator communicator=null;
	private  DatagramSocket g_socket = null;
	private  InetAddress g_serverAddress = null;
	private boolean isConnected=false;

	private Communicator()
	{
	}
	
	public static Communicator getInstance()
	{
		if(communicator==null)
			communicator=new Communicator();
		return communicator;
	}
	
	public void init()
	{
	
		try
		{
			// If either step throws, the exception is only printed and the field stays null, so
			// later send or receive calls throw instead.
			g_socket = new DatagramSocket();
			g_serverAddress = InetAddress.getByName(GlobalData.Q_SERVER_IP);
		} catch (SocketException e1)
		{
			e1.printStackTrace();
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
		}

	}


	public byte[] receiveData() throws Exception
	{
	
		try
		{

			 // The whole buffer is returned whatever the datagram size, and bytes past the
			 // datagram stay zero. The message's own length field marks the valid part;
			 // packetMessage reads it from the first two bytes.
			 byte[] buf=new byte[1416];
			DatagramPacket packetReceive = new DatagramPacket(buf, buf.length);

			g_socket.receive(packetReceive);
			return buf;
		} catch (Exception e)
		{
			throw e;
		}
	}
	
	
	public byte[] receiveData(int timeout) throws IOException
	{
	
			byte[] buf=new byte[1416];
		    
			DatagramPacket packetReceive = new DatagramPacket(buf, buf.length);
			// The timeout, in milliseconds, covers only this receive. A SocketTimeoutException
			// propagates, and finally resets the timeout to 0 (wait forever) so the no-argument
			// receiveData blocks again.
			g_socket.setSoTimeout(timeout);
			try {
				g_socket.receive(packetReceive);
			} finally {
				g_socket.setSoTimeout(0);
			}
		
			return buf;
	}
	


	public void sendData(byte[] buf) throws Exception
	{
		

		try{
			DatagramPacket packetSend = new DatagramPacket(buf, buf.length, g_serverAddress, GlobalData.Q_SERVER_PORT);
			g_socket.send(packetSend);
			
		} catch (Exception e)
		{
			throw e;

		}
		
	}
	
	
	public void sendCmd_None(long mSeqNum) throws Exception{
		SMessage msg =new SMessage();
	 	// A length of 12 means the message carries only its header, with no body.
	 	msg.mLen=12;
	 	msg.mCmd=0;
	 	msg.mSeqNum=mSeqNum;
	 	msg.mSessionID=GlobalData.mSessionID;
	 	byte[] sendPacket=SMessage.fromSMessge2Byte(msg);
	 	
	 	logger.info("send none :"+msg);
	 	sendData(sendPacket);
	}
	
	

	public void close()
	{
		if (g_socket != null)
		{
			g_socket.close();
			g_socket = null;
		}
		isConnected=false;
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	public void setConnected(boolean isConnected)
	{
		this.isConnected = isConnected;
	}
	
	public static void main(String[] args)
	{
	
	}
	
	
	public void reLogin() throws IOException{
		GlobalData.IS_ACCOUNT_ONLINE=2;
		
		// The link is marked down and the outgoing queue dropped before people are set offline and
		// ReLoginThread starts.
		setConnected(false);
		SendMessageList.getInstance().disConnect();
		
		//把所有在线的人设置为离线
		PersonCache.offlineAllPerson();
		Context context=GlobalData.appContext==null?GlobalData.globalContext:GlobalData.appContext;
		
		if(!ZzyUtil.isClientRunTop(context))
		NotificationHelper.notificationNetwork(context);
		ReLoginThread.startThread();
		
		
	}
}
