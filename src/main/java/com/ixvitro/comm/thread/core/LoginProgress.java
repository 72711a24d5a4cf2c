/*
 * Runs one login exchange over a Communicator: it sends the login message the subclass builds,
 * waits for a reply and resends on timeout, parses the reply through the subclass, and reports the
 * outcome to an ILoginResultListener. Subclasses supply the message and the parser, and may supply
 * a server address; checkServerLogin points comm at that server before the check. Failures of any
 * kind reach the listener through notifyFailure, with code -1 unless the parsed result supplies
 * one.
 */
package com.ixvitro.comm.thread.core;

import com.ixvitro.comm.thread.ILoginResultListener;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;
import com.ixvitro.comm.thread.qroute.ServerInfo;
import com.ixvitro.comm.thread.util.BQLog;
import com.ixvitro.comm.thread.util.Util;

import java.net.SocketTimeoutException;

public abstract class LoginProgress {
	
	/**
	 * Passed to every comm.receiveData call as its wait limit.
	 */
	private static final int TIME_OUT = 4000; // 超时的时间

	/**
	 * Counts total receive attempts: with 5, the message is sent at most 5 times and resent at
	 * most 4.
	 */
	protected static int TRY_COUNT = 5; // 重连次数

	protected Communicator comm;

	/**
	 * Null until setListener is called, so setListener must run before processLogin reports
	 * anything.
	 */
	private ILoginResultListener listener;

	private class EmptyLoginResultListener implements ILoginResultListener {

		public void onLoginFailure(long resultCode, Exception e) {

		}

		public void onLoginSuccess(AbsLoginRecvMessage loginRecv) {

		}

	}

	public LoginProgress(Communicator comm) {
		this.comm = comm;
	}

	public void setListener(ILoginResultListener listener) {
		if (listener == null) {
			listener = new EmptyLoginResultListener();
		}
		this.listener = listener;
	}

	abstract protected AbsLoginRecvMessage handleLoginResult(DataParser dp)
			throws ConvertDataException;

	abstract protected Message getLoginMessage();

	abstract protected ServerInfo getServerInfo();

	protected boolean checkShouldDoLogin() {
		return true;
	}

	protected boolean checkServerLogin() {
		ServerInfo serverInfo = getServerInfo();
		if (serverInfo != null) {
			comm.init(serverInfo.getIp(), serverInfo.getPort());
		}

		// Returns the check result whether or not a server address was found.
		return checkShouldDoLogin();
	}

	protected void notifyFailure(long resultCode, Exception e) {
		listener.onLoginFailure(resultCode, e);
	}

	public void processLogin() {
		try {
			// 已经连上了
			if (comm.isConnected()) {
				// Returns without notifying the listener.
				return;
			}
			if (!checkShouldDoLogin()) {
				notifyFailure(-1L, null);
				return;
			}

			Message result = getLoginMessage();
			byte[] data = result.getByte();
			BQLog.info("progressLogin:" + result);
			comm.sendData(data);
			// 重试次数
			int nReTry = TRY_COUNT;
			SocketTimeoutException time = null;
			byte[] recv = null;
			while (nReTry > 0) {
				try {
					// 接受服务端返回的数据
					recv = comm.receiveData(TIME_OUT);
					// -1 marks success and ends the loop; after a timeout the data is resent only
					// if attempts remain.
					nReTry = -1;
				} catch (SocketTimeoutException e) {
					time = e;
					// 重新发送数据
					time.printStackTrace();
					nReTry--;
					if (nReTry > 0) {
						comm.sendData(data);
					}
					BQLog.error("time out...retry..." + nReTry);
				}
			}
			// Any value other than -1 means every attempt timed out, and the last timeout is
			// reported.
			if (nReTry != -1) {
				notifyFailure(-1L, time);
				return;
			}

			DataParser cp = new DataParser(recv);
			AbsLoginRecvMessage loginResult = handleLoginResult(cp);
			BQLog.info("loginResult:" + loginResult);
			if (loginResult.isLoginSuccess()) {
				// The listener hears of success before doConnect runs with the session id.
				listener.onLoginSuccess(loginResult);
				comm.doConnect(loginResult.mSessionID);
			} else {
				notifyFailure(loginResult.getResultCode(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BQLog.error(Util.dumpThrowable(e));
			// Also catches parse errors and exceptions thrown by onLoginSuccess or doConnect.
			notifyFailure(-1L, e);
		}

	}
}
