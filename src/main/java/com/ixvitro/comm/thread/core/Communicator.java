/*
 * UDP client for one account's session with a server. init opens the socket. A login task runs on
 * a single-thread executor through the LoginProgress from commConf, and doConnect records the
 * session id and notifies state listeners. sendData and receiveData move raw datagrams, and
 * outgoing sequence numbers come from a counter guarded by seqLock. On a disconnect whose error
 * code calls for it, the built-in ReconnectListener starts a delayed login with a growing wait.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.ILoginResultListener;
import com.ixvitro.comm.thread.conf.QueueConf;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.listener.IQueueStateChanged;
import com.ixvitro.comm.thread.login.ServerLoginTask;
import com.ixvitro.comm.thread.util.BQLog;
import com.ixvitro.comm.thread.util.ByteDataUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Communicator {
	/** 消息接收时的缓存数据量 */
	private static final int MAX_DATA_LEN = 1416;

	protected QueueConf conf;
	private boolean isConnected;
	/** 会话Id号 */
	public long mSessionId;

	private DatagramSocket g_socket = null;
	/** 服务器的地址 */
	private InetAddress g_serverAddress = null;

	/** 消息序列号 */
	private Long mSeq = 1L;
	/**
	 * The lock is a separate object because mSeq is a boxed Long that is replaced on each
	 * increment and cannot serve as a stable monitor.
	 */
	private final Object seqLock = new Object();
	private Long lastSeq;


	private ExecutorService loginExecutor;
	private Future<Integer> loginFuture;

	private QueueAccount account;

	private Vector<IQueueStateChanged> queueStateChangeds;

	private long mSecurityCode;
	private int port;

	private LoginProgress loginProgress;

	private ReconnectListener reconnectListener;

	protected CommConfiguration commConf;
	
	protected Communicator() {
		g_socket = null;
		g_serverAddress = null;
		isConnected = false;
		mSessionId = 0;
		mSeq = 1L;
		// One worker thread means at most one login task runs at a time.
		loginExecutor = Executors.newFixedThreadPool(1);
	}

	protected Communicator(QueueConf conf, String accountName,
			String accountPwd,CommConfiguration commConf) {
		this();
		this.conf = conf;
		this.account = new QueueAccount(accountName, accountPwd);

		queueStateChangeds = new Vector<IQueueStateChanged>();
		this.commConf = commConf;
		// Passes this before the constructor has finished; createLoginProgress receives a
		// Communicator whose later fields, including reconnectListener, are not yet set.
		this.loginProgress = commConf.createLoginProgress(this);

		reconnectListener = new ReconnectListener();
		addQueueStateChanged(reconnectListener);
	}

	

	public QueueAccount getAccount() {
		return account;
	}

	public void setAccount(QueueAccount account) {
		this.account = account;
	}

	public void setAccount(String accountName,String accountPwd){
		this.account = new QueueAccount(accountName, accountPwd);
	}
	
	/**
	 * Resets the sequence to 1 and closes the socket before listeners hear of it, so a
	 * ReconnectListener-triggered login starts from a fresh counter.
	 */
	public void disConnect(int errorCode, int reason) {
		resetSeq();
		close();
		isConnected = false;
		notifyDisconnect(errorCode, reason);
	}

	public void login(ILoginResultListener listener) {
		if (account == null) {
			throw new RuntimeException("account is null");
		}
		if (loginProgress == null) {
			throw new RuntimeException("loginProgress is null");
		}
		if (loginExecutor.isShutdown() || loginExecutor.isTerminated()) {
			BQLog.warn("loginExecutor has shutdown or terminate...cannot login...");
			return;
		}
		// A call made while a previous login is still running is dropped, including its listener;
		// only when no task exists or the last one is done is the listener set on the shared
		// loginProgress and a new task submitted.
		if (loginFuture == null || loginFuture.isDone()) {
			loginProgress.setListener(listener);
			ServerLoginTask task = new ServerLoginTask(loginProgress);
			loginFuture = loginExecutor.submit(task);
		}
	}

	/**
	 * login(null) submits at once; a delayed login that ReconnectListener may schedule during
	 * disConnect submits again only if this one has finished by then.
	 */
	public void reConnectOnError(int errorCode, int reason) {
		this.disConnect(errorCode, reason);
		this.login(null);
	}

	public short getHeartCmd() {
		return commConf.getHeartCmd();
	}

	public short getNoneCmd() {
		return commConf.getNoneCmd();
		
	}

	public short getMaxCmd() {
		return commConf.getMaxCmd();
		
	}

	public short getLogoutCmd() {
		return commConf.getLogoutCmd();
	}

	public short getLoginCmd() {
		return commConf.getLoginCmd();
	}

	/**
	 * 初始化连接
	 * 
	 * @param address
	 * @param port
	 */
	public void init(String address, int port) {
		// 使用UDP协议连接到服务器
		try {
			// Opens a socket on an ephemeral local port without connecting it; the address and
			// port are stored for sendData to put on each packet.
			g_socket = new DatagramSocket();
			// 不设超时，一直阻塞等待
			g_socket.setSoTimeout(0);
			g_serverAddress = InetAddress.getByName(address);
			this.port = port;
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获得消息序列号
	 * 
	 * @return
	 */
	public long getmSeq() {
		synchronized (seqLock) {
			// Returns the value and then increments it, so after a reset the calls yield 1, 2, 3
			// and so on.
			return mSeq++;
		}

	}

	/**
	 * 重设消息序列号
	 */
	public void resetSeq() {
		synchronized (seqLock) {
			mSeq = 1L;
		}
	}

	public Long getLastSeq() {
		return lastSeq;
	}

	public void setLastSeq(Long lastSeq) {
		this.lastSeq = lastSeq;
	}

	/**
	 * Sets lastSeq to 0 for the new session; notifyConnect then also resets ReconnectListener's
	 * wait counter.
	 */
	public void doConnect(long sessionId) {
		mSessionId = sessionId;
		lastSeq = 0L;
		isConnected = true;
		notifyConnect();
	}

	/**
	 * 获得SessionId号
	 * 
	 * @return
	 */
	public long getmSessionId() {
		return mSessionId;
	}

	/**
	 * 设置SessionId号
	 * 
	 * @param SessionID
	 */
	protected void setmSessionId(long SessionID) {
		mSessionId = SessionID;
	}

	/**
	 * 接收消息
	 * 
	 * @return
	 * @throws Exception
	 */
	public byte[] receiveData() throws Exception {
		// Blocks with no time limit because init and the timed receive leave the socket timeout at
		// 0.
		byte data[] = new byte[MAX_DATA_LEN];
		DatagramPacket receivepacket = new DatagramPacket(data, data.length);
		g_socket.receive(receivepacket);
		return data;
	}

	public byte[] receiveData(int timeOut) throws IOException {
		byte data[] = new byte[MAX_DATA_LEN];
		DatagramPacket receivepacket = new DatagramPacket(data, data.length);
		// timeOut is in milliseconds; if no datagram arrives in time, receive throws
		// SocketTimeoutException, and the finally block restores 0 either way so that later
		// receiveData calls keep blocking.
		g_socket.setSoTimeout(timeOut);
		try {
			g_socket.receive(receivepacket);
		} finally {
			g_socket.setSoTimeout(0);
		}

		return data;
	}

	/**
	 * 发送消息
	 * 
	 * @param msgData
	 * @throws Exception
	 */
	public void sendData(byte[] msgData) throws Exception {
		DatagramPacket sendPacket = new DatagramPacket(msgData,
				msgData.length, g_serverAddress, port);
		g_socket.send(sendPacket);
	}

	/**
	 * 发送None消息
	 * 
	 * @param seq
	 * @throws Exception
	 */
	protected void sendCmd_None(long seq) throws Exception {
		SMessage sMessage = new SMessage();
		// A None message is just the 12-byte header with no body, so the length field equals the
		// header size.
		sMessage.mLen = 12;
		sMessage.mCmd = getNoneCmd();
		sMessage.mSeqNum = seq;
		sMessage.mSessionID = mSessionId;
		sendData(fromSMessge2Byte(sMessage));
	}

	protected void close() {
		// The guard lets close run more than once; clearing g_socket means a new init is needed
		// before sending again.
		if (g_socket != null && !g_socket.isClosed()) {
			g_socket.close();
			g_socket = null;
			isConnected = false;
		}
	}

	/**
	 * Clearing the listeners also removes ReconnectListener, so no relogin follows, and the
	 * executor shutdown makes later login calls log a warning and return.
	 */
	protected void release() {
		close();
		synchronized (queueStateChangeds) {
			queueStateChangeds.clear();
		}
		loginExecutor.shutdown();
	}

	


	protected boolean isConnected() {
		return isConnected;
	}


	protected long getmSecurityCode(long sequeceCode) {
		// XOR with the same code undoes itself: sequence 5 with code 3 gives 6, and 6 with 3 gives
		// 5 again.
		return sequeceCode ^ mSecurityCode;
	}

	public void addQueueStateChanged(IQueueStateChanged queueChanged) {
		synchronized (queueStateChangeds) {
			// Duplicates, as judged by equals, are not added, so a listener is notified once per
			// event.
			if (!queueStateChangeds.contains(queueChanged)) {
				queueStateChangeds.add(queueChanged);
			}
		}
	}

	public void removeQueueStateChanged(IQueueStateChanged queueChanged) {
		synchronized (queueStateChangeds) {
			queueStateChangeds.remove(queueChanged);
		}
	}

	public void setmSecurityCode(long mSecurityCode) {
		this.mSecurityCode = mSecurityCode;
	}



	private void notifyConnect() {
		// Callbacks run on the calling thread while the list lock is held, so other threads adding
		// or removing listeners wait until every callback returns.
		synchronized (queueStateChangeds) {
			for (Iterator<IQueueStateChanged> iterator = queueStateChangeds
					.iterator(); iterator.hasNext();) {
				IQueueStateChanged queueChanged = iterator.next();
				queueChanged.onConnect();
			}
		}
	}

	private void notifyDisconnect(int errorCode, int reason) {
		synchronized (queueStateChangeds) {
			for (Iterator<IQueueStateChanged> iterator = queueStateChangeds
					.iterator(); iterator.hasNext();) {
				IQueueStateChanged queueChanged = iterator.next();
				queueChanged.onDisconnect(errorCode, reason);
			}
		}
	}

	/**
	 * Fills a 12-byte header with the length at offset 0, the command at 2, the sequence XORed
	 * with mSecurityCode at 4 and the session id at 8.
	 */
	private byte[] fromSMessge2Byte(SMessage message) {
		byte[] buffer = new byte[12];
		byte[] bs = ByteDataUtil.toHL2(message.mLen);
		System.arraycopy(bs, 0, buffer, 0, bs.length);
		bs = ByteDataUtil.toHL2(message.mCmd);
		System.arraycopy(bs, 0, buffer, 2, bs.length);
		bs = ByteDataUtil.toHL2(getmSecurityCode(message.mSeqNum));
		System.arraycopy(bs, 0, buffer, 4, bs.length);
		bs = ByteDataUtil.toHL2(message.mSessionID);
		System.arraycopy(bs, 0, buffer, 8, bs.length);
		return buffer;
	}

	private class ReconnectListener implements IQueueStateChanged {
		/**
		 * Counts retries since the last connect; the wait is time times 5000 ms, so 5, 10 and then
		 * 15 seconds, and onConnect sets it back to 1.
		 */
		private int time = 1;

		@Override
		public void onDisconnect(int errorCode, int reason) {
			// 需要重登录时，稍后自动重新登录
			if (SendMessageList.shouldRelogin(errorCode)) {

				// Each qualifying disconnect starts its own thread; time is raised only after
				// login has been called, so threads started before that read the same wait.
				new Thread() {
					public void run() {
						try {
							// 每次重试的等待时间递增5秒
							Thread.sleep(time * 5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						login(null);
						time++;
					}
				}.start();
			}

		}

		@Override
		public void onConnect() {
			time = 1;
		}

	}

}
