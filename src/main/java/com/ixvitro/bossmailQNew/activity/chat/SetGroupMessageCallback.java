/*
 * Handles the reply to a request that sets persons into a custom contact group. handleResult
 * parses the reply bytes with personIds and sid and posts 360 on code 0, 362 on code 3 and 361
 * otherwise. A send failure also posts 361, and a plain send success posts nothing.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.contactgroup.ContactSetGroupManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.util.List;

public class SetGroupMessageCallback implements IMessageCallBack{
	private Handler handler;
	private long sid;
	private List<Long> personIds;
	
	public SetGroupMessageCallback(Handler handler, long sid, List<Long> personIds){
		this.handler = handler;
		this.sid = sid;
		this.personIds = personIds;
	}

	@Override
	public void doSendFailure() {
		handler.sendEmptyMessage(361);
	}

	@Override
	public void doSendSuccess(byte[] b) {
		
	}

	@Override
	public void handleResult(byte[] b) throws ConvertDataException {
		ContactSetGroupManager setGroupManager = new ContactSetGroupManager();
		long flag = setGroupManager.execute(b,personIds,sid);
		if(flag == 0L){//修改成功
			handler.sendEmptyMessage(360);
		}else if(flag == 3L){//自定义分组的联系人不存在
			handler.sendEmptyMessage(362);
		}else{//设置失败
			handler.sendEmptyMessage(361);
		}
	}

}
