/*
 * Hooks into the MServer receive loop, decoding each buffer to an SMessage and acting on its
 * command and sequence number.
 */
package com.ixvitro.bossmailQNew.comm.mserver;

import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.RecvThread;
import com.ixvitro.comm.thread.core.SendMessageList;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.util.BQLog;

import java.util.Date;

public class MserverRecvThread extends RecvThread {

	public MserverRecvThread(SendMessageList sml, Communicator comm) {
		super(sml, comm);
	}

	@Override
	protected void executeReceive(byte[] buffer) {
		SMessage sm = DataUtil.tranToSMessage(buffer);
		short cmd = sm.mCmd;
		BQLog.info("time:" + new Date() + "get:" + sm);
		// Commands 0 and 12 match MserverCommConf's none and heartbeat codes. Their sequence
		// number is passed to removeLastMessage.
		if (cmd == 0 || cmd == 12) {
			BQLog.info("removeMessage:" + sm.mSeqNum);
			removeLastMessage(sm.mSeqNum);
		} else if (cmd == 10) {
			BQLog.info(sml.getTagPrefix() + "session not exist:relogin");
			// Command 10 is logged as a missing session and triggers reConnectOnError.
			comm.reConnectOnError(3, 0);
		} else {
			try {
				// Every other message is acknowledged before the duplicate check, so repeated
				// packets are still acknowledged. A failed acknowledgement prints its stack trace
				// and processing continues.
				sendNone(sm.mSeqNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 只处理序号比上次更新的消息，忽略重复收到的包
			if (sm.getmSeqNum() > comm.getLastSeq()) {
				comm.setLastSeq(sm.getmSeqNum());
				receiveMessage(buffer);
			}
		}
	}

}
