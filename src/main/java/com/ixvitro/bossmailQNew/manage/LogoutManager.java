/*
 * Sends the logout command and passes the server's logout reason codes to a shared Handler.
 * sendRequest puts command 5 on the "QServer" send list, with an optional callback. execute reads
 * the reason code after the message header and sends it to handler as the message what. It skips
 * the receive-timeout, send-timeout and normal-logout codes. The static handler must be set by the
 * code that shows the reason, or replies are only logged.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

import org.apache.log4j.Logger;

public class LogoutManager {

	private static final Logger logger = Logger.getLogger("");
	
	/**
	 * 接收超时
	 */
	public static final int RECEIVE_TIMEOUT = 1;
	/**
	 * 发送超时
	 */
	public static final int SEND_TIMEOUT = 2;
	/**
	 * 普通退出
	 */
	public static final int LOGOUT_NORMAL = 0;
	/**
	 * 服务器删除该帐号
	 */
	public static final int SERVER_DEL_ACCOUNT = 3;
	/**
	 * 帐号被禁用
	 */
	public static final int ACCOUNT_IS_FORBIDDEN = 4;
	/**
	 * 密码被修改 
	 */
	public static final int PASSWORD_IS_MODIFY = 5;
	
	/**
	 * pc端在线 
	 */
	public static final int PC_IS_LOGIN = 6;
	/**
	 * 移动端多终端登录 
	 */
	public static final int MOBILE_IS_LOGIN = 7;
	/**
	 * 强制下线 
	 */
	public static final int FORCE_LOGOUT = 8;
	
	/**
	 * 移动端被禁用
	 */
	public static final int MOBILE_IS_FORBITTEN = 9;

    /**
     *  登录时
     *  登录权限变化
     */
    public static final int DONOT_HAVE_PERMISSION = 10;
	
	/**
	 * 服务器模式变更
	 */
	public static final int SERVER_MODE_CHANGE = 1000;
	/**
	 * 未下载消息提醒
	 */
	public static final int UNLOAD_MESSAGE = 2000;
	
	
	
	/**
	 * 接收退出原因通知的Handler
	 */
	public static Handler handler;

	/**
	 * 发送退出登录协议
	 * @throws IOException 
	 */
	public void sendRequest()
			throws IOException {
		// Passes a null callback, so no one is told when the server acks.
		sendRequest(null);
	}

	/** The callback hears when the server has acked the logout, or that it was not sent. */
	public void sendRequest(IMessageCallBack callback) throws IOException {
		SMessageCmd smc = new SMessageCmd((short) 5);
		smc.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(smc);
	}
	
	/*
	 * 从服务器返回
	 */
	public void execute(byte[] inBuf)
			throws ConvertDataException {
		DataParser dp = new DataParser(inBuf);
		SMessage msgData = new SMessage();
		msgData.fromBytes(dp);
		
		long mAck = dp.parseLong();
		logger.info("mAck:" + mAck);
		// A reason is forwarded only when a handler is registered and the code is not a timeout or
		// a normal logout; the cast keeps the low 32 bits of the code.
		if (handler != null && mAck != RECEIVE_TIMEOUT && mAck != SEND_TIMEOUT && mAck != LOGOUT_NORMAL) {
			// The flag is set before the message is queued, so it already reads 1 when the handler
			// processes the message.
			GlobalData.IS_ACCOUNT_ONLINE = 1;// 模拟帐号初始化
			handler.sendEmptyMessage((int) mAck);
		}
	}
}
