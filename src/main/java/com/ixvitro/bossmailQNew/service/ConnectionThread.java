/*
 * Probe thread that endlessly opens a TCP connection to the address built in run on port 80, logs
 * whether it succeeded, closes it and waits 30 s. The result is not stored anywhere, so the log is
 * its only effect.
 */
package com.ixvitro.bossmailQNew.service;

import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 连接服务器线程
 *
 */
public class ConnectionThread extends Thread {

	private static final Logger logger = Logger.getLogger(ConnectionThread.class);

	public static final int SLEEP_TIME_2 = 5000; //5s
	public static final int SLEEP_TIME = 30000; //30s
	public static final int TIME_OUT = 10000; //10s
	
	public ConnectionThread(){
	}
	
	public void run() {
		
		while(true){
	        
			InetSocketAddress socketAddress = new InetSocketAddress("", 80);
			// A new Socket is made each pass, since a closed Socket cannot connect again.
			Socket socket = new Socket();

			try {
				
				// Blocks for at most TIME_OUT (10 s), so one pass takes up to about 40 s including
				// the sleep.
				socket.connect(socketAddress, TIME_OUT);
				
				if(!socket.isClosed()){
					socket.close();
					logger.warn("connected to server...");
				}
			} catch (IOException e) {
				logger.warn("cannot connect to server...");
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			} finally{
				//关闭连接
				try {
					if(!socket.isClosed())
						socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// An interrupt here is printed and the loop carries on, so interrupting the thread
				// does not stop it.
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
