/*
 * Chat list entry for a video message, built on the file item base. The constructor picks a left
 * or right view type by whether the current account sent the message, and getLayoutId maps that
 * type to a layout. setImage shows a thumbnail or a placeholder, and isSendSuccess adds a transfer
 * check to the base result.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;

import java.io.File;

public class ChatVideoItem extends AbsChatFileItem {

	public ChatVideoItem(SingleChat chatMessage, boolean isTimeShow) {
		super(chatMessage, isTimeShow);
		if(chatMessage.sender == GlobalData.currentAccount.person.personId){
			this.type = IChatItem.TYPE_VIDEO_RIGHT;
		}else{
			this.type = IChatItem.TYPE_VIDEO_LEFT;
		}
	}

	@Override
	public int getLayoutId() {
		if(type == IChatItem.TYPE_VIDEO_LEFT){
			return R.layout.chat_item_video_left;
		}else{
			return R.layout.chat_item_video_right;
		}
	}
	
	public void setImage(ImageView image) {
		FileTranslation ft = getFileTrans();
		// A thumbnail is built only when the file is marked downloaded and still exists on disk.
		// If it is downloaded but missing, or not downloaded but still on the server, the view
		// keeps whatever image it already had.
		if(ft.isDonwloaded){
			File file = new File(ft.filePath);
			if(file.exists()){
				image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(getFileTrans().filePath, MediaStore.Video.Thumbnails.MINI_KIND));
			}
		}else if(!ft.isOnServer){
			image.setImageResource(R.drawable.chat_image_not_download);
		}
	}
	
	@Override
	public boolean isSendSuccess() {
		int recvRate = AttachRecvManage.getAttachInstance().getRate(getFileTrans().id);
		// Sending counts as successful only if the receive manager reports a nonzero rate for this
		// file id or the file is marked downloaded, and the base check also passes.
		boolean rate = recvRate != 0 || getFileTrans().isDonwloaded;
		return super.isSendSuccess() && rate;
	}

	@Override
	public void updateProgress(int offset) {
	}

	@Override
	public void updateFileView(FileTranslation ft) {
		
	}
	
	
}
