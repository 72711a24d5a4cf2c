/*
 * Picks the file state for a chat file item from its direction, its server flag, the local file
 * and the transfer manager's rate. The single instance is created on the first getInstance call.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;

import java.io.File;

public class FileStateFactory {

	private static FileStateFactory instance;
	public static FileStateFactory getInstance() {
		if (instance == null) {
			instance = new FileStateFactory();
		}
		return instance;
	}
	
	public IFileState createFileState(ChatFileItem item, boolean isBQDataLinkFile) {
		IFileState state;
		FileTranslation ft = item.getFileTrans();

		// 接收
		if (!item.isSend()) {
			File file = new File(ft.filePath);
			if (!ft.isOnServer) {
				state = new ExpiredState(item, isBQDataLinkFile);
			}else {
				int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(ft.id);
				if (rate == 0) {
					if (ft.filePath.length() > 0) {
						if (file.exists() && file.length() == ft.size) {
							state = new NormalState(item, isBQDataLinkFile);
						}else if(ft.isDonwloaded){
							state = new DeletedState(item, isBQDataLinkFile);
						}else {
							state = new UndownloadState(item, isBQDataLinkFile);
						}
					}else {
						state = new UndownloadState(item, isBQDataLinkFile);
					}
				}else if (rate > 0) {
					state = new DownloadingState(item, isBQDataLinkFile);
				}else
					state = new PauseState(item, isBQDataLinkFile);
			}
		}else {// 发送
			// When sending, a file marked downloaded is normal while its local copy exists, with
			// no size check. Otherwise the rate decides.
			if (ft.isDonwloaded) {
				File f = new File(ft.filePath);
				if (f.exists()) {
					state = new NormalState(item, isBQDataLinkFile);
				}else
					state = new SendDeletedState(item, isBQDataLinkFile);
			}else {
				int rate = OffLineFileManage.getOffLineFileManageInstance().getRate(ft.id);
				if (rate == 0) {
					state = new SendUndownloadState(item, isBQDataLinkFile);
				}else if (rate < 0) {
					state = new SendPauseState(item, isBQDataLinkFile);
				}else {
					state = new DownloadingState(item, isBQDataLinkFile);
				}
			}

		}
		return state;
	}
}
