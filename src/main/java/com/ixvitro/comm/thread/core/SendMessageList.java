/*
 * Owns one client connection. The constructor gets a Communicator, a receive thread, a send thread
 * and a handler thread from the configured builder, and runs the last three on a three-thread
 * pool. Outgoing messages pass through canSend, take a sequence number, session id and security
 * code from the send thread, are serialized into ListMessage objects and queued, with any callback
 * registered under the sequence number a reply will carry. Received bytes go to the handler
 * thread, and replies reach the send thread through removeMessage and setSidMessage. After
 * release, login and every send method throw IllegalStateException.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.ILoginResultListener;
import com.ixvitro.comm.thread.IMessageHandler;
import com.ixvitro.comm.thread.ListMessage;
import com.ixvitro.comm.thread.data.CallBackTask;
import com.ixvitro.comm.thread.data.HeartbeatMessage;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.PacketMessage;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.TransSendPacket;
import com.ixvitro.comm.thread.listener.IQueueStateChanged;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;
import com.ixvitro.comm.thread.util.BQLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯线程控制类
 * @refer SendThread
 */
public class SendMessageList {
	public static final int CODE_USER_OPERATE = 0; //用户操作断网
	public static final int CODE_RECV_NET_EXCEPTION = 1; //接收时发生网络异常
	public static final int CODE_SEND_NET_EXCEPTION = 2; //发送消息时发生网络异常
	public static final int CODE_SERVER_NOTIFY = 3; //服务器通知
	public static final int CODE_SESSION_NOT_EXIST = 4; //会话不存在
	public static final int CODE_FIRST_TIME_LOGIN = 5; //首次连接服务器
	public static final short TYPE_BQ = 0;
	public static final short TYPE_MAIL = 2;
	public static final short TYPE_FEED = 1;
	/**
	 * Prefix on every log line from this connection, set to the configured tag followed by "->".
	 */
	protected String tipName = "";
	private int type;
	private Communicator comm;  //网络类
	private HandlerMessageThread handler;   //处理接收的数据
	private RecvThread recvThread;  //数据包接收
	private SendThread sendThread;  //数据包发送
	private ExecutorService executor;
	private ILoginResultListener loginListener;
	protected SendMessageList(SendMessageQueueConf conf){
		tipName = conf.tag + "->";
		this.type = conf.type;
		BQLog.info(getTagPrefix() + "init SendMessageList..." + conf.type);
		ISendMessageListBuilder listBuilder = conf.sendMessageListBuilder;
		comm = listBuilder.createCommunication();
		handler = listBuilder.createHandlerMessageThread(this);
		recvThread = listBuilder.createRecvThread(this);
		sendThread = listBuilder.createSendThread(this);
		// Three threads let the receive, send and handler tasks run at the same time; shutdownNow
		// in release interrupts them.
		executor = Executors.newFixedThreadPool(3);
		executor.submit(recvThread);
		executor.submit(sendThread);
		executor.submit(handler);
	}
	
	/**
	 * 通讯组件开始登录
	 */
	public void login(ILoginResultListener listener){
		checkState();
		// A null listener is replaced by one that ignores both results, so the wrapper below
		// always has a listener to call.
		if(listener == null) listener = new ILoginResultListener() {
			
			@Override
			public void onLoginSuccess(AbsLoginRecvMessage loginBackMessage) {
			}
			
			@Override
			public void onLoginFailure(long errorCode, Exception e) {
			}
		};
		loginListener = new ServerLoginResultListener(listener);
		comm.login(loginListener);
	}
    /**
     * Skips the login when the Communicator already reports a connection; otherwise it behaves
     * exactly as login.
     */
    public void loginIfDisconnected(ILoginResultListener listener){
        if(!isConnected()){
            login(listener);
        }
    }
    /**
     * Gate for every send path. After release it throws IllegalStateException. With no connection
     * it reports failure through the callback at once and returns false, so nothing is numbered or
     * queued.
     */
    private boolean canSend(IMessageCallBack callback){
		checkState();
		if (!comm.isConnected()) {
			BQLog.warn(getTagPrefix() + "cannot send...");
			if (callback != null) {
				callback.doSendFailure();
			}
			return false;
		}
		return true;
	}
	private void checkState() {
		if(executor == null || executor.isShutdown() || executor.isTerminated()){
			throw new IllegalStateException("executor is released or null");
		}
	}
	public String getTagPrefix(){
		return tipName ;
	}
	public void setMessageHandler(IMessageHandler messageHandler){
		handler.setMessageHandler(messageHandler);
	}
	/**
	 * 接收到的数据交给处理线程
	 */
	protected void receiveMessage(byte[] msg){
		handler.putHandlerMessage(msg);
	}
	
	/**
	 * 透传的消息发送
	 * @param transMessage
	 * @throws IOException
	 */
	public void putTransMessage(TransMessage transMessage) throws IOException{
		if (!canSend(transMessage.getmCallback())) {
			return;
		}
		// Must run before getByte so the serialized bytes carry the sequence number, session id
		// and security code just assigned.
		sendThread.setMessageSeqAndSessionId(transMessage);
		byte[] sendData = transMessage.getByte();
		ListMessage listMessage = new ListMessage(transMessage.getmSeqNum(), sendData, transMessage.getmCmd());
		// The callback is keyed by this message's own seq, because SendThread.putMessage defaults
		// firstSeq to it. A reply with that seq fires it. It is put before the message, which the
		// send thread may send, and the server ack and answer, at once.
		if(transMessage.getmCallback() != null){
			sendThread.putCallback(new CallBackTask(transMessage.getmSeqNum(),  
					transMessage.getmCmd(), transMessage.transId, transMessage.getmCallback()));
		}
		sendThread.putMessage(listMessage);
	}
	
	
	public void putMessage(Message sendMsg) throws IOException {
		if (!canSend(sendMsg.getmCallback())) {
			return;
		}
		sendThread.setMessageSeqAndSessionId(sendMsg);
		byte[] sendData = sendMsg.getByte();
		ListMessage listMessage = new ListMessage(sendMsg.getmSeqNum(), sendData, sendMsg.getmCmd());
		// Same steps as putTransMessage, except that the callback task is built without a transId.
		if(sendMsg.getmCallback() != null){
			sendThread.putCallback(new CallBackTask(sendMsg.getmSeqNum(), 
					sendMsg.getmCmd(), sendMsg.getmCallback()));
		}
		sendThread.putMessage(listMessage);
	}
	/**
	 * Splits a multi-packet send. Each packet gets its own sequence number, but all are tagged
	 * with the first packet's number as firstSeq, and the single callback is keyed by that number.
	 * When the send thread gives up on a packet, it drops every queued packet with the same
	 * firstSeq and fails the callback once. Example: packets numbered 7, 8 and 9 all carry
	 * firstSeq 7, and a reply with seq 7 reports success.
	 */
	public void putMessage(SendPacket sendPacket) throws IOException{
		if (!canSend(sendPacket.getmCallback())) {
			return;
		}
		List<PacketMessage> packages = sendPacket.getPacketMessages();
		int count = packages.size();
		// An empty packet list sends nothing and registers no callback.
		if (count > 0) {
			PacketMessage curPack = packages.get(0);
			sendThread.setMessageSeqAndSessionId(curPack);
			long  firstSeq = curPack.getmSeqNum();
			// 设置回调
			sendThread.putCallback(new CallBackTask(firstSeq, 
					sendPacket.getmCmd(), sendPacket.getmCallback()));
			byte[] data = curPack.getByte();
			ListMessage listMessage = new ListMessage(curPack.getmSeqNum(), data, curPack.getmCmd());
			// The first packet needs no setFirstSeq, because SendThread.putMessage fills a zero
			// firstSeq with the packet's own number, which is firstSeq here.
			sendThread.putMessage(listMessage);
			for (int i = 1; i < count; i++) {
				curPack = packages.get(i);
				sendThread.setMessageSeqAndSessionId(curPack);
				data = curPack.getByte();
				listMessage = new ListMessage(curPack.getmSeqNum(), data, curPack.getmCmd());
				listMessage.setFirstSeq(firstSeq);
				sendThread.putMessage(listMessage);
			}
		}
	}

	
	/**
	 * 执行发送成功回调
	 */
	protected CallBackTask callCurrentSendSuccess(boolean isCallback){
		return sendThread.callCurrentSuccess();
	}
	/**
	 * Splits packets the same way as putMessage(SendPacket). Here the callback task also carries
	 * the transId, so a successful reply hands the task to the handler's result queue when the
	 * transId is positive.
	 */
	public void putTransMessage(TransSendPacket sendPacket) throws IOException{
		if (!canSend(sendPacket.getmCallback())) {
			return;
		}
		List<PacketMessage> packages = sendPacket.getPacketMessages();
		int count = packages.size();
		if (count > 0) {
			PacketMessage curPack = packages.get(0);
			sendThread.setMessageSeqAndSessionId(curPack);
			long firstSeq = curPack.getmSeqNum();
			// 设置回调
			sendThread.putCallback(new CallBackTask(firstSeq, sendPacket.getmCmd(), sendPacket.transId,  sendPacket.getmCallback()));
			byte[] data = curPack.getByte();
			ListMessage listMessage = new ListMessage(curPack.getmSeqNum(), data, curPack.getmCmd());
			sendThread.putMessage(listMessage);
			for (int i = 1; i < count; i++) {
				curPack = packages.get(i);
				sendThread.setMessageSeqAndSessionId(curPack);
				data = curPack.getByte();
				listMessage = new ListMessage(curPack.getmSeqNum(), data, curPack.getmCmd());
				listMessage.setFirstSeq(firstSeq);
				sendThread.putMessage(listMessage);
			}
		}	
	}
	
	/**
	 * 删除发送队首消息
	 * @param seq
	 */
	protected void removeMessage(long seq){
		sendThread.removeSendingMessage(seq);
	}
	
	/**
	 * 收到带sid的返回时删除发送中的消息并执行回调
	 */
	protected void setSidMessage(long seq, byte[] sid){
		sendThread.removeSidSendingMessage(seq, sid);
	}
	
	/**
	 * 设置SessionId
	 */
	public void setSessionId(long sessionId){
		comm.setmSessionId(sessionId);
	}
	
	/**
	 * 透传消息加入结果回调队列
	 * @param callback
	 */
	protected void putResultHandleCallback(CallBackTask callback){
		handler.putCallback(callback);
	}



    public static boolean isReLogin;
    /**
     * 断开连接
     */
    public void disConnect(final int cause, final int code){
        BQLog.warn(getTagPrefix() + "disConnect.....");
        recvThread.waitRecv();
        comm.disConnect(cause, code);
        sendThread.clearMessage();
        handler.clearCallbackList();
    }
    
    /**
     * 释放资源
     */
    public void release(){
        disConnect(CODE_USER_OPERATE, 0);
        comm.release();
        executor.shutdownNow();
    }
    
    /**
     * 添加/删除通道状态变更监听
     * @param listener
     */
    public void addQueueStateChanged(IQueueStateChanged listener){
    	comm.addQueueStateChanged(listener);
    }

    public void removeQueueStateChanged(IQueueStateChanged queueStateChanged) {
        comm.removeQueueStateChanged(queueStateChanged);
    }
    /**
     * Disconnects with CODE_SESSION_NOT_EXIST and clears the queues. It then logs in again with
     * the no-op default listener, so no caller receives this login's result.
     */
    public void reConnect(){
        disConnect(CODE_SESSION_NOT_EXIST, 0);
        sendThread.clearMessage();
        handler.clearCallbackList();
        login(null);
    }

    /**
     * Passes only the first login result on to the caller's listener, then clears its reference to
     * it.
     */
    private class ServerLoginResultListener implements ILoginResultListener{
		private ILoginResultListener listener;
		
		public ServerLoginResultListener(ILoginResultListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLoginFailure(long errorCode, Exception e) {
			listener.onLoginFailure(errorCode, e);
			listener = null;
		}

		@Override
		public void onLoginSuccess(AbsLoginRecvMessage loginBackMessage) {
			listener.onLoginSuccess(loginBackMessage);
			listener = null;
		}
		
	}

	/**
	 * Returns true for every cause except a server notice, a user disconnect or the first login.
	 * For example, CODE_SEND_NET_EXCEPTION, CODE_SESSION_NOT_EXIST and any unknown code all give
	 * true.
	 */
	public static boolean shouldRelogin(int cause){
		return cause != CODE_SERVER_NOTIFY && cause != CODE_USER_OPERATE && cause != CODE_FIRST_TIME_LOGIN;
	}

    
    /**
     * 发送心跳包
     */
    public void sendHeartBeat(){
        // A heartbeat is queued only when the send queue is empty, and it registers no callback.
        // Any reply removes it from the head, because removeSendingMessage matches the heartbeat
        // command regardless of seq.
        if(sendThread.isEmpty()){
            Message heartMessage = new HeartbeatMessage(comm.getHeartCmd());
            // Session id and security code are set here directly, because the heartbeat skips
            // setMessageSeqAndSessionId and keeps the sequence number the HeartbeatMessage already
            // holds.
            heartMessage.setmSessionID(comm.getmSessionId());
            heartMessage.setmSecuritySeq(comm.getmSecurityCode(heartMessage.getmSeqNum()));
            try {
                ListMessage listMessage = new ListMessage(heartMessage.getmSeqNum(), heartMessage.getByte(), heartMessage.getmCmd());
                sendThread.putMessage(listMessage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	public boolean isConnected() {
		return comm.isConnected();
	}

}
