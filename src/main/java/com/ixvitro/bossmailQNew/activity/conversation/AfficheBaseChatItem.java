/*
 * Supplies a conversation-list entry with a fixed drawable, a fixed name string resource and the
 * conversation's subject as preview text. Tapping the entry opens AfficheListActivity, and no
 * head-picture intent is produced.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AfficheListActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;

public class AfficheBaseChatItem extends ConversationItem {
	
	private SpannableString sStr;
	
	public AfficheBaseChatItem(AbsConversation conver) {
		super(conver);
	}

	@Override
	public void setHeadPicBitmap(Context context, ImageView imageView) {
		imageView.setPadding(0, 0, 0, 0);
		imageView.setImageResource(R.drawable.conver_item_affiche);
	}

	@Override
	public String getName() {
		return GlobalData.globalContext.getResources().getString(R.string.affiche_chat_msg_manager);
	}

	@Override
	public void setConverFaceRecentMessage(Context context, TextView textView) {
		// The preview is built from the subject on the first call and reused afterwards, so a
		// later subject change on the same item instance is not shown.
		if( sStr == null ) {
			sStr = new SpannableString(conver.getBc().subject);
		}
		textView.setText(sStr);
	}

	@Override
	public Intent getItemIntent(Context context) {
		return new Intent(context, AfficheListActivity.class);
	}
	
	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}

}
