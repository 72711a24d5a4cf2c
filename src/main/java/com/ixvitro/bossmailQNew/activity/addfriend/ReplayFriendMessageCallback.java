/*
 * Handles the reply to answering a friend request. The manager parses the result together with the
 * infoId kept from construction, and each code from 0 to 9 becomes a fixed Handler message. A send
 * failure posts the same message as code 5.
 */
package com.ixvitro.bossmailQNew.activity.addfriend;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 回复好友申请消息回调
 */
public class ReplayFriendMessageCallback implements IMessageCallBack {
	private long infoId;
	private Handler handler;
	/**
	 * infoId is passed to executeReplayFriend with every result, so each instance reports for the
	 * single record it was built with.
	 */
	public ReplayFriendMessageCallback(Handler handler,long infoId){
		this.handler=handler;
		this.infoId=infoId;
	}
	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(265);
	}

	@Override
	public void doSendSuccess(byte[] message) {
	
	}

	@Override
	public void handleResult(byte[] mes) throws ConvertDataException {
		FriendHandlerManager manager=new FriendHandlerManager();
		short ret=manager.executeReplayFriend(mes, infoId);
		// Codes 0 and 2 both take the success message, and codes above 9 post nothing.
		if(ret==0||ret==2){//处理成功
			handler.sendEmptyMessage(261);
		}else if(ret==1){//正在处理
			handler.sendEmptyMessage(262);
		}else if(ret==3){//请求ID存在
			handler.sendEmptyMessage(263);
		}else if(ret==4){//请求发送失败
			handler.sendEmptyMessage(264);
		}else if(ret==5){//发送失败
			handler.sendEmptyMessage(265);
		}else if(ret==6){//请求审核 失败 
			handler.sendEmptyMessage(266);
		}else if(ret==7){//已经超过最大可添加好友总数
			handler.sendEmptyMessage(267);
		}else if(ret==8){//该好友已经删除自己
			handler.sendEmptyMessage(268);
		}else if(ret==9){//该好友已经是自己的好友
			handler.sendEmptyMessage(269);
		}
	}
}
