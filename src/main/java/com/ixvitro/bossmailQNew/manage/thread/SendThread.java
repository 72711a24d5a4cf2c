/*
 * Sends queued packets one at a time, keeping the head in ss until an acknowledgement removes it
 * and resending it after each wait otherwise. sendTimes counts sends of the current head. Once it
 * passes 10, every packet sharing the head's firstSeq is dropped, its callback failed and
 * comm.reLogin() called. Callbacks sit in callbackList keyed by sequence number and fire once: as
 * success on acknowledgement, or as failure on retry exhaustion or clearMessage().
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.bossmailQNew.data.CallBackTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SendThread extends Thread {
	private static final Logger logger = Logger.getLogger(SendThread.class);
	/**
	 * Matched against incoming acknowledgements; null after clearMessage().
	 */
	private ListMessage sendingMessage;// send的Message
	private List<ListMessage> ss = new ArrayList<ListMessage>();
	private List<CallBackTask> callbackList = new ArrayList<CallBackTask>();
	private Communicator comm = Communicator.getInstance();

	/**
	 * Reset to 0 whenever the head leaves the queue: on acknowledgement, on batch drop and on
	 * clear.
	 */
	private short sendTimes = 0;

	public void putMessage(ListMessage message) {
		synchronized (ss) {
			// Notifies only when the queue was empty, waking the loop from its empty-queue wait.
			boolean flag = ss.isEmpty();
			ss.add(message);
			if (flag) {
				ss.notify();
			}
		}
	}

	public void putCallback(CallBackTask callback) {
		synchronized (callbackList) {
			callbackList.add(callback);
			logger.info("add callback:" + callback);
		}
	}

	@Override
	public void run() {
		while (true) {
			synchronized (ss) {
				while (ss.isEmpty()) {
					try {
						ss.wait();
					} catch (InterruptedException e) {
					}
				}
				try {
					// 重试超过10次，丢弃这一批次并重新登录
					if (sendTimes > 10) {
						logger.info(" more 10 times retry logout .... bye bye...");
						logger.info("sendingmessage:" + sendingMessage);
						long fSeq = sendingMessage.getFirstSeq();
						/*
						 * 先清空这条
						 */
						List<ListMessage> removeMessage = new ArrayList<ListMessage>();
						// Includes the head itself, since ss.get(0) stays queued until
						// acknowledged.
						for (ListMessage lm : ss) {
							if (lm.getFirstSeq() == fSeq) {
								removeMessage.add(lm);
								logger.error("send fail mcmd:"
										+ lm.getmCmd() + " fseq:" + fSeq);
							}
						}
						logger.info("ss size1:" + ss.size());
						ss.removeAll(removeMessage);
						logger.info("ss size2:" + ss.size());
						logger.info("removeMessage size:"
								+ removeMessage.size());
						sendTimes = 0;
						GlobalData.IS_FRESH_DATA = false;
						// The batch callback is keyed by firstSeq, so the failure reaches it
						// whichever packet stalled.
						callTask(fSeq,false);
						//重新登录
						comm.reLogin();
						
						// With nothing left the loop returns to its empty-queue wait; otherwise it
						// falls through and sends the next head at once.
						if(ss.isEmpty()){
							continue;
						}
				
					}
					if (comm.isConnected()) {
						sendingMessage = ss.get(0);
						logger.info("send....data...:"+sendingMessage);
						try {
							// The head is sent but not removed; it is resent after each wait until
							// acknowledged or the limit is hit.
							comm.sendData(sendingMessage.getDatas());
						} catch (Exception e) {
							// A send error is only logged and still counts as a try, so a broken
							// link reaches the retry limit.
							logger.error(e.getMessage());
						}
						sendTimes++;
						// Releases the ss lock while waiting so acknowledgements and new packets
						// can get in; notifySend() ends the wait early.
						ss.wait(2000);
					} else {
						logger.info("comm is disconnected");
						// Waits with no timeout until something notifies ss.
						ss.wait();
					}
				} catch (InterruptedException e) {
					logger.error(ZzyUtil.dumpThrowable(e));
				} catch (IOException e) {
					logger.error(ZzyUtil.dumpThrowable(e));
				}
			}
		}
	}

	public void disConnected() {

	}

	/**
	 * 通知发送
	 */
	public void notifySend() {
		synchronized (ss) {
			if (!ss.isEmpty()) {
				ss.notify();
			}
		}
	}

	public void waitSend() {
		synchronized (ss) {
			try {
				ss.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清空队列，未完成的回调全部按失败处理
	 */
	public void clearMessage() {
		// Fails every pending callback before emptying the queue; the two locks are taken one
		// after the other, not nested.
		synchronized (callbackList) {
			for (CallBackTask task : callbackList) {
				logger.info("execute failure callback task:" + task);
				if(task.getCallback()!=null){
					task.getCallback().doSendFailure();
				}
			}
			callbackList.clear();
		}
		synchronized (ss) {
			ss.clear();
			sendingMessage = null;
			sendTimes = 0;
		}
	}

	public void removeSendingMessage(long mSeqNum) {
		// 如果是心跳直接删除掉
		synchronized (ss) {
			if (sendingMessage != null) {
				// A command-7 head is removed on any acknowledgement, whatever its sequence
				// number; the callback lookup still uses mSeqNum.
				if ((mSeqNum == sendingMessage.getmSeqnum() || sendingMessage
						.getmCmd() == 7)) {
					ss.remove(sendingMessage);
					sendTimes = 0;
				}
			}
		}
		// 回调（如果同一个批次的后一个完成回调还没给的话）

		callTask(mSeqNum,true);
	}

	public void removeSidSendingMessage(long mSeqNum, byte[] datas) {
		synchronized (ss) {
			if (sendingMessage != null) {
				if (mSeqNum == sendingMessage.getmSeqnum()) {
					ss.remove(sendingMessage);
					sendTimes = 0;
				}
			}
		}
		// 回调（如果同一个批次的后一个完成回调还没给的话）
		callSidTask(mSeqNum, datas);
	}

	/**
	 * 执行回调
	 * 
	 * @param seq
	 * @param flag
	 */
	public void callTask(long seq,boolean flag) {
		// Takes the first task with a matching sequence and removes it so it fires once; the
		// callback runs outside the lock. On success, a task with a positive transId is also
		// forwarded to the main instance's result handler.
		CallBackTask task = null;
		synchronized (callbackList) {
			for (CallBackTask t : callbackList) {
				if (t.getmSeq() == seq) {
					logger.info("task seq:" + seq + " cmd:"+t.getmCmd()+" flag:" + flag);
					// 只能有一个
					task = t;
					callbackList.remove(t);
					// Breaking right after remove means the iterator is not used again once the
					// list has changed.
					break;
				}
			}
		}
		if (task != null) {
			if (task.getCallback() != null) {
				if(flag){
					task.getCallback().doSendSuccess(null);
					if (task.getTransId() > 0) {
						SendMessageList.getInstance().putResultHandleCallback(task);
					}
				}else{
					task.getmCmd();
					logger.info("callTask->doSendFailure" + task);
					task.getCallback().doSendFailure();
				}
			}
		}
	}

	public void callSidTask(long seq, byte[] datas) {
		CallBackTask task = null;
		synchronized (callbackList) {
			for (CallBackTask t : callbackList) {
				if (t.getmSeq() == seq) {
					// 只能有一个
					task = t;
					callbackList.remove(t);
					break;
				}
			}
		}
		if (task != null) {
			if (task.getCallback() != null) {
				logger.info("callTask->doSendSuccess" + task);
				// Unlike callTask, success here passes the reply bytes to the callback.
				task.getCallback().doSendSuccess(datas);
			}
		}
	}

	public boolean isEmpty() {
		return ss.isEmpty();
	}
}
