/*
 * Runs a receive loop that reads from the Communicator only while a gate flag is open, sorts each
 * message by command, and passes application messages to the SendMessageList. The gate opens when
 * the Communicator reports a connection and is closed by waitRecv. Replies with the none or
 * heartbeat command remove the sent message with that sequence number, command 208 stores a sid
 * message, and 110 triggers a reconnect. Other messages are acknowledged with sendCmd_None and
 * filtered by sequence number before delivery.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.listener.IQueueStateChanged;
import com.ixvitro.comm.thread.util.BQLog;
import com.ixvitro.comm.thread.util.ByteDataUtil;
import com.ixvitro.comm.thread.util.Util;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * <strong>接收线程,用于接收消息数据</strong>
 * </p>
 *
 */
public class RecvThread extends Thread {

	protected SendMessageList sml;

	protected Communicator comm;

	/**
	 * Gate flag, also used as the monitor the loop waits on.
	 */
	private AtomicBoolean isRecv = new AtomicBoolean(false);

	public RecvThread(SendMessageList sml, Communicator comm) {
		this.sml = sml;
		this.comm = comm;
		comm.addQueueStateChanged(new IQueueStateChanged() {

			@Override
			public void onDisconnect(int resultCode, int type) {
			}

			@Override
			public void onConnect() {
				notifyRecv();
			}
		});
	}

	@Override
	public void run() {
		while (true) {
			synchronized (isRecv) {
				// Checked with if rather than while, so after any wakeup the thread goes on to
				// receive once.
				if (!isRecv.get()) {
					try {
						isRecv.wait();
					} catch (InterruptedException e) {
						BQLog.error(sml.getTagPrefix()
								+ Util.dumpThrowable(e));
						return;
					}
				}
			}
			try {
				// While the gate stays open the loop calls receiveData again right after each
				// message.
				byte[] serverBytes = comm.receiveData();
				executeReceive(serverBytes);
			} catch (Exception e) {
				BQLog.error(sml.getTagPrefix()
						+ Util.dumpThrowable(e));
				// A receive or handling error disconnects with codes 1, 0, unless a disconnect
				// (which closes the gate before the socket) ended the receive.
				if (isRecv.get()) {
					sml.disConnect(1, 0);
				}
			}
		}
	}

	/**
	 * 接收消息线程调用
	 */
	protected void receiveMessage(byte[] serverBytes) {
		// 已经收到消息,调用监听类接听
		sml.receiveMessage(serverBytes);
	}

	/**
	 * 接收消息线程回应消息使用
	 * 
	 * @param seqNum
	 * @throws Exception
	 */
	protected void sendNone(long seqNum) throws Exception {
		comm.sendCmd_None(seqNum);
	}

	/**
	 * 删除发送队列中对应序号的消息,由接收消息线程调用
	 */
	protected void removeLastMessage(long serverSeqNum) {
		sml.removeMessage(serverSeqNum);
	}

	/**
	 * 执行接收消息变量
	 * 
	 * @param serverBytes
	 */
	protected void executeReceive(byte[] serverBytes) {
		SMessage m = ByteDataUtil.tranToSMessage(serverBytes);

		short messageCmd = m.mCmd;
		BQLog.info(sml.getTagPrefix() + "time:" + new Date()
				+ "get:" + m);
		if (messageCmd == comm.getNoneCmd()
				|| messageCmd == comm.getHeartCmd()
				|| messageCmd == 208) {
			if (messageCmd != 208) {
				removeLastMessage(m.mSeqNum);
			} else {
				sml.setSidMessage(m.mSeqNum, serverBytes);
			}
		} else if (messageCmd == 110) {
			// 会话不存在,重新登录
			BQLog.info(sml.getTagPrefix()
					+ "session not exist:relogin");
			sml.reConnect();
		} else {

			try {
				// The acknowledgement is sent before filtering, so duplicates and out-of-range
				// commands are still acknowledged.
				comm.sendCmd_None(m.mSeqNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (messageCmd >= comm.getMaxCmd()) {
				BQLog.info(sml.getTagPrefix()
						+ "over max mcmd:" + messageCmd);
				return;
			} else {
				// Example: with lastSeq 10, seq 10 is dropped and seq 11 is delivered and becomes
				// lastSeq; logout passes either way, and login and logout never advance lastSeq.
				if (m.getmSeqNum() <= comm.getLastSeq()) {
					if (messageCmd != comm.getLogoutCmd()) {
						BQLog.info(sml.getTagPrefix() + "seqNum:"
								+ m.getmSeqNum() + " lastSeqnum:"
								+ comm.getLastSeq());
						return;
					}
				} else {
					if (messageCmd != comm.getLogoutCmd()
							&& messageCmd != comm.getLoginCmd()) {
						comm.setLastSeq(m.getmSeqNum());
					}
				}
			}
			sml.receiveMessage(serverBytes);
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
			// Only clears the flag; a receive already in progress still completes.
			isRecv.set(false);
		}
	}
}
