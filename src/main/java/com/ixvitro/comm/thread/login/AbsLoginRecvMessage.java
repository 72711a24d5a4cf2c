/*
 * Base for received login replies: subclasses decide success, and getResultCode returns the
 * protected mAck they can set.
 */
package com.ixvitro.comm.thread.login;

import com.ixvitro.comm.thread.data.AbsRecvMessage;

public abstract class AbsLoginRecvMessage extends AbsRecvMessage{
	protected long mAck;
	

	/**
	 * 是否登陆成功
	 * @return
	 */
	public abstract boolean isLoginSuccess();

	/**
	 * 获取错误码
	 * @return
	 */
	public long getResultCode(){
		return mAck;
	}
}
