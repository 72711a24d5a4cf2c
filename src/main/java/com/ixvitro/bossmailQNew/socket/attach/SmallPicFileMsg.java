/*
 * Receive channel for small pictures. It writes to the file name plus "_small" in the type's
 * folder and stores that path as thumbFilePath. After the download it marks the transaction
 * downloaded with type "5", saves it and refreshes the attachment view.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.util.DataUtil;

import java.io.File;

/**
 * @类名: SmallPicFileMsg
 * @功能描述: 接受小图通道
 */
public class SmallPicFileMsg extends AttachFileMsg {
	
	public SmallPicFileMsg(FileTranslation ft, long senderId) {
		super(ft, senderId);
	}

	/**
	 * 小图，单独设定接收路径.
	 */
	@Override
	protected String getRecvPath() {
		// For example, the name "dir/photo.jpg" gives the type's folder plus "photo.jpg_small".
		String path = DataUtil.getPathByType(Integer.parseInt(ft.type)) + fileNameOf(ft.name)+"_small";
		// Stored as the thumbnail path, so filePath is left unchanged.
		ft.thumbFilePath=path;
		return path;
	}

	private static String fileNameOf(String name) {
		if (name == null)
			return null;
		return new File(name).getName();
	}

	@Override
	protected void updateDataAfterRecv() {
		ft.isDonwloaded = true;
		// Set before the database update, so the saved record carries this type.
		ft.type = "5";//SMALL_PIC
		FileTranslationDB ftdb = new FileTranslationDB();
		ftdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}

	@Override
	public String toString() {
		return "SmallPicFileMsg [su=" + su + ", ft=" + ft + ", rate="
				+ rate + ", senderId=" + senderId + ", recvIds=" + recvIds
				+ ", toCount=" + toCount + ", realRate=" + realRate + ", is="
				+ is + ", os=" + os + ", isStop=" + isStop + ", startTime="
				+ startTime + ", sleepTime=" + sleepTime + ", lastSleepTime="
				+ lastSleepTime + ", isSend=" + isRecv + "]";
	}

	@Override
	public short getFileMsgType() {
		return 2;
	}
	
	
}
