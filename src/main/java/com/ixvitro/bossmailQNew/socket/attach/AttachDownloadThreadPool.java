/*
 * Runs file transfer tasks on two fixed pools of five threads, one for sends and one for receives,
 * with tasks registered in attList and looked up by ft.id. A task whose send or recv throws
 * IOException is put in failList by sleep(AbsFileMsg). CheckFailureThread is woken by notify and,
 * every five seconds, cuts each failed task's sleepTime, resubmits tasks that have slept enough
 * and drops tasks whose startTime is more than two hours old. Stopping only sets a flag on the
 * task, while cancel and removal also unregister it. The rate queries report a registered task's
 * rate, negated while it is stopped.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class AttachDownloadThreadPool {
	public static final String TAG = "AttachDownloadThreadPool"; 
	private static final Logger logger = Logger.getLogger(AttachDownloadThreadPool.class);
	/**
	 * Each executor gets this many threads, so at most five sends and five receives run at once.
	 */
	private static final int MAX_THREAD_COUNT = 5;
	public static final int MAX_SLEEP_TIME = 7200000;//2hour
	private ExecutorService sendExecutorService;
	private ExecutorService recvExecutorService;
	/**
	 * Vector locks single calls, but iterating it while another thread changes it throws
	 * ConcurrentModificationException, so every loop over it locks the list first.
	 */
	private Vector<AbsFileMsg> attList;
	private Vector<AbsFileMsg> failList;
	private CheckFailureThread checkThread;
	
	public AttachDownloadThreadPool() {
		attList = new Vector<AbsFileMsg>();
		failList = new Vector<AbsFileMsg>();
		sendExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		recvExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		// Each pool instance starts its own checker thread, which never ends.
		checkThread = new CheckFailureThread();
		checkThread.start();
	}
	
	public void send(final AbsFileMsg msg) {
		// An already registered task is un-stopped instead of added again; the runnable looks it
		// up once more at run time, and if the task is gone by then, msg runs unless it is
		// stopped.
		AbsFileMsg fileMsg = getFileMsgByFtId(msg.ft.id);
		if (fileMsg == null) {
			add(msg);
		} else {
			fileMsg.setStop(false);
		}
		sendExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				AbsFileMsg fileMsg = getFileMsgByFtId(msg.ft.id);
				try {
					if (fileMsg != null && !fileMsg.isStop()) {
						fileMsg.send();
					} else {
						if (!msg.isStop()) {
							msg.send();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					if(fileMsg!=null){
						sleep(fileMsg);
					}else{
						sleep(msg);
					}
				}
			}
		});
	}
	
	public void receive(final AbsFileMsg msg) {
		AbsFileMsg fileMsg = getFileMsgByFtId(msg.ft.id);
		if (fileMsg == null) {
			add(msg);
		} else {
			logger.warn("task exists...");
			// A repeat submit is dropped while the passed msg is still executing.
			if(msg.isExcuting()){
				return;
			}
			fileMsg.setStop(false);
		}
		recvExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				AbsFileMsg fileMsg = getFileMsgByFtId(msg.ft.id);
				boolean started = false;
				try {
					if (fileMsg != null && !fileMsg.isStop()) {
						// A task waiting in failList is left for the checker to resubmit.
						if(!containsFailTask(fileMsg)&&!msg.isExcuting()){
							logger.info("execute recv task:" + fileMsg);
							msg.setExcuting(true);
							started = true;
							fileMsg.recv();
						}else{
							logger.info("task have been in failist or is excuting...");
						}
					}
					// A task no longer registered (finished, cancelled or failed) or stopped is not
					// run, unlike in send, so a paused or finished download does not start again.
				} catch (IOException e) {
					e.printStackTrace();
					logger.info(ZzyUtil.dumpThrowable(e));
					if(fileMsg!=null){
						sleep(fileMsg);
					}else{
						sleep(msg);
					}
				}  finally {
					// Clears the flag set by this run so the task can be submitted again.
					if (started) {
						msg.setExcuting(false);
					}
				} 
			}
		});
	}
	
	public void stop(long ftId) {
		AbsFileMsg fileMsg = getFileMsgByFtId(ftId);
		if (fileMsg != null) {
			fileMsg.setStop(true);
		}
	}
	
	public void cancel(FileTranslation ft) {
		AbsFileMsg fileMsg = getFileMsgByFt(ft);
		if (fileMsg != null) {
			fileMsg.setStop(true);
			remove(fileMsg);
		}
	}
	
	public void remove(AbsFileMsg fileMsg){
		attList.remove(fileMsg);
	}
	
	public void add(AbsFileMsg fileMsg){
		attList.add(fileMsg);
	}
	
	public boolean isPicInDowning(long id,long fileId){
		// Returns true only for a task that matches both id and fileId; a task with the same id
		// but another fileid is stopped and unregistered, so that the caller can start the new
		// file.
		synchronized (attList) {
			AbsFileMsg oldMsg = null;
			for (AbsFileMsg fileMsg : attList) {
				if (fileMsg.ft.id == id) {
					if (fileMsg.ft.fileid == fileId) {
						return true;
					} else {
						oldMsg = fileMsg;
						fileMsg.setStop(true);
						break;
					}
				}
			}
			if (oldMsg != null) {
				attList.remove(oldMsg);
			}
		}
		return false;
	}
	
	public int getRate(long ftId) {
		synchronized (attList) {
			for (AbsFileMsg fileMsg : attList) {
				if (fileMsg.ft.id == ftId && !fileMsg.isSmallPic()) {
					// The rate is floored at 3 and negated when the task is stopped: realRate 1
					// while stopped gives -3, and realRate 40 while running gives 40; 0 means no
					// task is registered.
					return fileMsg.isStop() ? 0 - (fileMsg.realRate > 3? fileMsg.realRate :3)
							: (fileMsg.realRate > 3? fileMsg.realRate :3);
				}
			}
		}
		return 0;
	}
	
	public int getSmallPicRate(long ftId) {
		synchronized (attList) {
			for (AbsFileMsg fileMsg : attList) {
				if (fileMsg.ft.id == ftId && fileMsg.isSmallPic()) {
					return fileMsg.isStop() ? 0 - (fileMsg.realRate > 3? fileMsg.realRate :3)
							: (fileMsg.realRate > 3? fileMsg.realRate :3);
				}
			}
		}
		return 0;
	}
	
	public void  sleep(AbsFileMsg msg){
		logger.info("sleep task:" + msg);
		// Without a current account, failed tasks are not queued for retry.
		if (GlobalData.currentAccount == null) {
			return;
		}
		synchronized (failList) {
			// failList holds at most one entry per ft.id.
			if(!containsFailTask(msg)){
				failList.add(msg);
				failList.notify();
			}
		}
	}
	
	private boolean containsFailTask(AbsFileMsg msg) {
		synchronized (failList) {
			for (AbsFileMsg fileMsg : failList) {
				if (fileMsg.ft.id == msg.ft.id) {
					return true;
				}
			}
		}
		return false;
	}
	 
	private class CheckFailureThread extends Thread {
		private static final int CHECK_INTEVAL_TIME = 5*1000;
		@Override
		public void run() {
			for(;;) {
				synchronized (failList) {
					// The loop guards against spurious wakeups; interrupts are ignored.
					while (failList.isEmpty()) {
						try {
							failList.wait();
						} catch (InterruptedException e) {
						}
					}
				}//otherwise leave wait
				//interval check 
				try {
					// This is Thread.sleep, which the inherited method shadows over the outer
					// sleep(AbsFileMsg); it runs outside the lock, so callers adding failures are
					// not held up for five seconds.
					sleep(CHECK_INTEVAL_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (failList) {
					//1.reduce sleep time
					//2.check time
					long now = System.currentTimeMillis();
					int length = failList.size();
					for(int i = 0; i < length; i++) {
						AbsFileMsg fileMsg = failList.get(i);
						if (now - fileMsg.startTime > MAX_SLEEP_TIME) {//sleep time is over time(2h)
							logger.info("task has over time(failure)..." + fileMsg);
							// Decrementing length and i keeps the element that shifts into slot i
							// from being skipped.
							failList.remove(fileMsg);
							synchronized (attList) {
								attList.remove(fileMsg);
							}
							length--;
							i--;
						} else {
							// Each pass takes 5000 ms off; for example, 30000 becomes 25000.
							fileMsg.sleepTime -= CHECK_INTEVAL_TIME;
							if (fileMsg.isSleepEnough()) {
								logger.info("task has sleep enough(execute)..." + fileMsg);
								if (fileMsg.isRecv) {
									// receive's runnable calls containsFailTask, which locks
									// failList, so it waits until this pass, which removes the
									// task below, releases the lock.
									receive(fileMsg);
								} else {
									send(fileMsg);
								}
								failList.remove(fileMsg);
								length--;
								i--;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Tasks are only flagged and stay registered.
	 */
	public void stopAllTask(){
		synchronized (attList) {
			for(AbsFileMsg msg:attList){
				msg.setStop(true);
			}
		}
		
	}
	
	/**
	 * Empties both lists without stopping any running task.
	 */
	public void clearTasks(){
		attList.clear();
		failList.clear();
	}
	
	private AbsFileMsg getFileMsgByFtId(long ftId){
		synchronized (attList) {
			for (AbsFileMsg fileMsg : attList) {
				if (fileMsg.ft.id == ftId) {
					return fileMsg;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Stops, unregisters and refreshes the view for every task of the chat, then drops its retry
	 * entries.
	 */
	public void removeFileMsgBybasechatId(long baseChatId) {
		synchronized (attList) {
			int length = attList.size();
			for (int i = 0; i < length; i++) {
				AbsFileMsg msg = attList.get(i);
				if (msg.ft.baseChatId == baseChatId) {
					msg.setStop(true);
					attList.remove(msg);
					length--;
					i--;
					// notify msg view
					AttachRecvManage.getAttachInstance().noticeUpdateFileView(
							msg.ft);
				}
			}
		}
		synchronized (failList) {
			int length = failList.size();
			for (int i = 0; i < length; i++) {
				AbsFileMsg msg = failList.get(i);
				if (msg.ft.baseChatId == baseChatId) {
					failList.remove(msg);
					length--;
					i--;
				}
			}
		}
	}
	
	
	private AbsFileMsg getFileMsgByFt(FileTranslation ft){
		synchronized (attList) {
			for (AbsFileMsg fileMsg : attList) {
				// Matches on both id and type, unlike getFileMsgByFtId.
				if (fileMsg.ft.id == ft.id && ft.type.equals(fileMsg.ft.type)) {
					return fileMsg;
				}
			}
		}
		return null;
	}
}
