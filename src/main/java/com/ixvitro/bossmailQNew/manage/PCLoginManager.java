/*
 * Tracks whether the current account is signed in on a PC and tells registered views. execute
 * parses a state notification. For source types 0 and 1, state 2 marks the account as PC-logged-in
 * and saves the other session id, and state 0 clears the mark. Any other state leaves it
 * unchanged. Views are notified after every message. Static methods keep the IPCLogin list and
 * call pcStateChanged, startLogin and endLogin on it.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.activity.iupdate.IPCLogin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.socket.data.SMessageSelfStateNotify;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.util.ArrayList;
import java.util.List;

public class PCLoginManager {

	/**
	 * add, remove and clear lock on this list itself.
	 */
	private static List<IPCLogin> ilist = new ArrayList<IPCLogin>();
	
	public void execute(byte[] inBuf) throws ConvertDataException {
		DataParser dp = new DataParser(inBuf);
		SMessageSelfStateNotify msgData = new SMessageSelfStateNotify();
		msgData.convertByDp(dp);
		
		ZzyUtil.printMessage("SMessageSelfStateNotify:"+msgData.toString());
		// Other source types change nothing here but still reach notifyViewUpdate below.
		if(msgData.mSourcetype==0L || msgData.mSourcetype==1L){
            if(msgData.mState == 2L){
				GlobalData.currentAccount.isPCLogined = true;
				// The other session id is saved only on state 2; state 0 keeps the last one.
				GlobalData.otherSessionId = msgData.mSessionid;
			}else if(msgData.mState == 0L){
                GlobalData.currentAccount.isPCLogined = false;
			}
		}
		
		// Views are told even when no branch matched, so they should read isPCLogined again.
		notifyViewUpdate();
		
	}
	
	public static void clearNotify(){
		synchronized (ilist) {
			ilist.clear();
		}
	}
	
	public static void reqisterNotify(IPCLogin ipd){
		synchronized (ilist) {
			ilist.add(ipd);
		}
	}
	
	public static void removeNotify(IPCLogin ipd){
		synchronized (ilist) {
			ilist.remove(ipd);
		}
	}
	
	public static void notifyViewUpdate(){
		for(IPCLogin ipd:ilist){
			ipd.pcStateChanged();
		}
	}

	public static void notifyStartLogin(){
		for(IPCLogin ipd:ilist){
			ipd.startLogin();
		}
	}
	public static void notifyEndLogin(){
		for(IPCLogin ipd:ilist){
			ipd.endLogin();
		}
	}
	
}
