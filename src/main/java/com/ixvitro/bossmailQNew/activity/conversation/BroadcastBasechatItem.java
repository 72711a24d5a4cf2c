/*
 * Keeps BroadcastItem's icon and preview but replaces its name with a fixed string resource, opens
 * ConverMessageListActivity instead of the broadcast detail screen, and returns no head-picture
 * intent.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ConverMessageListActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;

public class BroadcastBasechatItem extends BroadcastItem{

	public BroadcastBasechatItem(AbsConversation conver) {
		super(conver);
	}

	@Override
	public Intent getItemIntent(Context context) {
		// Only the conversation type is passed, as the "type" extra, not the conversation itself.
		Intent intent = new Intent(context, ConverMessageListActivity.class);
		intent.putExtra("type", conver.getType());
		return intent;
	}
	
	@Override
	public String getName() {
		return GlobalData.globalContext.getResources().getString(R.string.broadcastmessage);
	}

	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}

}
