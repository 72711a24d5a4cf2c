/*
 * Presents the OA message conversation as a list row with a fixed localized title, a skin-provided
 * icon and the conversation subject as its preview. Tapping the row opens OAMessageListActivity
 * with no extras. getHeadPicIntent returns null, so callers must handle a row whose picture has no
 * destination.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.OAMessageListActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class OAConversationItem extends ConversationItem{
	
	public OAConversationItem(AbsConversation conver){
		super(conver);
	}
	@Override
	public String getName() {
		// The title comes from GlobalData.appContext rather than a passed context, so every OA row
		// shows the same string.
		return GlobalData.appContext.getString(R.string.oa_msg);
	}
	
	public void setHeadPicBitmap(Context context, ImageView image){
		image.setPadding(0, 0, 0, 0);
		image.setImageResource(SkinManager.getInstance().getiSkin().getOACastBg());
	}
	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}

	@Override
	public Intent getItemIntent(Context context) {
		System.out.println("OAConversationItem getItemIntent");
		return new Intent(context, OAMessageListActivity.class);
	}
	@Override
	public void setConverFaceRecentMessage(Context context, TextView view) {
		view.setText(conver.getSubject());
		
	}

}
