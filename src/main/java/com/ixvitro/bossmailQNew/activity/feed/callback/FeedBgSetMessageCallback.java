/*
 * Hands the reply to a FeedBgSet request, along with the file id and size from construction, to
 * FeedHandlerManager.executeFeedBgSet; both send callbacks do nothing.
 */
package com.ixvitro.bossmailQNew.activity.feed.callback;

import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.util.BQLog;

public class FeedBgSetMessageCallback implements IMessageCallBack {
	private long fileid;// 文件的id
	private long filesize;// 文件大小

	public FeedBgSetMessageCallback(long fileid, long filesize) {
		this.fileid = fileid;
		this.filesize = filesize;
	}

	@Override
	public void doSendFailure() {}

	@Override
	public void doSendSuccess(byte[] msg) {}

	@Override
	public void handleResult(byte[] msgBytes) {
		FeedHandlerManager manager = new FeedHandlerManager();
		// A ConvertDataException from the manager is caught and logged through BQLog instead of
		// being thrown from handleResult, so a reply that fails to convert ends here and no caller
		// hears of it.
		try {
			manager.executeFeedBgSet(fileid, filesize, msgBytes);
		} catch (ConvertDataException e) {
			e.printStackTrace();
			BQLog.error(ZzyUtil.dumpThrowable(e));
		}
	}

}
