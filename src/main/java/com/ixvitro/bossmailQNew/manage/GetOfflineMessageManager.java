/*
 * Requests stored offline messages by queueing a command, then routes each returned packet to a
 * handler chosen by its message type.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

public class GetOfflineMessageManager {
	private DataParser dp;
	private SMessagePacket smp;
	
    /**
     * Only queues the command; SendMessageList sends it later, and the replies come back through
     * execute.
     */
    public void sendRequest() throws IOException {
        SMessageCmd smc = new SMessageCmd(CommandConstant.CMDG_TEXT_OFFLINE);
        SendMessageList.getInstance().putMessage(smc);
    }
    
    /**
     * Reads the packet header, a type and a send time, leaving the parser at the body; the chosen
     * handler gets this same parser plus true as its second argument.
     */
    public void execute(byte[] bytes) throws ConvertDataException
    {
    	dp = new DataParser(bytes);

		smp = new SMessagePacket();
		smp.fromBytes(dp);
		long type = dp.parseLong();
		
		// Multiplied by 1000 before reaching the handlers, so 120 becomes 120000.
		long sendTime = dp.parseLong() * 1000;
    	
    	// Types 74 and 17 are consumed and dropped; types not listed here also fall through with
    	// no action.
    	if(type == 74 || type == 17) {
    		//do nothing
    	}
    	else if (type == 21)
    	{
    		MultiChatAddManager multiChatAddManager = new MultiChatAddManager();
    		multiChatAddManager.executeLogic(dp, true, 0, sendTime, false);
    	}
    	else if (type == 23)//群组踢出
    	{
    		MultiChatQuitManager multiChatQuitManager = new MultiChatQuitManager();
    		multiChatQuitManager.execute(dp, true);
    	}
    	else if (type == 41)
    	{
    		OffLineFileManager offLineFileManager = new OffLineFileManager();
    		offLineFileManager.executeLogic(dp, true, 0, sendTime, false);
    	}
    	else if (type == 43)
    	{
    		MultiOffLineFileManager multiOffLineFileManager = new MultiOffLineFileManager();
    		multiOffLineFileManager.executeLogic(dp, true, 0, sendTime, false);
    	}
    }
}
