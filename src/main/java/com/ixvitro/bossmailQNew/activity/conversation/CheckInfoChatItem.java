/*
 * Displays a friend-check entry with a fixed icon and title, and a preview that joins the
 * creator's name and the subject. The creator is looked up in the person cache once when the item
 * is built; tapping opens CheckFriendActivity, and the head picture yields no intent.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CheckFriendActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;

public class CheckInfoChatItem extends ConversationItem {

	private Person person;

	public CheckInfoChatItem(AbsConversation conver) {
		super(conver);
		// May be null when the creator is not cached; the preview then falls back to the create id
		// as text.
		person = PersonCache.getPersonById(conver.getCreateId());
	}

	@Override
	public String getName() {
		return GlobalData.globalContext.getResources().getString(R.string.check_friend_title);
	}

	@Override
	public void setHeadPicBitmap(Context context, ImageView imageView) {
		imageView.setPadding(0, 0, 0, 0);
		imageView.setImageResource(R.drawable.conver_item_checkinfo);
	}

	@Override
	public void setConverFaceRecentMessage(Context context, TextView textView) {
		String creater = conver.getCreateId() + "";
		if( person != null ) {
			creater = person.name;
		}

		String creatername = "";
		// The creator name is prefixed only for a non-empty subject; for an empty subject the text
		// is just the single separating space.
		if( conver.getBc().subject != null && conver.getBc().subject.length() >= 1 ) {
			creatername = creater;
		}
		textView.setText(new SpannableString(creatername + " " + conver.getBc().subject));
	}

	@Override
	public Intent getItemIntent(Context context) {
		Intent intent = new Intent(context, CheckFriendActivity.class);
		return intent;
	}

	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}

}
