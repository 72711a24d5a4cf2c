/*
 * Builds a conversation entry named by a fixed string resource, with an icon decoded from a
 * bundled asset. Its item intent opens ChatActivity carrying the base chat as the "basechat"
 * extra, and no head-picture intent is returned.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.IOException;

public class BQTeamChatItem extends ConversationItem {

	public BQTeamChatItem(AbsConversation conver) {
		super(conver);
	}

	@Override
	public String getName() {
		return GlobalData.globalContext.getResources().getString(R.string.bq_team);
	}

	@Override
	public void setHeadPicBitmap(Context context, ImageView imageView) {
		imageView.setPadding(0, 0, 0, 0);
		// Reading the asset can throw IOException; the handler logs it and falls back to the
		// system head bitmap.
		try {
			imageView.setImageBitmap(BitmapUtil.decodeAssertFile("bq_team_icon.png"));
		} catch (IOException e) {
			e.printStackTrace();
			imageView.setImageBitmap(BitmapUtil.getSysHead());
		}
	}

	@Override
	public Intent getItemIntent(Context context) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("basechat", conver.getBc());
		return intent;
	}
	
	@Override
	public Intent getHeadPicIntent(Context context) {
		return null;
	}

}
