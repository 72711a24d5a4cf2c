/*
 * Builds a small drop-down menu under a title anchor of the conversation screen, with entries for
 * group chat, a chat with the user's own computer, and scanning. The popup is built lazily on the
 * first show call and then reused, so calling dismiss before any show would hit a null popup. Each
 * menu entry sets shared state in GlobalData or builds an intent, starts the matching screen from
 * the conversation activity, and then closes the popup. Key presses inside the popup are passed
 * back to the activity, except the menu key, which opens the activity's options menu.
 */
package com.ixvitro.bossmailQNew.custom.popwin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.ConversationActivity;
import com.ixvitro.bossmailQNew.activity.ZxingCaptureActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;

public class ConversationTitlePopMenu {
	
	private View anchor;

	private PopupWindow popupWindow;

	private ConversationActivity context;

	private LinearLayout chatLayout;

	private LinearLayout myPCLayout;

	private LinearLayout scanLayout;
	
	public ConversationTitlePopMenu(Activity context,View anchor) {
		// The cast means only a ConversationActivity may be passed; any other Activity throws
		// ClassCastException here.
		this.context = (ConversationActivity) context;
		this.anchor = anchor;
	}
	
	private void initPopWindow(){
		View view = LayoutInflater.from(context)
				.inflate(R.layout.popmenu_conversation_title, null);
		popupWindow = new PopupWindow(view, ZzyUtil.dip2px(context, 130),
				ZzyUtil.dip2px(context, 170));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置空的背景，返回后弹窗消失
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		
		chatLayout = (LinearLayout)view.findViewById(R.id.popmenu_chat_ll);
		scanLayout = (LinearLayout)view.findViewById(R.id.popmenu_scan_ll);
		myPCLayout = (LinearLayout)view.findViewById(R.id.popmenu_pc_ll);
		
		chatLayout.setOnClickListener(popmenuOnClickListener);
		scanLayout.setOnClickListener(popmenuOnClickListener);
		myPCLayout.setOnClickListener(popmenuOnClickListener);
		
		// Lets the content view take focus, so its key listener gets key events while the
		// focusable popup is showing.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				System.out.println("弹窗响应按键事件");
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					context.openOptionsMenu();
					dismiss();
					return true;
				}
				// Keys other than menu go to the activity's own key handling, so they act as they
				// would on the screen below.
				return context.onKeyDown(keyCode, event);
			}
		});
	}
	
	
	public void show(){
		if(popupWindow == null){
			initPopWindow();
		}
		// Places the 130dp-wide popup 97dp left of the anchor's left edge and 5 pixels below the
		// anchor.
		int xOffset = -ZzyUtil.dip2px(context, 97);
		popupWindow.showAsDropDown(anchor,xOffset, 5);
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	
	private View.OnClickListener popmenuOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popmenu_chat_ll://群聊
				// Resets the shared member-picker state before opening it: group check on, no
				// chosen heads, a count of zero, and the current user's own entry checked and not
				// editable.
				GlobalData.IS_NEED_GROUP_CHECK = true;
				GlobalData.chooseChatAddHeads = new ArrayList<>();
				GlobalData.chooseChatMemberNum = 0;
				Intent creatGroup = new Intent(context,
						ChooseChatMemberActivity.class);
				GlobalData.currentAccount.person.setCheck(true);
				GlobalData.currentAccount.person.setEnable(false);
				creatGroup.putExtra("from_conver", 1);
				context.startActivity(creatGroup);
				break;
			case R.id.popmenu_pc_ll://我的电脑
				// Looks up the cached chat of type 6 created by the current user; when none
				// exists, a new one with that creator and type is built and passed instead.
				BaseChat personChat = BaseChatCache.getBaseChatByCreateId(GlobalData.currentAccount.person.personId, (short)6);
				if(personChat==null){
					personChat=new BaseChat();
					personChat.createId=GlobalData.currentAccount.person.personId;
					personChat.type=6;
				}
				Intent toCompu = new Intent(context,ChatActivity.class);
				toCompu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toCompu.putExtra("basechat", personChat);
				context.startActivity(toCompu);
				break;
			case R.id.popmenu_scan_ll://扫描加人
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(context, ZxingCaptureActivity.class);
				context.startActivity(openCameraIntent);
				break;
			}
			// Runs after every click, including ids not matched above, so any click closes the
			// menu.
			popupWindow.dismiss();
		}
	};
	
}
