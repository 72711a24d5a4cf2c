/*
 * Declares one callback that identifies the downloaded thumbnail only by its long id.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

public interface IThumbnailUpdate {

	/** 下载缩略图更新图片  */
	public void updateThumbnailView(long fid);
}
