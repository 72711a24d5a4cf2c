/*
 * Decodes the reply to a no-hint items request through GetNoHintItemsManager, passing along the
 * type and id list given at construction, and reports the outcome to the handler. A result of 0
 * and a send failure both post 351; any other result posts 350.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import android.os.Handler;

import com.ixvitro.bossmailQNew.manage.GetNoHintItemsManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.util.ArrayList;
import java.util.List;

public class NoHintMessageCallback implements IMessageCallBack {
	private List<Long> ids = new ArrayList<>();
	private long type;
	private Handler handler;
	
	public NoHintMessageCallback(int type, List<Long> ids, Handler handler) {
		this.ids = ids;
		// The int type is widened into the long field before it reaches executeAction.
		this.type = type;
		this.handler = handler;
	}
	
	@Override
	public void doSendSuccess(byte[] result) {

	}

	@Override
	public void doSendFailure() {
		if(handler != null)
			handler.sendEmptyMessage(351);
	}

	@Override
	public void handleResult(byte[] result) throws ConvertDataException {

		GetNoHintItemsManager noHintItemsManager = new GetNoHintItemsManager();

		long res = noHintItemsManager.executeAction(result, type, ids);

		if (res == 0l) {
			handler.sendEmptyMessage(351);
		} else {
			handler.sendEmptyMessage(350);
		}
	}

}
