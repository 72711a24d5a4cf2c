/*
 * Ties the messaging layer together: each instance starts its own SendThread, RecvThread and
 * HandlerMessageThread, and two instances exist (main and feedback). The put methods first check
 * canSend, then register a CallBackTask keyed by a sequence number, then queue ListMessage entries
 * on SendThread. As replies arrive, RecvThread calls removeMessage, setSidMessage and
 * receiveMessage. disConnect() and reConnect() pause and resume receiving around a dropped
 * connection.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.CallBackTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.AttachRecvCache;
import com.ixvitro.bossmailQNew.manage.MessageSyncManager;
import com.ixvitro.bossmailQNew.service.AlarmReceiver;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.PacketMessage;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class SendMessageList {

	private SendThread st;
	private RecvThread rt;
	private HandlerMessageThread handler;
	public static boolean isReLogin = false;

	private static SendMessageList sml = null;
	private static SendMessageList feedSml;// 初始化意见反馈Eamll
	public static SendMessageList getInstance() {
		if (sml == null) {
			sml = new SendMessageList();
		}
		return sml;
	}
	//意见反馈邮件
	public static SendMessageList getFeedInstance(){
		if(feedSml == null){
			feedSml = new SendMessageList();
		}
		return feedSml;
	}

	/**
	 * Each construction starts three threads, so it is reached only through the two static
	 * getters.
	 */
	private SendMessageList() {
		logger.info("init SendMessageList...");
		st = new SendThread();
		st.start();
		rt = new RecvThread(this);
		rt.start();
		handler = new HandlerMessageThread(this);
		handler.start();
	}

	private static final Logger logger = Logger
			.getLogger(SendMessageList.class);

	/**
	 *  收到数据
	 */
	public void receiveMessage(byte[] buffers) {
		handler.putHandlerMessage(buffers);
	}

	/**
	 * Sending is allowed only when IS_ACCOUNT_ONLINE is 0 and the security code is non-empty. On
	 * refusal the callback gets doSendFailure, and for a positive seq the global sequence counter
	 * is stepped back.
	 */
	private boolean canSend(IMessageCallBack callback, long seq) {
		boolean flag = true;
		if (!(GlobalData.IS_ACCOUNT_ONLINE == 0 && !GlobalData.mSecurityCode.equals(""))) {
			logger.warn("cannot send...");
			flag = false;
			if (callback != null) {
				callback.doSendFailure();
			}
			if (seq > 0) {
				// 没有发成功
				GlobalData.minusSeqNum();
			}
		}
		return flag;
	}

	
	public void putTransMessage(TransMessage message) throws IOException {
		if (canSend(message.getmCallback(), message.getmSeqNum())) {
			byte[] buffers = message.getByte();
			long mSeqnum = message.getmSeqNum();
			logger.info("sendMessageList->putMessage:" + message);
			//tr存入callback
			if(message.getmCallback() != null){
				// The task is registered before the packet is queued, so it is in place before the
				// packet can be sent.
				st.putCallback(new CallBackTask(mSeqnum, message.getmCmd(),message.transId, message.getmCallback()));
			}
			// A single message is its own batch, so firstSeq equals its own sequence number.
			st.putMessage(new ListMessage(mSeqnum, buffers, mSeqnum, message
					.getmCmd()));
		}
	}

	/**
	 * 
	 * @param message
	 * @throws IOException
	 */
	public void putMessage(Message message) throws IOException {
		if (canSend(message.getmCallback(), message.getmSeqNum())) {
			byte[] buffers = message.getByte();
			long mSeqnum = message.getmSeqNum();
			logger.info("sendMessageList->putMessage:" + message);
			if(message.getmCallback() != null){
				st.putCallback(new CallBackTask(mSeqnum, message.getmCmd(), message.getmCallback()));
			}
			st.putMessage(new ListMessage(mSeqnum, buffers, mSeqnum, message
					.getmCmd()));
		}
	}

	
	/**
	 * 
	 * @param datas
	 *            :加进等待发送队列
	 * @throws IOException
	 */
	public void putMessage(SendPacket datas) throws IOException {
		long mSeqnum = 0;
		// Packets are checked with seq 0, so a refusal here never steps back the global sequence
		// counter.
		if (canSend(datas.getmCallback(), 0)) {
			List<PacketMessage> pMessages = datas.getPacketMessages();
			// pMessages size>1 是分批次发送 ，等最后一次发送成功给回调
			int size = pMessages.size();
			if (size > 0) {
				// The callback is keyed to the last packet, e.g. packets 15, 16, 17 give 17. Acks
				// for 15 and 16 find no task, and the callback fires only when 17 is acknowledged.
				mSeqnum = pMessages.get(size - 1).getmSeqNum();
			}
			// 先把callback 压入队列

			if (size > 0) {
				st.putCallback(new CallBackTask(mSeqnum, datas.getmCmd(), datas
						.getmCallback()));
			}
			for (PacketMessage pm : pMessages) {
				byte[] buffers = pm.getByte();
				logger.info("sendMessageList->putMessage:" + pm);
				// Every packet carries the batch key as firstSeq, so after too many retries
				// SendThread drops the whole batch together.
				st.putMessage(new ListMessage(pm.getmSeqNum(), buffers, mSeqnum,
						pm.getmCmd()));
			}
		}
	}

	/**
	 * 
	 * @param datas
	 *            :加进等待发送队列
	 * @throws IOException
	 */
	public void putTransMessage(TransSendPacket datas) throws IOException {
		long mSeqnum = 0;
		if (canSend(datas.getmCallback(), 0)) {
			List<PacketMessage> pMessages = datas.getPacketMessages();
			// pMessages size>1 是分批次发送 ，等最后一次发送成功给回调
			int size = pMessages.size();
			if (size > 0) {
				mSeqnum = pMessages.get(size - 1).getmSeqNum();
			}
			if (size > 0) {
				// Same as putMessage(SendPacket), but the task also carries transId; a positive
				// one makes a successful callTask forward it to the handler.
				st.putCallback(new CallBackTask(mSeqnum, datas.getmCmd(),
						datas.transId, datas.getmCallback()));
			}
			for (PacketMessage pm : pMessages) {
				byte[] buffers = pm.getByte();
				logger.info("sendMessageList->putMessage:" + pm);
				st.putMessage(new ListMessage(pm.getmSeqNum(), buffers, mSeqnum,
						pm.getmCmd()));
			}
		}

	}

	/**
	 * Called by RecvThread for commands 0 and 7. The acknowledged packet is removed and its
	 * callback run, then the send loop is woken for the next packet.
	 */
	public void removeMessage(long mSeqNum) {
		st.removeSendingMessage(mSeqNum);
		st.notifySend();
	}

	public void setSidMessage(long mSeqNum, byte[] datas) {
		st.removeSidSendingMessage(mSeqNum, datas);
		st.notifySend();
	}

	public void putResultHandleCallback(CallBackTask cb) {
		handler.putCallback(cb);
	}

	public void beat() {
		AlarmReceiver.beat();
	}

	/**
	 * Receiving is paused first, and the sequence counter is reset before the Communicator is
	 * closed. Only then are the send queue and its pending callbacks cleared, each one failed.
	 * GlobalData.currentAccount must be non-null here.
	 */
	public void disConnect() {
		logger.info("wait rec threads.....");
		rt.waitRecv();
		GlobalData.resetSeqNum();
		AlarmReceiver.stopAlarm(GlobalData.appContext);
		AttachRecvCache.getInstance().clearAttachs();
		isReLogin = true;
		try {
			// An IOException from the first shutDown skips the second, but the Communicator is
			// still closed.
			AttachRecvManage.getAttachInstance().shutDown();
			OffLineFileManage.getOffLineFileManageInstance().shutDown();

		} catch (IOException e) {
			e.printStackTrace();
		}
		Communicator.getInstance().close();
		st.clearMessage();
		handler.clearCallbackList();
		GlobalData.currentAccount.isLogining = false;
		if (GlobalData.currentAccount.isReceivingMsg) {
			GlobalData.currentAccount.isReceivingMsg = false;
			MessageSyncManager.notifyEndRecvMsg();
		}
	}

	public void reConnect() {
		logger.info("notify rec send threads.....");
		// Only resumes the receive loop; nothing here wakes the send loop.
		rt.notifyRecv();
	}

	public void sendHeartBeat() {
		// A heartbeat is queued only when nothing is waiting to send, and goes through putMessage
		// so canSend still applies.
		if (st.isEmpty()) {
			SMessageCmd smc = new SMessageCmd((short) 7, 0L);
			try {
				putMessage(smc);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
