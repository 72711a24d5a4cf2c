/*
 * Adapts a one-to-one chat into a list row built around the conversation's creator. The creator is
 * cached at construction for the picture, display name and profile intent. getItemIntent instead
 * re-reads the cache on each tap and can return null.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;

public class SingalChatItem extends ConversationItem{
	private Person person;
	public SingalChatItem(AbsConversation conver){
		super(conver);
		// Cached once and reused by setHeadPicBitmap, getName and getHeadPicIntent.
		person = PersonCache.getPersonNotNullById(conver.getCreateId());
	}
	@Override
	public void setHeadPicBitmap(Context context, ImageView image){
		image.setPadding(0, 0, 0, 0);
		image.setImageBitmap(person.getHeadPic(context));
	}
	@Override
	public String getName() {
		return person.getShowRemark();
	}
	/**
	 * A one-to-one chat has exactly two sides, so only the creator id or the current person's id
	 * match.
	 */
	public boolean containsPerson(long personId){
		if(personId == conver.getCreateId() || personId == GlobalData.currentPersonId){
			return true;
		}
		return false;
	}
	@Override
	public Intent getItemIntent(Context context) {
		Intent intent;
		// Unlike the cached field, this is a fresh lookup that may yield null. In that case the
		// method returns null and no screen is opened.
		Person p = PersonCache.getPersonById(conver.getCreateId());
		if(p == null){
			return null;
		}
		// When the person's type flag is set, the row opens the record list by ids instead of the
		// live ChatActivity.
		if(p != null && p.type){
			intent = new Intent(context, ChatRecordListActivity.class);
			intent.putExtra("basechatId", conver.getId());
			intent.putExtra("createId", conver.getCreateId());
		}else{
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("basechat", conver.getBc());
		}
		return intent;
	}
	public Intent getHeadPicIntent(Context context){
		// The -1 argument is passed through unchanged alongside the cached person.
		Intent intent = PersonInfo.getPersonInfoIntent(context, -1, person);
		return intent;
	}
}
