/*
 * Receives the outcome of an add-friend request through the IMessageCallBack hooks.
 * FriendHandlerManager parses the reply bytes into a short code, and each code becomes a fixed
 * empty message on the Handler given at construction. A send failure posts the same message as
 * code 5, so the UI treats both alike.
 */
package com.ixvitro.bossmailQNew.activity.addfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 申请添加好友消息回调
 */
public class AddFriendMessageCallback implements IMessageCallBack {
	private Handler handler;
	public AddFriendMessageCallback(Handler handler){
		this.handler=handler;
	}
	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(252);
	}

	@Override
	public void doSendSuccess(byte[] message) {
	}

	@Override
	public void handleResult(byte[] mes) throws ConvertDataException {
		FriendHandlerManager manager=new FriendHandlerManager();
		short ret=manager.executeAddFriend(mes);
		// Codes 0 and 3 share one message. Any code outside 0 to 8 posts nothing.
		if(ret==0||ret==3){
			handler.sendEmptyMessage(250);
		}else if(ret==1){//未审核
			handler.sendEmptyMessage(251);
		}else if(ret==2){//单位列表发生变化
			handler.sendEmptyMessage(254);
		}else if(ret==4){//好友已经存在
			handler.sendEmptyMessage(253);
		}else if(ret==5){//发送失败
			handler.sendEmptyMessage(252);
		}else if(ret==6){//申请成功超过好友总数
			handler.sendEmptyMessage(255);
		}else if(ret==7){//被申请人标志失败
			handler.sendEmptyMessage(256);
		}else if(ret==8){//联系人部分已达上限
			handler.sendEmptyMessage(257);
		}
	}
}
