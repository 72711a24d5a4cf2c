/*
 * Shows the call-record entry with a fixed icon and name, and a preview prefixed by the last
 * person's name unless that is the current account. Subjects tagged as audio or video calls are
 * split and handed to the matching VoIP model for an icon-bearing call state; any other subject is
 * converted with face emoticons.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CallRecordActivity;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipModel;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;

public class CallBasechatItem extends ConversationItem {

	public CallBasechatItem(AbsConversation conver) {
		super(conver);
	}
	
	@Override
	public String getName() {
		return GlobalData.globalContext.getResources().getString(R.string.call_record);
	}
	
	@Override
	public void setConverFaceRecentMessage(Context context, TextView textView) {
		// The raw lastPersonInfo value plus a colon is the fallback prefix when the person is not
		// in the cache; for the current account the prefix becomes empty.
		String pName = conver.getBc().lastPersonInfo + ":";
		boolean isMe = false;
		if( conver.getBc().lastPersonInfo == GlobalData.currentAccount.person.personId ){
			isMe = true;
		}
		if(isMe){
			pName = "";
		}else {
			Person person = PersonCache.getPersonById( conver.getBc().lastPersonInfo );
			if( person!=null ) {
				pName = person.name + ":";
			}
		}

		// subject format: flag,result,latestuuid
		if(conver.getBc().subject.startsWith("[voip]")) {
			// For a subject like "[voip],2,abc" the result is 2 and the uuid "abc"; a non-numeric
			// second field throws NumberFormatException and fewer than three fields throw
			// ArrayIndexOutOfBoundsException.
			String ss[] = conver.getBc().subject.split(",");
			int result = Integer.valueOf(ss[1]);
			String latestuuid = ss[2];
			textView.setText(VoipAudioModel.getInstance().getCallStateWithIconByResIdAndIsSend(context, result, latestuuid, pName, isMe));
		}else if(conver.getBc().subject.startsWith("[voipvideo]")) {
			String ss[] = conver.getBc().subject.split(",");
			int result = Integer.valueOf(ss[1]);
			String latestuuid = ss[2];
			textView.setText(VoipModel.getInstance().getCallStateWithIconByResIdAndIsSend(context, result, latestuuid, pName, isMe));
		} else {
			textView.setText(FacesConverter.getInstance().getFacesSpannableString(conver.getBc().subject,context,textView.getLineHeight()));
		}
	}

	@Override
	public void setHeadPicBitmap(Context context, ImageView imageView) {
		imageView.setPadding(0, 0, 0, 0);
		imageView.setImageResource(R.drawable.conversation_call);
	}

	@Override
	public Intent getItemIntent(Context context) {
		Intent intent = new Intent(context, CallRecordActivity.class);
		return intent;
	}
	
	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}

}
