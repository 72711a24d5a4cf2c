/*
 * Maps the result of a delete request onto Handler messages. FriendHandlerManager parses the reply
 * into a code, and a send failure and any code other than 0 or 1 both post the same message.
 */
package com.ixvitro.bossmailQNew.activity.addfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 删除好友消息回调
 */
public class DelFriendMessageCallback implements IMessageCallBack {
	private Handler handler;
	public DelFriendMessageCallback(Handler handler){
		this.handler=handler;
	}
	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(273);
	}

	@Override
	public void doSendSuccess(byte[] message) {
	
	}

	@Override
	public void handleResult(byte[] mes) throws ConvertDataException {
		FriendHandlerManager manager=new FriendHandlerManager();
		short ret=manager.exectuteDelFriend(mes);
		if(ret==0){//处理成功
			handler.sendEmptyMessage(271);
		}else if(ret==1){//正在被删除
			handler.sendEmptyMessage(272);
		}else {//删除失败
			// Catches every code besides 0 and 1, including negative ones.
			handler.sendEmptyMessage(273);
		}
	}
}
