/*
 * Runs the send loop of one connection. Messages queue in pendingMessages sorted by sequence
 * number; the loop sends the head and waits up to two seconds for a reply before resending it.
 * Replies arrive through removeSendingMessage or removeSidSendingMessage, which drop the head,
 * reset the retry count, wake the loop and fire the matching CallBackTask from callbackList.
 * pendingMessages is both the queue and the monitor for wait and notify. callbackList has its own
 * lock, and no method here takes pendingMessages while holding it.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.ListMessage;
import com.ixvitro.comm.thread.data.CallBackTask;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.util.BQLog;
import com.ixvitro.comm.thread.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息发送线程, 包含发送队列和发送的计数器
 * 按照消息队列的顺序发送,并做消息超时及重连处理 
 */
public class SendThread extends Thread{
	/**
	 * The message last handed to comm.sendData; replies are matched against its sequence number.
	 */
	private ListMessage sendingMessage;
	private List<ListMessage> pendingMessages = new ArrayList<ListMessage>();// 消息队列
	private List<CallBackTask> callbackList = new ArrayList<CallBackTask>();
	/**
	 * Counts sends of the current head since the last matching reply or clear; the run loop gives
	 * up once it exceeds 10.
	 */
	private short sendTimes = 0;
	private SendMessageList sendMessageList;
	private Communicator comm;
	public SendThread(Communicator comm, SendMessageList sendMessageList){
		this.sendMessageList = sendMessageList;
		this.comm = comm;
	}
    /************************************* 发送数据 *********************************************/
		public void setMessageSeqAndSessionId(Message sendingMessage){
			// The security code is derived from the newly assigned sequence number, so it must be
			// set after setmSeqNum.
			sendingMessage.setmSessionID(comm.mSessionId);
			sendingMessage.setmSeqNum(comm.getmSeq());
	        sendingMessage.setmSecuritySeq(comm.getmSecurityCode(sendingMessage.getmSeqNum()));
		}

		
	    /**
	     * 加入消息队列 <br>
	     * 增加消息时，顺序插入 <br>
	     * 判断时 需要由小到大，判断最后一个序列号<br>
	     * @param listMessage
	     */
	    public void putMessage(ListMessage listMessage){
	        // Inserts from the tail because new numbers are normally the largest, which keeps the
	        // queue ascending. Example: with seqs 3, 5, 8 and a new 6, the scan passes 8 (not
	        // smaller), stops at 5 (smaller), and 6 lands at index 2. An equal seq is placed
	        // before the existing one.
	        synchronized (pendingMessages) {
	        	// A zero firstSeq marks a single message or the first packet of a group, which
	        	// becomes its own group key.
	        	if(listMessage.getFirstSeq() == 0)
	        		listMessage.setFirstSeq(listMessage.getmSeqnum());
	            boolean needNotify = pendingMessages.isEmpty();
	            int insertPosition = pendingMessages.size() - 1;//从队列尾部找插入点, 因为新消息的seq最大, 故seq从小到大排序
	            while(insertPosition >= 0){
	            	long mseq = pendingMessages.get(insertPosition).getmSeqnum();
	            	if(mseq < listMessage.getmSeqnum()){
	            		break;
	            	} 
	            	insertPosition--;
	            }
	            pendingMessages.add(insertPosition + 1, listMessage);
	            // Only the empty-to-one transition notifies. While the queue is non-empty, the
	            // loop is either waiting out its send timeout or, when disconnected, waiting for
	            // notifySend.
	            if(needNotify && pendingMessages.size() == 1)
	            	pendingMessages.notify();
	        }
	    }
	    
	    /**
	     * 加入结果回调的对象
	     */
	    public void putCallback(CallBackTask callback){
	        synchronized (callbackList) {
	            callbackList.add(callback);
	        }
	    }

	    @Override
	    public void run() {
	        while (true) {
	        	synchronized (pendingMessages) {
	        		// Only a notify with a nonempty queue lets the loop go on; an interrupt
	        		// (release) ends the thread.
	        		while(pendingMessages.isEmpty()){
	        			try {
	        				pendingMessages.wait();
	        			} catch (InterruptedException e) {
	        				return;
	        			}
	        		}
	        		try{
	        			long firstSeq;
	        			List<ListMessage> rmList = new ArrayList<ListMessage>();
	        			// Because this check runs before each send, the head goes out 11 times,
	        			// each followed by a wait of up to 2000 ms, before this branch drops it.
	        			if (sendTimes > 10) {// 超过重发次数
	        				BQLog.info(sendMessageList.getTagPrefix() + " more 10 times retry logout .... bye bye..."
	        						+ "sendingmessage:" + sendingMessage);
	        				// Every pending packet sharing the head's firstSeq is removed, so a
	        				// multi-packet send fails as a whole. The one callback keyed by that
	        				// firstSeq then gets doSendFailure.
	        				firstSeq = sendingMessage.getFirstSeq();
                            for (ListMessage listMessage : pendingMessages) {
                                if (listMessage.getFirstSeq() == firstSeq) {
                                    rmList.add(listMessage);
                                    BQLog.error(sendMessageList.getTagPrefix() + "send fail mcmd:" + listMessage.getmCmd() + " fseq:" + firstSeq);
                                }
                            }
	        				pendingMessages.removeAll(rmList);
	        				BQLog.info(sendMessageList.getTagPrefix() + "removeMessage size:" + rmList.size() );
	        				sendTimes = 0;
	        				callTask(firstSeq, false);
	        				comm.reConnectOnError(SendMessageList.CODE_SEND_NET_EXCEPTION, 0);
	        				// If the queue is now empty, continue returns to the blocking wait at
	        				// the top; otherwise the next head is sent below.
	        				if(pendingMessages.isEmpty()){
	        					continue;
	        				}
	        			}
	        			if (comm.isConnected()) {
	        				sendingMessage = pendingMessages.get(0);
	        				BQLog.info(sendMessageList.getTagPrefix() + "send....data...:" + sendingMessage);
	        				// A failed sendData is only logged and still counts as an attempt, so
	        				// a broken connection uses up the retries.
	        				try {
	        					comm.sendData(sendingMessage.getDatas());// 发送
	        				} catch (Exception e) {
	        					BQLog.error(sendMessageList.getTagPrefix() + e.getMessage());
	        				}
	        				sendTimes ++;
	        				// wait releases the lock so a reply can remove the head. A notify from
	        				// notifySend ends the wait early and the new head is sent; a timeout
	        				// resends the same head.
	        				pendingMessages.wait(2000);
	        			} else {
	        				BQLog.info(sendMessageList.getTagPrefix() + "comm is disconnected");
	        				// While disconnected, the loop waits with no timeout and sendTimes
	        				// does not grow; only a notify resumes it.
	        				pendingMessages.wait();
	        			}
	        		}catch (InterruptedException e) {
	        			BQLog.error(sendMessageList.getTagPrefix() + Util.dumpThrowable(e));
	        			return;
	        		}
	        	}

	        }
	    }

	    /**
	     * 有待发送消息时唤醒发送线程
	     */
	    public void notifySend(){
	        synchronized (pendingMessages) {
	            if (!pendingMessages.isEmpty()) {
	                pendingMessages.notify();
	            }
	        }
	    }
	    
	    /**
	     * Blocks the calling thread until the next notify on the queue; an interrupt is printed
	     * and swallowed.
	     */
	    public void waitSend(){
	        synchronized (pendingMessages) {
	            try {
	                pendingMessages.wait();
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    /**
	     * 清空消息发送和回调队列
	     */
	    public void clearMessage(){
	        synchronized (callbackList) {
	            for (CallBackTask task : callbackList) {
	                BQLog.warn(sendMessageList.getTagPrefix() + "execute failure callback task:" + task);
	                if(task.getCallback() != null)
	                    task.getCallback().doSendFailure();
	            }
	            callbackList.clear();
	        }
	        synchronized (pendingMessages) {
	            pendingMessages.clear();
	            sendTimes = 0;
	        }
	    }
	    
	    /**
	     * 收到服务器返回时删除队首消息
	     * @param rseq 接收包的seq
	     */
	    public void removeSendingMessage(long rseq){
            synchronized (pendingMessages) {
                if (sendingMessage != null && (rseq == sendingMessage.getmSeqnum()
                        || (sendingMessage.getmCmd() == comm.getHeartCmd()))) {
                    pendingMessages.remove(sendingMessage);
                    sendTimes = 0;
                }
                notifySend();
            }
	        callTask(rseq, true);
	    }
	    
	    /**
	     * sid删除消息
	     * @param rseq 返回的seq
	     * @param sid 返回的sid数据
	     */
	    public void removeSidSendingMessage(long rseq, byte[] sid){
            synchronized (pendingMessages) {
                if (sendingMessage != null && (rseq == sendingMessage.getmSeqnum())) {
                    pendingMessages.remove(sendingMessage);
                    sendTimes = 0;
                }
                notifySend();
            }
	        callSidTask(rseq, sid);
	    }

        public void disConnected() {
        }
        /**
         * Requires that a message has already been sent; it fires the success callback keyed by
         * that message's sequence number.
         */
        public CallBackTask callCurrentSuccess(){
        	long seq = sendingMessage.getmSeqnum();
            return callTask(seq, true);
        }
        /**
         * 根据seq执行相关回调
         * @param rseq
         */
        public CallBackTask callTask(long rseq, boolean isReturn){
            CallBackTask task = null;
            synchronized (callbackList) {
                for (CallBackTask temp : callbackList) {
                    long firstSeq = temp.getmSeq();
                    if (firstSeq == rseq && temp.getCallback() != null) {
                    	BQLog.info(sendMessageList.getTagPrefix() + "call task seq:" + rseq + " cmd:" + temp.getmCmd()
                                + " flag:" + isReturn);
                        task = temp;
                        callbackList.remove(task);
                        break;
                    }
                }
            }
            if(task != null && task.getCallback() != null){
            	if(isReturn){
            		task.getCallback().doSendSuccess(null);
            		if(task.getTransId() > 0){
            			sendMessageList.putResultHandleCallback(task);
            		}
            	} else {
            		task.getCallback().doSendFailure();
            	}
            }
            return task;
        }
        
        /**
         * 执行带消息
         * @param rseq
         * @param resultData
         */
        public void callSidTask(long rseq, byte[] resultData){
            CallBackTask task = null;
            synchronized (callbackList) {
                for (CallBackTask temp : callbackList) {
                long firstSeq = temp.getmSeq();
                if (firstSeq == rseq) {
                    task = temp;
                    callbackList.remove(task);
                    break;
                }
                }
            }
            if (task != null && task.getCallback() != null) {
                BQLog.info(sendMessageList.getTagPrefix() + "callTask->doSendSuccess" + task);
                task.getCallback().doSendSuccess(resultData);
            }
        }

        /**
         * sendHeartBeat uses this to queue a heartbeat only when nothing is pending.
         */
        public boolean isEmpty() {
            return pendingMessages.isEmpty();
        }
}
