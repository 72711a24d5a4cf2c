/*
 * Bottom popup offering forward, save to album and cancel, where the click index follows that
 * string order. setAttach must be called before any click, because both action branches
 * dereference attach.
 */
package com.ixvitro.bossmailQNew.activity.galleryView;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddChatRepostMemberActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

public class ImageGalleryPopwin extends BottomPopwin {

	private FeedAttach attach;

	public ImageGalleryPopwin(Context context) {
		super(new int[] { R.string.forward,
				R.string.save_to_album, R.string.cancel }, context);
	}

	public void setAttach(FeedAttach attach) {
		this.attach = attach;
	}

	@Override
	protected void handleClickListener(int index) {
		switch (index) {
		case 0:
			GlobalData.IS_NEED_GROUP_CHECK = false;
			Intent intent = new Intent();
			intent.setClass(context, AddChatRepostMemberActivity.class);
			try {
				// A rotation of 0 or 360 counts as unrotated, and GIFs are always sent as-is. Any
				// other image is saved as a rotated copy, and that copy's path is forwarded.
				if (attach.rotation != 0 && attach.rotation != 360
						&& !GifImgHelperUtil.isGif(attach.picPath)) {
					intent.putExtra("content", attach.saveNewPicFileByRotation());
				} else {
					intent.putExtra("content", attach.picPath);
				}	
			} catch (IOException e1) {
				// If the rotated copy cannot be written, the original path is forwarded instead.
				intent.putExtra("content", attach.picPath);
				e1.printStackTrace();
			}

			intent.putExtra("type", 2);
			intent.putExtra("style", 1);
			// The current account is marked checked and disabled before the member picker opens.
			GlobalData.currentAccount.person.setCheck(true);
			GlobalData.currentAccount.person.setEnable(false);
			context.startActivity(intent);
			break;
		case 1: {
			// The save runs only if the storage-space check passes, and it runs on a background
			// thread so the click handler returns at once.
			if (ZzyUtil.ToastForSdcardSpaceEnough(true)) {
				new Thread() {
					@Override
					public void run() {
						try {
							attach.saveToMobile(context);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							
						}
					};
				}.start();
			}
		}
			break;
		// Index 2 (cancel) needs no action here.
		default:
		}
	}
}
