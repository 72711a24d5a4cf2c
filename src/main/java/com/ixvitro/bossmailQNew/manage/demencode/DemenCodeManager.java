/*
 * Starts the two requests made to the demen server, a verification-code request and a login check,
 * and parses their replies. Each request method sends its message on a new thread, because
 * DemenConnection.send blocks through its retries. The message carries the caller's callback,
 * which later gets the reply bytes or a failure notice. The two handle methods only parse an
 * already received reply into SMessageLoginCodeResult, log it and return its status, with no
 * network use.
 */
package com.ixvitro.bossmailQNew.manage.demencode;

import com.ixvitro.bossmailQNew.socket.data.demencode.SMessageLoginCode;
import com.ixvitro.bossmailQNew.socket.data.demencode.SMessageLoginCodeResult;
import com.ixvitro.bossmailQNew.socket.data.demencode.SMessageLoginCodeTwo;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import org.apache.log4j.Logger;

public class DemenCodeManager {

	private static Logger logger = Logger.getLogger("");

	/**
	 * 调用该方法请求校验码
	 * 
	 * @param companyCode
	 * @param serverIp
	 * @param serverPort
	 * @param callback
	 */
	public void requestDemenCode(String companyCode, String serverIp,
			int serverPort, IDemenMessageCallback callback) {
		// Returns at once; the outcome reaches callback later on the request thread, not on the
		// caller's thread.
		RequestThread requestThread = new RequestThread(companyCode, serverIp,
				serverPort, callback);
		requestThread.start();
	}

	/**
	 * 单独开一个线程用于请求验证码
	 * 
	 */
	private class RequestThread extends Thread {

		private String companyCode = "";

		private String serverIp = "";

		private int serverPort;

		private IDemenMessageCallback callback;

		public RequestThread(String companyCode, String serverIp,
				int serverPort, IDemenMessageCallback callback) {
			this.companyCode = companyCode;
			this.serverIp = serverIp;
			this.serverPort = serverPort;
			this.callback = callback;
		}

		@Override
		public void run() {
			// The connection is one shared instance, so concurrent requests wait on its send lock
			// and run one at a time.
			DemenConnection communication = DemenConnection.getInstance();
			SMessageLoginCode messageCode = new SMessageLoginCode(companyCode,
					callback);

			logger.info("request demenCode->SMessageLoginCode:" + messageCode);
			communication.send(messageCode, this.serverIp, this.serverPort);
		}
	}

	/**
	 * A ConvertDataException from bad reply bytes goes to the caller; otherwise mStatus is
	 * returned as parsed.
	 */
	public long handleDemenCode(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);

		SMessageLoginCodeResult codeResult = new SMessageLoginCodeResult();
		codeResult.convertByDp(dp);
		logger.info("codeResult->SMessageLoginCodeResult:" + codeResult);

		return codeResult.mStatus;
	}

	/**
	 * Same pattern as requestDemenCode, but the message also carries the user name and password.
	 * The thread constructor takes the server address before the credentials, unlike this method's
	 * parameter order.
	 */
	public void requestDemenLogin(String companyCode, String userName,
			String password, String seviceIp, int servicePort,
			IDemenMessageCallback callback) {
		DemenLoginThread demenLoginThread = new DemenLoginThread(companyCode,
				seviceIp, servicePort, userName, password, callback);
		demenLoginThread.start();
	}

	/**
	 * 单独开一个线程用于请求登陆验证
	 * 
	 */
	private class DemenLoginThread extends Thread {

		private String companyCode = "";

		private String serverIp = "";

		private String userName = "";

		private String password = "";

		private int serverPort;

		private IDemenMessageCallback callback;

		public DemenLoginThread(String companyCode, String serverIp,
				int serverPort, String userName, String password,
				IDemenMessageCallback callback) {
			this.companyCode = companyCode;
			this.serverIp = serverIp;
			this.serverPort = serverPort;
			this.userName = userName;
			this.password = password;
			this.callback = callback;
		}

		@Override
		public void run() {
			DemenConnection communication = DemenConnection.getInstance();
			SMessageLoginCodeTwo messageCodeTwo = new SMessageLoginCodeTwo(
					companyCode, userName, password, callback);
			logger.info("request demenCode->SMessageLoginCodeTwo:"
					+ messageCodeTwo);
			communication.send(messageCodeTwo, this.serverIp, this.serverPort);
		}
	}

	/**
	 * Parses a login reply exactly as handleDemenCode does; only the log label differs.
	 */
	public long handleDemenLogin(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessageLoginCodeResult codeResult = new SMessageLoginCodeResult();
		codeResult.convertByDp(dp);
		logger.info("loginResult->SMessageLoginCodeResult:"
				+ codeResult.toString());
		return codeResult.mStatus;
	}
}
