/*
 * Presents a broadcast conversation with a skin-provided background as icon, a title made of the
 * creator's name and a participant count, and the subject as preview. Tapping the entry opens the
 * broadcast detail screen with the whole conversation, while tapping the head picture opens the
 * participant list built from the comma-separated partner string. The creator is resolved once in
 * the constructor and reused by getName.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.BroadCastMesDetailActivity;
import com.ixvitro.bossmailQNew.activity.ParticipatePersonActivity;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.StringUtil;

public class BroadcastItem extends ConversationItem{
	
	private SpannableString sStr;
	private Person person;
	
	public BroadcastItem(AbsConversation conver) {
		super(conver);
		person = PersonCache.getPersonNotNullById(conver.getCreateId());
	}
	
	@Override
	public void setHeadPicBitmap(Context context, ImageView imageView) {
		imageView.setPadding(0, 0, 0, 0);
		imageView.setImageResource(SkinManager.getInstance().getiSkin().getBroadCastBg());
	}
	
	@Override
	public String getName() {
		// The count is one more than the helper's length for the comma-split partner list; if the
		// helper returns 2 for "a,b", the title reads as the creator's name followed by "(3人)".
		int persons = StringUtil.getSplitStrArrayLen(conver.getBc().partner.split(",")) +1;
		return person.name + "(" + persons + "人)";
	}
	
	@Override
	public void setConverFaceRecentMessage(Context context, TextView textView) {
		// The preview is created from the subject only on the first call and the same object is
		// reused for every later call.
		if( sStr == null ) {
			sStr = new SpannableString(conver.getBc().subject);
		}
		textView.setText(sStr);
	}
	
	@Override
	public Intent getItemIntent(Context context) {
		Intent intent = new Intent(context, BroadCastMesDetailActivity.class);
		intent.putExtra("conversation", conver);
		intent.putExtra("from_activity", "basechat");
		return intent;
	}
	
	@Override
	public Intent getHeadPicIntent(Context context) {
		Intent intent = new Intent(context, ParticipatePersonActivity.class);
		intent.putExtra("participate_psersons", conver.getBc().partner);
		intent.putExtra("intent_from", "intent_from_broadcast");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
}
