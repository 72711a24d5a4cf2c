/*
 * Loops forever reading packets from the shared Communicator and decoding them, then hands every
 * packet's bytes to SendMessageList.receiveMessage. Commands 0, 7 and 208 count as a beat and
 * release the matching pending send. Any other command except 110 is answered with sendCmd_None
 * for its sequence number.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class RecvThread extends Thread {

	private static final Logger logger = Logger.getLogger(RecvThread.class);
	private Communicator comm = Communicator.getInstance();
	private SendMessageList sml;
	private AtomicBoolean isRecv = new AtomicBoolean(true);

	public RecvThread(SendMessageList sml) {
		this.sml = sml;
	}

	@Override
	public void run() {
		while (true) {
			// The pause flag is checked only before each read, so waitRecv() takes effect once the
			// current receiveData() returns.
			synchronized (isRecv) {
				if (!isRecv.get()) {
					try {
						isRecv.wait();
					} catch (InterruptedException e) {
						logger.error(ZzyUtil.dumpThrowable(e));
					}
				}
			}
			try {
				byte[] datas = comm.receiveData();
				SMessage lastMessage = DataUtil.tranToSMessage(datas);
				short mCmd = lastMessage.mCmd;
				logger.info("time:" + new Date() + "get:" + lastMessage);
				if (mCmd == 0 || mCmd == 7
						|| mCmd == 208) {
					sml.beat();
					if (mCmd != 208) {
						sml.removeMessage(lastMessage.mSeqNum);
					} else {
						// Command 208 hands the reply bytes on, so the waiting callback receives
						// the reply data.
						sml.setSidMessage(lastMessage.mSeqNum, datas);
					}

				} else {
					if (mCmd!=110) {
						try {
							comm.sendCmd_None(lastMessage.mSeqNum);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
				sml.receiveMessage(datas);
			} catch (Exception e) {
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
	}

	public void notifyRecv() {
		synchronized (isRecv) {
			isRecv.set(true);
			isRecv.notify();
		}
	}

	public void waitRecv() {
		synchronized (isRecv) {
			isRecv.set(false);
		}
	}
}
