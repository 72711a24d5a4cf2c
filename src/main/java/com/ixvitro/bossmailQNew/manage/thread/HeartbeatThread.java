/*
 * Wakes every 18 seconds and compares the time since the last beat() call against two limits. Over
 * 40 seconds, or if the shared Communicator reports disconnected, it marks the link down and
 * constructs an AccountLoginManager. Over 20 seconds, it sends a command-7 message with the global
 * session ID. For example, with no beats, the pass at 36 s sends the message and the pass at 54 s
 * takes the disconnect branch.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.AccountLoginManager;
import com.ixvitro.bossmailQNew.socket.data.SMessage;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.Date;

/**
 * heartbeat
 */
public class HeartbeatThread extends Thread {

	private Communicator comm = Communicator.getInstance();
	/**
	 * Set at construction, so the first checks measure from when the thread object was made.
	 */
	private volatile long lastTime = System.currentTimeMillis();
	@Override
	public void run() {
		while (true) {
			ZzyUtil.printMessage(" beat... beat...");
			// 超过40秒认为掉线了
			if (System.currentTimeMillis() - lastTime > 40 * 1000
					|| !comm.isConnected()) {
				ZzyUtil.printMessage(" disconnect.......:" + new Date(lastTime));
				comm.setConnected(false);
				new AccountLoginManager();
			} else if (System.currentTimeMillis() - lastTime > 20 * 1000) {
				ZzyUtil.printMessage("beat it.........." + new Date());
				SMessage msg = new SMessage();
				msg.mLen = 12;
				msg.mCmd = 7;
				msg.mSeqNum = 0;
				msg.mSessionID = GlobalData.mSessionID;
				try {
					comm.sendData(SMessage.fromSMessge2Byte(msg));
				} catch (Exception e1) {
					e1.printStackTrace();
					comm.setConnected(false);
					// Skips the sleep, so the next pass at once sees the disconnected flag and
					// takes the relogin branch.
					continue;
				}
			}

			try {
				Thread.sleep(18 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置时间
	 */
	public void beat() {
		synchronized (this) {
			lastTime = System.currentTimeMillis();
		}
	}
}
