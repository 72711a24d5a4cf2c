/*
 * This team chat model inherits its behaviour from NoSendChatModel. It sets the bq_team title,
 * hides the right-hand view and reports MODEL_TYPE_BQTEAM. OA notices and VoIP record updates are
 * ignored.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class BQTeamChatModel extends NoSendChatModel {
	public BQTeamChatModel(ChatActivity a, Handler handler) {
		super(a, handler);
	}

	@Override
	public void setTitle(TextView head, View rightView, TextView noticeView) {
		head.setText(R.string.bq_team);
		rightView.setVisibility(View.GONE);
	}

	@Override
	public int getModelType() {
		return MODEL_TYPE_BQTEAM;
	}

	@Override
	public void noticeOAMsg(BaseChat b, OAMessage o, boolean oa) {
	}

	@Override
	public void updateVoipSingleChat(BaseChat bc, SingleChat sc) {
	}
}
