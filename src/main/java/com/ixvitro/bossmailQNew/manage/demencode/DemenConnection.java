/*
 * Sends one demen message over UDP, waits for its reply and retries on errors. It then hands
 * either the reply or a failure to the message. send holds sendLock for the whole exchange, and
 * sendingMessage marks the message in progress until the finally block clears it.
 */
package com.ixvitro.bossmailQNew.manage.demencode;

import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.ListMessage;

import org.apache.log4j.Logger;

/**
 * 代泯管通信
 *
 */
public class DemenConnection extends Thread {

	private static final Logger logger = Logger.getLogger(DemenConnection.class);
	private static DemenConnection connection;
	
	private DemenPacketSocket dpSocket = new DemenPacketSocket();
	private DemenMessage sendingMessage;
	private final Object sendLock = new Object();
	
	public static DemenConnection getInstance(){
		if(connection == null){
			connection = new DemenConnection();
		}
		return connection;
	}
	
	public void send(DemenMessage message, String serverip, int port){
		if(sendingMessage==null){
			sendingMessage = message;
		}
		synchronized (sendLock) {
			sendingMessage = message;
			
			try{
				// Reopens the socket only if the address changed or it was closed; a failure here
				// reaches the outer catch and reports a send failure.
				dpSocket.SetServer(serverip, port);
				
				byte[] buff;
				int retryTimes = 0;
				
				// 最多重试10次，每次失败后等待2秒
				while (retryTimes < 10 && dpSocket.isConnected()) {
					try{
						byte[] mBuff = message.getByte();
						ListMessage listmes = new ListMessage(0, mBuff ,message.getmCmd());
			
						dpSocket.sendData(listmes.getDatas());
						buff = dpSocket.receiveData();
					} catch (Exception e) {
						logger.error(ZzyUtil.dumpThrowable(e));
						logger.error("demen connection receive data exception...");
						retryTimes++;
						Thread.sleep(2000);
						
						continue;
					}
					// This call sits outside the inner try, so an exception from the callback
					// skips the retries and reaches the outer catch, which reports a send failure.
					message.handleResult(buff);
					
					return;
				}
				
				if(retryTimes >= 10 || !dpSocket.isConnected()){
					logger.info("handle send failure...");
					message.handleSendFailure();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			    logger.error(ZzyUtil.dumpThrowable(e));
			    message.handleSendFailure();
			}finally{
				close();
				sendingMessage = null;
			}
		}
	}
	
	
	
	
	/**关闭dpSocket*/ 
	public void close(){
		if(dpSocket!=null&&!dpSocket.isConnected()){
			dpSocket.close();
			
		}
	}
}
