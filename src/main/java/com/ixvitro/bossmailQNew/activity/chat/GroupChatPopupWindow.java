/*
 * Full-screen popup for a group chat screen offering two actions: open the group member list, or
 * view the chat record. The window is built once in the constructor. Each call to show reads the
 * current chat from the activity's model, disables the member entry when the cached group is
 * flagged deleted, and places the popup at the bottom centre. A tap on the root layout dismisses
 * it, and a tap on either entry dismisses it after acting.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ParticipatePersonActivity;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;

public class GroupChatPopupWindow {
	private ChatActivity activity;
	private PopupWindow window;
	private View popWinLayout;
	private View partnerListView;
	private View chatRecordView;
	
	public GroupChatPopupWindow(ChatActivity activity) {
		this.activity = activity;
		this.init();
	}

	private void init() {
		
		this.popWinLayout = LayoutInflater.from(activity).inflate(R.layout.chat_groupchat_popwin, null);
		// Filling the whole parent makes the root layout's click listener work as a
		// tap-anywhere-to-close area.
		this.window = new PopupWindow(popWinLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.popWinLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		
		this.partnerListView = this.popWinLayout.findViewById(R.id.mcPopwinPartnerListLayout);
		this.chatRecordView = this.popWinLayout.findViewById(R.id.mcPopwinChatrecordLayout);
		
		window.setOutsideTouchable(true);
		// PopupWindow only closes on outside touches or the back key when it has a background
		// drawable, so an empty BitmapDrawable is set alongside outside-touchable and focusable.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true); //设置弹出窗口可获得焦点
		OnPopwinClickListener cListener = new OnPopwinClickListener();
		this.partnerListView.setOnClickListener(cListener);
		this.chatRecordView.setOnClickListener(cListener);
	}
	
	public void show(View view) {
		BaseChat bc = activity.getModel().getBaseChat();
		Group group = GroupCache.getInstance().findGroupById(bc.createId);
		// A group missing from the cache leaves the entry enabled; only a cached group flagged
		// deleted disables it.
		if(group != null && group.isDeleted())
			this.partnerListView.setEnabled(false);
		else
			this.partnerListView.setEnabled(true);
        window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private class OnPopwinClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			BaseChat bc = activity.getModel().getBaseChat();
			switch(v.getId()) {
			case R.id.mcPopwinPartnerListLayout:
				Intent pIntent = new Intent(activity, ParticipatePersonActivity.class);

				Group group =  GroupCache.getInstance().findGroupById(bc.createId);
				// With no cached group nothing opens, but the popup still closes below. The title
				// is the member-list string followed by the count, so 12 members gives "(12人)" at
				// the end.
				if(group != null){
					pIntent.putExtra("participate_title",activity.getString(R.string.participate_group_member_list)+"("+group.members.size()+"人)");
					pIntent.putExtra("participate_group_id", group.sId);
					// If the member screen is already in the task, CLEAR_TOP brings it forward and
					// clears what sits above it, instead of stacking a second copy.
					pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(pIntent);
				}
				break;
			case R.id.mcPopwinChatrecordLayout:
				activity.viewChatRecord();
				break;
			}
			// Runs for every click, including ids that match neither case.
			window.dismiss();
		}
		
	}
}
