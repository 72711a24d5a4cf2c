/*
 * Receive channel for small feed pictures. After a download it records the small-picture path and
 * notifies the feed-attachment manager; it reports no progress.
 */
package com.ixvitro.bossmailQNew.socket.attach;

/**
 * 接受朋友的实时消息的小图的通道.
 * @类名: FeedSmallPicFileMsg
 * @功能描述: 接受小图
 */
public class FeedSmallPicFileMsg extends FeedAttachFileMsg {

	public FeedSmallPicFileMsg(FeedFileTransactionAdapter ft, long senderId) {
		super(ft, senderId);
	}

	@Override
	protected void updateDataAfterRecv() {
		fdb.setSmallPath(ft.filePath, ft.id);
		AttachRecvManage.getFeedAttachInstance().noticeDownFeedAttachSuccess(
				feedFt.id, feedFt.filePath, Short.parseShort(feedFt.type));
	}

	@Override
	protected void updateProgress(long progressSize, int currentProgress,
			int tempCurrentProgress, boolean isRecv) {

	}

	@Override
	public boolean isSmallPic() {
		return true;
	}
}
