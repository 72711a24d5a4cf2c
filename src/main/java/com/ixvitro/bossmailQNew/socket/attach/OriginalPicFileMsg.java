/*
 * Channel for full-size pictures. When a download ends, it marks the transaction downloaded with
 * type "1", saves it to the database and asks the attachment manager to refresh its view.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;

public class OriginalPicFileMsg extends AttachFileMsg {
	public OriginalPicFileMsg(FileTranslation ft, long senderId) {
		super(ft, senderId);
	}

	public OriginalPicFileMsg(FileTranslation ft, long senderId,String name) {
		super(ft, senderId,name);
	}

	@Override
	protected void updateDataAfterRecv() {
		ft.isDonwloaded = true;
		ft.type = "1";//Pic
		FileTranslationDB ftdb = new FileTranslationDB();
		ftdb.updateFileTranslation(ft);
		AttachRecvManage.getAttachInstance().noticeUpdateFileView(ft);
	}
}
