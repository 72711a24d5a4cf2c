/*
 * Describes one attachment of an announcement and answers display and download questions about it.
 * The label and size come from the name and byte count. The download checks compare the local file
 * with size, or ask the attachment download managers, which are keyed by id and attachmentId.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.io.File;
import java.io.Serializable;

public class AfficheAttach implements Serializable{
	
	public static final short AFFICHE_ATTACH_TYPE_PIC = 0;
	public static final short AFFICHE_ATTACH_TYPE_FILE = 1;

	private static final long serialVersionUID = 6572711400284158788L;
	public long id;//自增长id
	public long afficheId;//公告id
	public long attachmentId;//附件id
	public short type;//0-图片 1-文件
	public long size;//文件大小
	public String name = "";//文件名称
	public String path = "";//附件本地路径
	public short isOnServer = 0;// 0－未拉取或未下载完，1-已下载完
	
	public String getAttachType() {
		// Pictures get an empty label; files get the upper-cased suffix of name.
		if (type == AFFICHE_ATTACH_TYPE_PIC) {
			return "";
		} else {
			return StringUtil.getFileNameSuffix(this.name).toUpperCase();
		}
	}

	public String getAttachSize() {
		return DataUtil.getShowFileSizeString(this.size);
	}

	/**
	 * 附件是否已存在于手机上
	 * 
	 * @return
	 */
	public boolean isHadDownload() {
		// Counts as downloaded only if path is set, the file exists and its length equals size.
		// For example, size 1024 with a 512-byte file gives false, so partial downloads are not
		// treated as present.
		if (this.path.length() > 0) {
			File f = new File(this.path);
			if (f.exists() && f.length() == this.size) {
				return true;
			}
		}
		return false;
	}

	public boolean isDownloadingFile() {
		// Files and pictures are tracked by separate manager instances, so the method must match
		// the type.
		return AttachRecvManage.getAfficheFileInstance().isInDowning(
				this.id, this.attachmentId);
	}
	
	public boolean isDownloadingPic() {
		return AttachRecvManage.getAffichePicInstance().isInDowning(
				this.id, this.attachmentId);
	}

	@Override
	public String toString() {
		return "AfficheAttach [id=" + id + ", afficheId=" + afficheId + ", attachmentId=" + attachmentId + ", type="
				+ type + ", size=" + size + ", name=" + name + ", path=" + path + ", isOnServer=" + isOnServer + "]";
	}
}
