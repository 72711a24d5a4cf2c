/*
 * Wraps a FeedBGData as a background transfer transaction. It copies the path, size, file id and
 * id, takes its name from the given key, fixes type at "20" and sets isOnServer to true.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.entity.FeedBGData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;

/**
 * 每一个朋友的背景图片通讯通道。
 * @类名: FeedBgFileTransation
 * @功能描述: 通讯通道
 */
public class FeedBgFileTransation extends FileTranslation {

	private static final long serialVersionUID = 2662905272246433428L;
	/**
	 * Kept so updateDataAfterRecv can read contactid.
	 */
	public FeedBGData feedBgData;

	public FeedBgFileTransation(FeedBGData fbgData,String key) {
		this.feedBgData=fbgData;
		filePath = fbgData.picPath;
		// Stored as a string but parsed as an int when the receive path is built.
		type = "20";
		size = fbgData.picSize;
		fileid = fbgData.fileId;
		isOnServer = true;
		name = key;
		id=fbgData.id;
	}
	
}
