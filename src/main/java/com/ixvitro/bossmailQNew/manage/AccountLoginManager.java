/*
 * Logs an account in through the shared Communicator singleton and decodes the login reply.
 * AccountLogin sends a LoginMessage, waits for a reply and resends after each timeout. It reads
 * the reply into a ReceviceSMessageAck and sets GlobalData.serverMode and GlobalData.mSecurityCode
 * as side effects. Any failure ends in a null return.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.manage.thread.Communicator;
import com.ixvitro.bossmailQNew.socket.data.LoginMessage;
import com.ixvitro.bossmailQNew.socket.data.Message;
import com.ixvitro.bossmailQNew.socket.data.ReceviceSMessageAck;
import com.ixvitro.bossmailQNew.util.DataParser;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/*
 * 帐号登录
 */
public class AccountLoginManager {
	private static final Logger logger = Logger.getLogger(AccountLoginManager.class);
	
	/**
	 * Wait limit passed to every receiveData call before a SocketTimeoutException triggers a
	 * retry.
	 */
	private final int time_out=4000;
	
	public AccountLoginManager()
	{
		
	}
	    
	/**
	 * Returns null when no reply arrives or any exception is thrown, so callers must check for
	 * null before reading the ack.
	 */
	public ReceviceSMessageAck AccountLogin(Account account)
	{
		ReceviceSMessageAck sMessageAck;
		
		try {
			Communicator comm = Communicator.getInstance();
			ZzyUtil.printMessage("account.name:" + account.loginName);
			ZzyUtil.printMessage("account.password:******");
		    Message message = new LoginMessage(account.loginName,account.password,"","");
		    
		    byte[] sendPacket = message.getByte();
            
            // init runs before the first send; the resends inside the loop reuse the same
            // connection without initializing it again.
            comm.init();
		    comm.sendData(sendPacket);
		    byte[] receiveData = null;
		    
            // 最多重试5次，成功收到应答时 i 置为 -1
            int i = 5;
			// Trace: each timeout lowers i and resends while i is still above 0; the fifth timeout
			// brings i to 0 without a send, so there are five receive attempts and five sends at
			// most. A successful receive sets i to -1, which ends the loop and marks success.
			while(i>0)
			{
				try
				{
					receiveData = comm.receiveData(time_out);
					i= -1;
				}
				catch(SocketTimeoutException e)
				{
					e.printStackTrace();
					
					if(--i>0)
					{
						comm.sendData(sendPacket);
					}
					logger.info("i="+i+" retry login to qserver!!");
				}
			}
			
			 if(i!=-1) {
	                return null;
	         }
			 
			 sMessageAck = new ReceviceSMessageAck();
			 // Fields must be read in exactly this order because the parser advances through the
			 // buffer; reordering them shifts every later value.
			 DataParser dp = new DataParser(receiveData);
			 sMessageAck.mLen = dp.parseShort();
			 sMessageAck.mCmd = dp.parseShort();
			 sMessageAck.mSeqNum = dp.parseLong();
			 sMessageAck.mSessionID = dp.parseLong();
			 sMessageAck.mAck = dp.parseLong();
			 sMessageAck.last_login_type = (dp.parseShort());
			 // Two bytes between the login type and the city are read and discarded to keep later
			 // fields aligned.
			 dp.parseShort();
			 sMessageAck.last_login_city = dp.parseLong();
			 sMessageAck.last_login_ip = dp.parseLong();
			 sMessageAck.this_login_ip = dp.parseLong();
			 sMessageAck.last_login_time = dp.parseLong();
			 sMessageAck.org_type = (dp.parseShort());
			 // An org_type of 2 turns the global server mode on; any other value turns it off.
			 GlobalData.serverMode = (sMessageAck.org_type == 2) ? true : false;
			 // The security code is a fixed 11-character field, trimmed of surrounding whitespace.
			 GlobalData.mSecurityCode = dp.parseString(11).trim();
			 
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.mLen:"+sMessageAck.mLen );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.mCmd:"+sMessageAck.mCmd );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.mSeqNum:"+sMessageAck.mSeqNum );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.mSessionID:"+sMessageAck.mSessionID );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.mAck:"+sMessageAck.mAck );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.last_login_type:"+sMessageAck.last_login_type );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.last_login_city:"+sMessageAck.last_login_city );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.last_login_ip:"+sMessageAck.last_login_ip );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.this_login_ip:"+sMessageAck.this_login_ip );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.last_login_time:"+sMessageAck.last_login_time );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.org_type:"+sMessageAck.org_type );
			 ZzyUtil.printMessage("AccountLoginManager:sMessageAck.mSecurityCode:"+GlobalData.mSecurityCode );
			 
			 
			return sMessageAck;
		} catch (Exception e) {
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return null;
	}
	public static void main(String[] args)
	{
		AccountLoginManager alm = new AccountLoginManager();
        
	}

}
