/*
 * Reports the outcome of a contact-setting change to a Handler as an empty message whose code
 * depends on the setting type and the result. Each of the five types has a success/failure pair:
 * 1407/1408, 1401/1402, 1403/1404, 1405/1406 and 1501/1502. handleResult decodes the reply and
 * treats code 1 as success and anything else as failure. doSendFailure sends the failure code of
 * the pair. A null handler or an unlisted type sends nothing.
 */
package com.ixvitro.bossmailQNew.callback;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.ContactConfManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

/**
 * 联系人配置信息的callback
 * 
 */
public class ContactConfMessageCallBack implements IMessageCallBack{
	/**
	 * Setting type codes, matched against the int type in both switches after widening from short.
	 */
	public static final short TEMP_CHAT = 0x0001;				// 临时会话
	public static final short DO_NOT_DISTURB = 0x0003;			// 免打扰模式
	public static final short DO_NOT_DISTURB_STARTTIME = 0x0004;	// 开始时间
	public static final short DO_NOT_DISTURB_ENDTIME = 0x0005;  // 结束时间
	public static final short SYN_CHAT_RECORD = 0x0006;  //同步聊天记录
	
	private Handler handler;
	private int type;
	
	public ContactConfMessageCallBack(Handler handler, int type){
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void doSendSuccess(byte[] result) {
		
	}

	@Override
	public void doSendFailure() {
		if (handler != null) {
			switch(type){
			case TEMP_CHAT:
				handler.sendEmptyMessage(1408);
				break;
			case DO_NOT_DISTURB:
				handler.sendEmptyMessage(1402);
				break;
			case DO_NOT_DISTURB_STARTTIME:
				handler.sendEmptyMessage(1404);
				break;
			case DO_NOT_DISTURB_ENDTIME:
				handler.sendEmptyMessage(1406);
				break;
			case SYN_CHAT_RECORD:
				handler.sendEmptyMessage(1502);
				break;
			}
		}
	}

	@Override
	public void handleResult(byte[] result) throws ConvertDataException {
		ContactConfManager math = new ContactConfManager();
		// A ConvertDataException from decoding propagates before any message is sent.
		long code = math.execute(result);
		if (handler != null){
			switch(type){
			case TEMP_CHAT:
				// For example, TEMP_CHAT with code 0 sends 1408, the same code a send failure
				// produces, so receivers cannot tell the two apart.
				if (code == 1){
					handler.sendEmptyMessage(1407);
				}else{
					handler.sendEmptyMessage(1408);
				}
				break;
			case DO_NOT_DISTURB:
				if (code == 1){
					handler.sendEmptyMessage(1401);
				}else{
					handler.sendEmptyMessage(1402);
				}
				break;
			case DO_NOT_DISTURB_STARTTIME:
				if (code == 1){
					handler.sendEmptyMessage(1403);
				}else{
					handler.sendEmptyMessage(1404);
				}
				break;
			case DO_NOT_DISTURB_ENDTIME:
				if (code == 1){
					handler.sendEmptyMessage(1405);
				}else{
					handler.sendEmptyMessage(1406);
				}
				break;
			case SYN_CHAT_RECORD:
				if (code == 1){
					handler.sendEmptyMessage(1501);
				}else{
					handler.sendEmptyMessage(1502);
				}
				break;
			}
		}
	}
}
