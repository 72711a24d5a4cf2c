/*
 * Specializes the system-message row for a single SystemmsgConversation. The subject becomes the
 * title and the message content becomes the preview. Tapping opens SysMsgDetialActivity with the
 * basechat object and a "basechat" origin marker. The preview spannable is built on first display
 * and then reused.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.SysMsgDetialActivity;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.model.conversation.SystemmsgConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class SysChatItem extends SysChatBasechatItem{

	private SystemmsgConversation systemConver;
	public SysChatItem(AbsConversation conver) {
		super(conver);
		// Requires a SystemmsgConversation; other conversation types fail this cast.
		systemConver = (SystemmsgConversation)conver;
	}
	@Override
	public String getName() {
		return systemConver.getSubject();
	}

	@Override
	public void setHeadPicBitmap(Context context, ImageView image) {
		image.setPadding(0, 0, 0, 0);
		image.setImageResource(SkinManager.getInstance().getiSkin().getSystemBg());
	}
	/**
	 * Lazily created preview text; once set it is never rebuilt, so later content changes in
	 * systemConver do not show here.
	 */
	private SpannableString sStr;
	@Override
	public void setConverFaceRecentMessage(Context context, TextView view) {
		if(sStr == null){
			sStr= new SpannableString(systemConver.getContent());
		}
		view.setText(sStr);
	}
	@Override
	public Intent getItemIntent(Context context) {
		Intent intent = new Intent(context, SysMsgDetialActivity.class);
		intent.putExtra("basechat", systemConver.getBc());
		// The "from_activity" extra tells the detail screen it was opened from a basechat row.
		intent.putExtra("from_activity", "basechat");
		return intent;
	}

}
