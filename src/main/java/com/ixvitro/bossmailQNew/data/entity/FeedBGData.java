package com.ixvitro.bossmailQNew.data.entity;

import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.socket.attach.FeedBGFileMsg;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 圈子背景数据结构类
 * 
 */
public class FeedBGData implements Serializable {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 6148372382397634561L;
	// 背景图片文件路径（原图路径）
	public static final int TYPE_FEED_CICLE_BG_PATH = 20;

	//未下载状态
	public static final int STATE_UNDOWNLOAD = 0;

	//成功状态
	public static final int STATE_SUCCESS = 1;

	//未发送状态
	public static final int STATE_UNSEND = 2;

	public long id;// 数据库表ID

	public long contactid;// 数据归属那个人

	public long fileId;// 服务器文件id

	public long picSize;// 文件大小

	public String picPath = "";// 图片路径

	/**
	 * Holds one of STATE_UNDOWNLOAD, STATE_SUCCESS or STATE_UNSEND; only STATE_UNDOWNLOAD triggers
	 * a download here.
	 */
	public short state = 0;// 文件状态

	public long updatetime = 0;// 最后更新时间

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getPath() {
		return picPath;
	}

	public void setPath(String filePath) {
		picPath = filePath;
	}

	/**
	 * Returns null when there is no path, no file or the decode fails, and the download check
	 * still runs in each of these cases.
	 */
	public Bitmap getFeedBGBitmap(long accountId) {
		Bitmap bm = null;
		if (picPath != null && picPath.length() > 0) {
			File jpegFile = new File(picPath);
			if (jpegFile != null && jpegFile.exists()) {
				bm = getCompressBitmap(jpegFile);
			}
		}
		toDownFeedBg(accountId);
		return bm;
	}

	/**
	 * 未下载状态时，将背景图片添加到下载队列里
	 */
	private void toDownFeedBg(long accountId) {
		if(state==STATE_UNDOWNLOAD){
			// The task name is "bg_<accountId>_<fileId>_<millis>"; for example account 8 and file
			// 21 give "bg_8_21_<millis>".
			StringBuilder sb = new StringBuilder();
			sb.append("bg").append("_").append(accountId)
					.append("_").append(fileId).append("_").append(System.currentTimeMillis());
			// A copy carrying ids, size, state, time and owner is queued, not this instance.
			FeedBGData feedCircleBGData = new FeedBGData();
			feedCircleBGData.fileId = fileId;
			feedCircleBGData.picSize = picSize;
			feedCircleBGData.id = id;
			feedCircleBGData.state = state;
			feedCircleBGData.updatetime = updatetime;
			feedCircleBGData.contactid = contactid;
			FeedBGFileMsg.downLoadFeedBg(feedCircleBGData, accountId, sb.toString());
		}
	}


	/**
	 * Decodes bounded to 320x320; any exception is logged and yields null.
	 */
	private Bitmap getCompressBitmap(File jpegFile) {
		Bitmap bm = null;
		try {
			bm = BitmapUtil.converBitmap(jpegFile, 320, 320);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	@Override
	public String toString() {
		return "FeedCircleBGData [id=" + id + ", contactid=" + contactid
				+ ", fileId=" + fileId + ", picSize=" + picSize + ", picPath="
				+ picPath + ", state=" + state + "]";
	}
}
