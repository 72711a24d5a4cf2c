/*
 * Adapts a multi-person chat conversation into one conversation-list row. The row title is the
 * creator's name followed by the conversation's partner string, the picture is a skin-provided
 * group icon, and the preview is the latest message. The two intent methods both test whether the
 * current person is among the partners. When they are not, a row tap opens ChatRecordListActivity
 * with ids instead of ChatActivity, and the participant list gets the current id appended.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.ParticipatePersonActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.model.conversation.MultichatConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class MultiChatItem extends ConversationItem{
	private MultichatConversation multiConver;
	private Person createPerson;
	public MultiChatItem(AbsConversation conver) {
		super(conver);
		// The cast means this item only works for MultichatConversation instances; any other
		// AbsConversation subtype throws ClassCastException here.
		multiConver = (MultichatConversation)conver;
		// The creator is looked up once at construction, and getName reads createPerson.name
		// directly on every call.
		createPerson = PersonCache.getPersonNotNullById(multiConver.getCreateId());
	}

	public void setHeadPicBitmap(Context context, ImageView image){
		image.setPadding(0, 0, 0, 0);
		image.setImageResource(SkinManager.getInstance().getiSkin().getMuliChatBg());
	}
	@Override
	public String getName() {
		return createPerson.name + multiConver.getConverPartenerStr();
	}
	@Override
	public Intent getItemIntent(Context context) {
		Intent intent;
		// A person outside the partner list gets the record list keyed by conversation id and
		// creator id. A partner gets the live chat screen with the full basechat object.
		if(!multiConver.containsPartner(GlobalData.currentPersonId)){
			intent = new Intent(context, ChatRecordListActivity.class);
			intent.putExtra("basechatId", conver.getId());
			intent.putExtra("createId", conver.getCreateId());
		}else{
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("basechat", conver.getBc());
		}
		return intent;
		
	}
	public  Intent getHeadPicIntent(Context context) {
		Intent intent=new Intent(context, ParticipatePersonActivity.class);
		if(!multiConver.containsPartner(GlobalData.currentPersonId)){
			// The current id is appended so the participant screen includes this person. For
			// example, partners "12,34" with current id 7 give "12,34,7", and an empty partner
			// string gives just "7".
			intent.putExtra("participate_psersons", conver.getCurrentPartner().length() > 0 ? (conver.getCurrentPartner()+","+GlobalData.currentPersonId) : ""+GlobalData.currentPersonId);
		}else{
			intent.putExtra("participate_psersons", conver.getCurrentPartner());
		}
		// CLEAR_TOP reuses an existing ParticipatePersonActivity in the task, clearing anything
		// above it rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void setConverFaceRecentMessage(Context context, TextView view) {
		// The fallback prefix is the raw sender id plus a colon, and it stays only when the cache
		// has no Person for that id.
		String str = String.valueOf(conver.getBc().lastPersonInfo)+":";
		// Messages the account itself sent get no sender prefix at all.
		if(conver.getBc().lastPersonInfo == GlobalData.currentAccount.person.personId){
			str = "";
		}else{
			Person p = PersonCache.getPersonById(conver.getBc().lastPersonInfo);
			if(p != null){
				str =p.name+":";
			}
		}
		str = str + conver.getBc().subject;
		// atIndex stays 0 unless an at-notice prefix is prepended, so the color span below is
		// skipped in that case.
		int atIndex = 0;
		if(conver.getBc().isShouldShowAtMsg()){
			String atStr =  context.getString(R.string.somebody_at_me);
			atIndex = atStr.length();
			str = atStr+str;
		}
		SpannableString spanStr = FacesConverter.getInstance().getFacesSpannableString(str,context,view.getLineHeight());
		// Only the first atIndex characters are colored; a 5-character notice colors indices 0 to
		// 4.
		if(atIndex >0){
			spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.basechat_at_tv)), 0, atIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(spanStr);		
	}
}
