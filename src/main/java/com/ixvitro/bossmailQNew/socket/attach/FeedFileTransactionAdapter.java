/*
 * Copies a FeedAttach's path, size, file id, server flag, name and id into a FileTranslation, so
 * feed attachments can use the factory's feed channels.
 */
package com.ixvitro.bossmailQNew.socket.attach;

import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;

/**
 * 用于在Feed领域的文件传输
 * @类名: FeedFileTransactionAdapter
 * @功能描述: 适配器的作用.为了代码的结构更加的明晰.
 */
public class FeedFileTransactionAdapter extends FileTranslation {

	private static final long serialVersionUID = 3159105378865861620L;
	public FeedAttach feedAttach;

	public FeedFileTransactionAdapter(FeedAttach fa) {

		feedAttach = fa;
		filePath = fa.picPath;
		// The numeric type becomes a decimal string, e.g. 5 gives "5", which createRecvFeedFileMsg
		// parses back to choose FeedSmallPicFileMsg.
		type = (int) fa.type + "";
		size = fa.picSize;
		fileid = fa.fileId;
		isOnServer = fa.isOnServer;
		name = fa.name;
		id = fa.id;
	}

}
