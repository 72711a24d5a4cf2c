/*
 * Renders the grouped system-message conversation row: a localized "system message" title, the
 * skin's system icon and the subject as plain preview text. Tapping opens
 * ConverMessageListActivity filtered by the conversation's type. SysChatItem extends this class
 * and overrides the title, preview and intent for a single system message.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ConverMessageListActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class SysChatBasechatItem extends ConversationItem{

	public SysChatBasechatItem(AbsConversation conver) {
		super(conver);
	}

	@Override
	public String getName() {
		// Read through GlobalData.globalContext, so the title ignores the context passed to other
		// methods.
		return GlobalData.globalContext.getResources().getString(R.string.systemMsg);
	}
	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}
	@Override
	public void setConverFaceRecentMessage(Context context, TextView view) {
		// The subject is wrapped with no spans, so it displays as plain text.
		SpannableString content = new SpannableString(conver.getSubject());
		view.setText(content);
	}
	@Override
	public Intent getItemIntent(Context context) {
		Intent intent = new Intent(context, ConverMessageListActivity.class);
		// The conversation type is the only extra, and it is what selects which messages the list
		// screen shows.
		intent.putExtra("type", conver.getType());
		return intent;
		
	}
	@Override
	public void setHeadPicBitmap(Context context, ImageView image) {
		image.setPadding(0, 0, 0, 0);
		image.setImageResource(SkinManager.getInstance().getiSkin().getSystemBg());
	}

}
