package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.FileTranslation;

/**
 * The listener receives either a whole FileTranslation for a view refresh, or only the id,
 * progress and state for a progress update.
 */
public interface IFileUpdater {

	/** 更新文件视图 */
	public void updateFileView(FileTranslation fileTrans);

	/**
	 * 更新进度视图对应接口
	 * @param fileId 更新文件id
	 * @param pergress 更新进度
	 * @param state 文件传输状态 {@link FileTrans} STATE_FINISH：传输完成，详见CMD_MSG_MEDIA_PERCENT_UPDATE_FINAL
	 * @param fileState 文件状态 {@link FileTrans} STATUS_DOWNLOAD:下载  STATUS_UPLOAD：上传
	 */
    void updateProgress(long fileId, int pergress, int state, boolean fileState);
}
