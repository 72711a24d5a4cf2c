/*
 * Wraps a full-screen popup menu for the conversation screen with new-chat, broadcast, PC-login
 * and QR-scan entries. The constructor inflates and wires the layout, show displays it, and one
 * shared listener sends each entry to an activity and then dismisses. New chat and broadcast both
 * open the member picker after flagging the current account's person, and they differ only in the
 * extras they pass.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AddChatMemberMainActivity;
import com.ixvitro.bossmailQNew.activity.ConversationActivity;
import com.ixvitro.bossmailQNew.activity.ZxingCaptureActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;

public class ConversationMenuPopupWindow {

	private PopupWindow window;

	private View popWinLayout;

	private ConversationActivity activity;

	private View starToChatView,sendBroadcastView,loginPcView,scanQr;

	public ConversationMenuPopupWindow(ConversationActivity activity) {

		this.activity=activity;

		init();

	}



	private void init(){

		popWinLayout =LayoutInflater.from(activity).inflate(R.layout.conversation_right_menu, null);

		// The window fills the screen, so a tap on the root layout outside the entries acts as the
		// dismiss area.
		window=new PopupWindow(popWinLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		popWinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}

		});

		starToChatView=popWinLayout.findViewById(R.id.chat_new_chat);
		sendBroadcastView=popWinLayout.findViewById(R.id.send_broadcast);
		loginPcView= popWinLayout.findViewById(R.id.login_pc);
		scanQr = popWinLayout.findViewById(R.id.scan_qrcode);

		window.setOutsideTouchable(true);

		window.setBackgroundDrawable(new BitmapDrawable());

		window.setFocusable(true);

		// itemClickListener is set by a field initializer. That runs before the constructor body
		// calls init, so the listener is already non-null here.
		starToChatView.setOnClickListener(itemClickListener);

		sendBroadcastView.setOnClickListener(itemClickListener);

		loginPcView.setOnClickListener(itemClickListener);
		
		scanQr.setOnClickListener(itemClickListener);
	}



	public void show(View view){
		// The anchor view only supplies the window token. The popup is placed at bottom centre
		// with no offset.
		window.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private OnClickListener itemClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.chat_new_chat:

				Intent tochat=new Intent(activity,AddChatMemberMainActivity.class);

				// GlobalData.currentAccount must be set at this point. Its person is marked
				// checked and not enabled before the picker opens.
				GlobalData.currentAccount.person.setCheck(true);

				GlobalData.currentAccount.person.setEnable(false);

				tochat.putExtra("from_conver",1);
				
				activity.startActivity(tochat);

				break;

			case R.id.send_broadcast:

				Intent tobroadcast=new Intent(activity,AddChatMemberMainActivity.class);

				GlobalData.currentAccount.person.setCheck(true);

				GlobalData.currentAccount.person.setEnable(false);

				// Broadcast passes from_conver 2 and sets limit_check_count to false. New chat
				// passes 1 and no limit flag.
				tobroadcast.putExtra("limit_check_count",false);

				tobroadcast.putExtra("from_conver",2);
				
				activity.startActivity(tobroadcast);

				break;

			case R.id.login_pc:
			// PC login and QR scan fall through to the same scanner activity.
			case R.id.scan_qrcode:
				Intent zxingintent=new Intent();
				zxingintent.setClass(activity, ZxingCaptureActivity.class);
				activity.startActivity(zxingintent);
				break;

			default:
				break;
			}

			// This runs after every click, including clicks on unknown ids.
			window.dismiss();
		}
	};
	public interface PopWindowDismissListener{
		public void onDismiss();
	}
}
