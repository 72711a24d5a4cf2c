/*
 * Lazily creates one shared manager that queues offline-file receives and sends onto its own
 * AttachDownloadThreadPool and passes stop, progress, pause and removal calls straight to that
 * pool. recv and send both build an OffLineFileMsg first, but return without queuing anything
 * unless GlobalData.IS_ACCOUNT_ONLINE is 0.
 */
package com.ixvitro.bossmailQNew.socket.offLineFile;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.socket.attach.AttachDownloadThreadPool;

public class OffLineFileManage{
	private static OffLineFileManage offLineFileInstance = null;


	public static OffLineFileManage getOffLineFileManageInstance() {
		if (offLineFileInstance == null) {
			offLineFileInstance = new OffLineFileManage();
		}
		return offLineFileInstance;
	}

	private AttachDownloadThreadPool offlineFileThreadPool = new AttachDownloadThreadPool();

	private OffLineFileManage() {
		
	}


	// 接收离线文件；聊天文件未指定发送者时使用本人id
	public void recv(FileTranslation translation, long from, boolean isChatFile) {
		// 如果是离线情况下，则不下载离线文件
		if (GlobalData.IS_ACCOUNT_ONLINE != 0) {
			// Any nonzero IS_ACCOUNT_ONLINE drops the request silently; the caller gets no signal
			// that nothing was queued.
			return;
		}
		
		
		if(isChatFile){
			if(from==0){
				// A chat file with from 0 is recorded as coming from the current account, so
				// currentAccount must be set here.
				from=GlobalData.currentAccount.person.personId;
			}
		}
		
		OffLineFileMsg msg = new OffLineFileMsg(translation, from,isChatFile);
		offlineFileThreadPool.receive(msg);
		
	}

	// 发送离线文件
	public void send(FileTranslation translation, String sendBody,
			boolean isFileData) {
		// 如果是离线状态就不发送文件
		if (GlobalData.IS_ACCOUNT_ONLINE != 0) {
			return;
		}
		// The sender is always the current account's person id, so currentAccount must be set
		// before sending.
		OffLineFileMsg msg = new OffLineFileMsg(translation,
				GlobalData.currentAccount.person.personId, sendBody,
				isFileData);

		offlineFileThreadPool.send(msg);
	}

	// 结束该任务
	public void stop(long picId) {
		offlineFileThreadPool.stop(picId);
	}

	public int getRate(long picId) {
		return offlineFileThreadPool.getRate(picId);
	}

	public boolean isInDowning(long picId, long chatId) {
		return offlineFileThreadPool.isPicInDowning(picId, chatId);
	}

	//主动remove掉任务，（注意）这里没有去管取回来的图片信息hander是否移除了，仅仅暴露给外部一个移除消息的接口
	public void remove(OffLineFileMsg msg) {
		this.offlineFileThreadPool.remove(msg);		
	}
	
	//主动移除掉basechat聊天消息对应的文件操作
	public void removeBasechatTask(long chatId){
		offlineFileThreadPool.removeFileMsgBybasechatId(chatId);
	}

	/**
	 * 暂停
	 * 
	 * @param msg
	 */
	public void sleep(OffLineFileMsg msg) {
		offlineFileThreadPool.sleep(msg);
	}

	public void startAllRecv() {

	}

	public void stopAllRecv() {

	}

	// 关闭线程池
	public void shutDown() {
		// Stops running tasks first, then clears the queued ones from the pool.
		offlineFileThreadPool.stopAllTask();
		offlineFileThreadPool.clearTasks();
	}

}
