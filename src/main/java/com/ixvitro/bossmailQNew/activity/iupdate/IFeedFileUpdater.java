package com.ixvitro.bossmailQNew.activity.iupdate;

/** Feed附件监听  */
public interface IFeedFileUpdater {

	/***
	 * 发送文件成功
	 */
	public void sendFileSuccess(long fileid);
	/***
	 * 发送文件失败
	 */
	public void sendFileFailure(long fileid);
	/***
	 * 下载Feed背景成功
	 */
	public void downLoadFeedBgSuccess(long fileid);
	/*** 
	 * 下载文件成功
	 */
	public void downLoadFileSuccess(long fileId, String subject, short mediatype);
	/*** 
	 * 下载文件失败
	 */
	public void downLoadFileFailure(long fileId, short curMediatype);
	/*** 
	 * 更新文件进度
	 */
	public void downLoadProgressUpdate(long fileId, int value, short curMediatype);
	
}
