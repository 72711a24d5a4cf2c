/*
 * Row for the mail summary record. It shows a fixed resource name, a skin icon and the subject as
 * plain text, and a tap opens ShowMailActivity with the record's partner as the folder name and
 * currentPartner as the mail id.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ShowMailActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class MailBasechatItem extends ConversationItem {

	public MailBasechatItem(AbsConversation conver) {
		super(conver);
	}

	@Override
	public String getName() {
		// The name comes from a string resource through the global context; it does not depend on
		// the conversation.
		return GlobalData.globalContext.getResources().getString(R.string.mailtip);
	}

	@Override
	public void setHeadPicBitmap(Context context, ImageView headView) {
		 headView.setPadding(0, 0, 0, 0);
		 headView.setImageResource(SkinManager.getInstance().getiSkin().getMailBg());
	}

	@Override
	public Intent getItemIntent(Context context) {
		// Building the intent also resets the record's unread count in BaseChatCache, so calling
		// this without starting the activity still clears the count.
		Intent i = new Intent();
		BaseChat bc = getBasechat();
		i.putExtra("mail_folder_name", bc.partner);
		i.putExtra("mail_xmid", bc.currentPartner);
		i.putExtra("mail_goto_inbox", false);
		i.setClass(context, ShowMailActivity.class);
		BaseChatCache.reSetUnreadnum(bc.id);
		return i;
	}
	
	@Override
	public void setConverFaceRecentMessage(Context context, TextView tv) {
		// Unlike the base class, no face conversion is applied to the subject.
		SpannableString ss = new SpannableString(conver.getSubject());
		tv.setText(ss);
	}
	@Override
	public Intent getHeadPicIntent(Context context) {
		// Mail rows have no icon action, so callers must handle null.
		return null;
	}
}
