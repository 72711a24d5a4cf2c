/*
 * Keeps up to five connections to the server given by BQQueueManager entry 9 and lends each to one
 * attachment transfer at a time. getSocket returns an idle open unit, or opens a new one while
 * under the limit, or else waits on the condition until restoreSocket or releaseSocket signals. In
 * this class every change to the list and to the busy flags happens under one ReentrantLock. That
 * lock is shared with a checker thread, started by the constructor, which every ten seconds drops
 * busy units whose socket has closed and closes units idle for over ten seconds.
 */
package com.ixvitro.bossmailQNew.socket;

import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.qroute.ServerInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * 附件下载使用的Socket池
 */
public class SocketPool {
	private static final Logger logger = Logger.getLogger("");

	/**
	 * 池中最大的连接数
	 */
	public final static int SOCKET_COUNT = 5;

	/**
	 * Connect timeout in milliseconds that SocketUnit uses when opening each pooled connection.
	 */
	public final static int SOCKET_TIME_OUT = 10000;

	private List<SocketUnit> sockets = new ArrayList<SocketUnit>(SOCKET_COUNT);

	private static SocketPool attachPool;

	private Lock lock;

	private Condition condition;

	private static SocketPool offlineFileSocketPool;
	
	private CheckSocketPoolThread checkThread;
	
	/**
	 * Creates the shared attachment pool on first call, which also starts its checker thread.
	 */
	public static SocketPool getAttachPool() {
		if (attachPool == null) {
			attachPool = new SocketPool();
		}
		return attachPool;
	}

	public SocketPool() {
		this.lock = new ReentrantLock();
		this.condition = this.lock.newCondition();
        checkThread  = new CheckSocketPoolThread();
        checkThread.start();	
	}

	/**
	 * Scans for a unit that is not busy, marks it busy and returns it. Failing that, it opens a
	 * new unit if fewer than SOCKET_COUNT exist, or else waits and scans again. Exceptions thrown
	 * while connecting or waiting are printed and end in a null return, so callers test for null
	 * instead of catching.
	 */
	public SocketUnit getSocket() throws UnknownHostException, IOException {
		SocketUnit result = null;
		lock.lock();
		try {
			while (true) {
				for (int i = 0; i < sockets.size(); i++) {
					result = sockets.get(i);
					if (result.isBusy) {
						continue;
					}
					if (result.socket == null || result.socket.isClosed()) {
						// 移除已关闭的连接, 然后尝试新建
						sockets.remove(result);
						// Leaving the scan right after the removal avoids stepping over a shifted
						// list. The size check below then has room to open a replacement.
						break;
					}
					result.isBusy = true;
					logger.info("getExistSocket:"+result);
					return result;
				}
				if (sockets.size() < SOCKET_COUNT) {// 创建新的
					// The address comes from BQQueueManager's entry for type 9. Without that entry
					// no connection can be opened and null is returned.
					ServerInfo si = BQQueueManager.getInstance().getServerInfo(9);
					if (si == null) {
						return null;
					}
					try{
					  result = new SocketUnit(si.getIp(), si.getPort());
					}catch(Exception e){
					  e.printStackTrace();
					  throw e;
					}
					sockets.add(result);
					result.isBusy = true;
					logger.info("getNewSocket:"+result);
					return result;
				}
				// 否则等待被释放后重新查找
				condition.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
		return null;
	}

	/**
	 * Returns a unit to the idle set with its connection still open. releaseTime is stamped so the
	 * checker can expire the unit after ten idle seconds. Units no longer in the list are ignored,
	 * and signal wakes one waiter in getSocket.
	 */
	public void restoreSocket(SocketUnit su) {
		if (su == null) {
			return;
		}
		lock.lock();
		try {
			if (!this.sockets.contains(su)) {
				return;
			}
			su.isBusy = false;
			su.releaseTime = System.currentTimeMillis();
			condition.signal();// (2)唤醒线程1
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Closes the unit's connection and clears its login flag. getSocket later treats a unit with a
	 * closed socket as removable rather than reusable.
	 */
	public void releaseSocket(SocketUnit su) {
		if (su == null) {
			return;
		}
		lock.lock();
		try {
			if (!sockets.contains(su)) {
				return;
			}
			su.isBusy = false;
			su.releaseTime = System.currentTimeMillis();
			try {
				su.socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			su.isLogined = false;
			sockets.remove(null);
			condition.signal();// (2)唤醒线程1
		} finally {
			lock.unlock();
		}
	}
	/**
	 * 关闭连接池
	 * @throws IOException 
	 */
	public void shutDownSocketPool() throws IOException{
		lock.lock();
		try
		{
			for(SocketUnit socketUnit : sockets)
			{
				if(! socketUnit.socket.isClosed()){
					socketUnit.socket.close();
				}
			}
			sockets.clear();
		}
		finally
		{
			lock.unlock();
		}
		// Runs after unlocking. The checker only sees the flag at the top of its loop, so it can
		// run for up to one more ten-second sleep.
		checkThread.stopCheckThread();
	}
	
	public class CheckSocketPoolThread extends Thread{
		private boolean flag = true;
		
		public static final long MAX_SLEEP_TIME = 10000;
		
		public void run(){
			super.run();
			while(flag){
				  lock.lock();
				  try{
					for(int i=0;i<sockets.size();i++){
						SocketUnit socketUnit = sockets.get(i);
						if(socketUnit.isBusy){
						  if(socketUnit.socket==null || socketUnit.socket.isClosed()){
							   socketUnit.socket = null;
							   sockets.remove(socketUnit);
							   // Stepping back one index after a removal makes the loop visit the
							   // element that shifted into this slot.
							   i--;
							   condition.signal();
						  }
						}else{
							// Example: a unit released at time t and checked at t + 10001 ms is
							// closed, removed, and a waiter is signalled.
							if(System.currentTimeMillis() - socketUnit.releaseTime > MAX_SLEEP_TIME){//空闲超过10秒
								socketUnit.socket.close();
								socketUnit.isLogined=false;
								sockets.remove(socketUnit);
								i--;
								condition.signal();
							}
						}
					}
				  }catch(IOException e){
					e.printStackTrace();
				  }finally{
					lock.unlock();
				  }
				  try {
					Thread.sleep(MAX_SLEEP_TIME);
				  } catch (InterruptedException e) {
					e.printStackTrace();
				  }
			}
		}
		
		public void stopCheckThread(){
			flag = false;
		}
	}
}
