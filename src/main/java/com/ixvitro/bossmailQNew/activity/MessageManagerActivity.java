/*
 * Serves as a menu of message categories that opens a message-management screen for the chosen
 * category. The layout is loaded first, then views are looked up and the title bar is set up and
 * skinned, then one shared click listener is attached. That listener works out which row was
 * tapped from its view id. Six rows open MsgManagerChatActivity with a different short "type"
 * extra. The OA row opens OAMsgManagerActivity instead, and the back button closes the screen.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class MessageManagerActivity extends CoreActivity {
	private Button leftBtn;//返回button
	private Button rightBtn;
	private View singleChatManager;//单聊消息管理
	private View muliChatManager;//多聊消息管理
	private View groupChatManager;//群组消息管理
	private View broadCastManager;//广播消息管理
	private View afficheManager;//公告消息管理
	private TextView titleName;
	private RelativeLayout titleLayout;
	private View systemChatManager;
	private View oaChatManager;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout has to be set before initView, because every findViewById call reads from it;
		// initListener runs last because it attaches listeners to the fields that initView fills.
		setContentView(R.layout.message_manager_activity);
		initView();		
		initListener();
	};
	
	private void initView(){
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);		
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		// The right title-bar button is hidden with INVISIBLE rather than GONE, so it still takes
		// its space and the title stays centred between the two buttons.
		rightBtn.setVisibility(View.INVISIBLE);
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.message_manager);
		singleChatManager = findViewById(R.id.single_chat_msg_layout);
		muliChatManager = findViewById(R.id.muli_chat_msg_layout);
		groupChatManager = findViewById(R.id.group_chat_msg_layout);
		broadCastManager = findViewById(R.id.broad_cast_msg_layout);
		afficheManager = findViewById(R.id.affiche_msg_layout);
		systemChatManager = findViewById(R.id.system_chat_msg_layout);
		oaChatManager = findViewById(R.id.oa_chat_msg_layout);
		
		// This must run after titleLayout is assigned above, or initSkin would dereference null.
		initSkin();
	}
	private void initSkin() {
		// skinManager comes from CoreActivity; the current skin supplies the drawable resource
		// used for the title bar background.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener(){
		leftBtn.setOnClickListener(viewClickListener);
		singleChatManager.setOnClickListener(viewClickListener);
		muliChatManager.setOnClickListener(viewClickListener);
		groupChatManager.setOnClickListener(viewClickListener);
		broadCastManager.setOnClickListener(viewClickListener);
		afficheManager.setOnClickListener(viewClickListener);
		systemChatManager.setOnClickListener(viewClickListener);
		oaChatManager.setOnClickListener(viewClickListener);
	}
	/**
	 * One listener is shared by the back button and all seven rows, and it dispatches on
	 * v.getId(), so a new row needs both a listener registration in initListener and a case here.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This intent is built on every click, even though only the six chat-type cases use
			// it; the OA case builds its own intent and the back case ignores it.
			Intent intent = new Intent(MessageManagerActivity.this,MsgManagerChatActivity.class);
			// "type" is the message type code read by MsgManagerChatActivity
			switch (v.getId()) {
			case R.id.single_chat_msg_layout:
				// The value is cast to short so the extra is stored as a short; a receiver reading
				// it as an int would not find it.
				intent.putExtra("type", (short) 1);
				startActivity(intent);
				break;
			case R.id.muli_chat_msg_layout:
				intent.putExtra("type", (short) 2);
				startActivity(intent);
				break;
			case R.id.group_chat_msg_layout:
				intent.putExtra("type", (short) 5);
				startActivity(intent);
				break;
			case R.id.broad_cast_msg_layout:
				intent.putExtra("type", (short) 3);
				startActivity(intent);
				break;
			case R.id.affiche_msg_layout:
				intent.putExtra("type", (short) 18);
				startActivity(intent);
				break;
			case R.id.system_chat_msg_layout:
				intent.putExtra("type", (short) 4);
				startActivity(intent);
				break;
			case R.id.oa_chat_msg_layout:
				// The OA row goes to a separate activity and passes no type extra.
				Intent oaIntent = new Intent(MessageManagerActivity.this,OAMsgManagerActivity.class);
				startActivity(oaIntent);
				break;
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			default:
				break;
			}
		}
	};

}
