/*
 * Bottom menu in ChatActivity that offers video recording or a VoIP video call. The context passed
 * in must be a ChatActivity, because the constructor casts it.
 */
package com.ixvitro.bossmailQNew.activity.chatimage;

import android.content.Context;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;

/**
 * 录制视频/视频聊天
 */
public class VideoChatPopwin extends BottomPopwin {
	private ChatActivity activity;

	public VideoChatPopwin(Context context) {
		super(new int[] { R.string.record_video, R.string.voip_video_chat, R.string.cancel }, context);
		activity = (ChatActivity) context;
	}

	@Override
	protected void handleClickListener(int viewId) {
		switch (viewId) {
		case 0:
			activity.doTakeVideo();
			break;
		case 1:
			// Without video permission from AuthorityManager, the activity shows its tip and no
			// call is started.
			if (!AuthorityManager.getAuthVideo()) {
				activity.showAuthTipVideo();
				return;
			}
			doVoipVideo();
			break;
		}
	}

	public void doVoipVideo() {
		activity.doVoipVideo(false);
	}
}
