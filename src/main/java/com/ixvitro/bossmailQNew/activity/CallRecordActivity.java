/*
 * Shows recent call records grouped by person in a list that reloads from the database on every
 * resume and grows live when the voip single-chat cache reports a chat carrying a call record.
 * Those reports may arrive on any thread, so they are posted to ViewHandler on the main looper
 * before the adapter is touched. initContent must run before onResume, because it creates the
 * adapter, the handler and localConversation that later calls use. Leaving the screen sends a
 * read-state request and clears the unread count. The clear button deletes every sub-conversation,
 * and tapping a row opens PerCallRecordActivity.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.callrecord.CallLog;
import com.ixvitro.bossmailQNew.activity.callrecord.CallRecordAdapter;
import com.ixvitro.bossmailQNew.activity.callrecord.CallRecordItem;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationFactory;
import com.ixvitro.bossmailQNew.activity.iupdate.INoticeVoipSingleChat;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.VoipSingleChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.model.conversation.SingleCallConversation;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 通话记录列表
 * 
 * 
 * */
public class CallRecordActivity extends CoreActivity implements AdapterView.OnItemClickListener, INoticeVoipSingleChat {

	/**
	 * Count passed to getRecentCallRecordGroupByPerson both on create and on every resume.
	 */
	private static final int LIST_ITEM_COUNT = 100;
	/**
	 * The what value that updateVoipSingleChat sets and ViewHandler checks; other messages are
	 * ignored.
	 */
	private static final int MESSAGE_NEW_CALLRECORD = 1; 
	
	private Button backBtn;
	private Button clearBtn;
	private ListView listView;
	private TextView titleTv;
	private ViewGroup titleLayout;
	
	private ViewHandler handler;
	
	private CallRecordAdapter adapter;
	
	private ZzyDialog delDialog;
	private ZzySingleDialog tipDialog;
	
	/**
	 * Conversation built from the cache entry of local type 15; its id drives the unread check and
	 * it owns delete-all.
	 */
	private SingleCallConversation localConversation;
	
	/**
	 * Order matters: views must exist before listeners are attached and before initContent binds
	 * the adapter to the ListView.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.call_record_act);
		initViews();
		initListeners();
		initContent();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initViews(){
		backBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		Button titleRightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleRightBtn.setVisibility(View.GONE);
		clearBtn = (Button)findViewById(R.id.contactTabTitleRightIb);
		titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setBackgroundResource(R.drawable.titlebar_del_btn_selector);
		backBtn.setText(R.string.goback);
		titleTv.setText(R.string.call_record);
		listView = (ListView)findViewById(R.id.callRecordLv);
	    View noRecordItem = findViewById(R.id.crNoItemLayout);
		listView.setEmptyView(noRecordItem);
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}
	
	public class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.contactTabTitleRightIb:
				showConfirmDialog();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause, so unread state is cleared each time the screen leaves the
		// foreground, not only on exit.
		clearUnreadNum();
		ZzyUtil.printMessage("onPause...");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows the first create, so the list is queried twice on first display;
		// updateRecord needs the adapter from initContent.
		updateRecord();
	}

	/**
	 * Rebuilds the whole adapter list from the database and disables the clear button when it ends
	 * up empty.
	 */
	private void updateRecord() {
		CallRecordDB callRecordDB = new CallRecordDB();
		
		List<CallLog> calllogList = callRecordDB.getRecentCallRecordGroupByPerson(LIST_ITEM_COUNT);
		List<CallRecordItem> itemList = new ArrayList<CallRecordItem>();
		for (CallLog callRecord : calllogList) {
			itemList.add(new CallRecordItem(callRecord));
		}
		adapter.setDataList(itemList);
		initSkin();
		if (adapter.getDataList().size()<1) {
			clearBtn.setEnabled(false);
		}else {
			clearBtn.setEnabled(true);
		}
	}

	private void initListeners(){
		ClickListener l = new ClickListener();
		backBtn.setOnClickListener(l);
		clearBtn.setOnClickListener(l);
		listView.setOnItemClickListener(this);
	}
	
	private void initContent(){
		// The cast assumes the factory returns a SingleCallConversation for this chat; any other
		// type throws ClassCastException here.
		localConversation = (SingleCallConversation) ConversationFactory.createConversationByBasechat(BaseChatCache.getBasechatByLocalType((short) 15));
		// The handler is created before registering below, so an early updateVoipSingleChat
		// callback never finds a null handler.
		handler = new ViewHandler();
		CallRecordDB callRecordDB = new CallRecordDB();
		List<CallLog> calllogList = callRecordDB.getRecentCallRecordGroupByPerson(LIST_ITEM_COUNT);
		// Paired with removeINoticeVoipSingleChat in onDestroy; without it the cache would keep
		// calling a destroyed activity.
		VoipSingleChatCache.getInstance().registerINoticeVoipSingleChat(this);
		List<CallRecordItem> itemList = new ArrayList<CallRecordItem>();
		
		for (CallLog callRecord : calllogList) {
			itemList.add(new CallRecordItem(callRecord));
		}
		
		adapter = new CallRecordAdapter(this, itemList);
		listView.setAdapter(adapter);
		initSkin();
		if (adapter.getDataList().size()<1) {
			clearBtn.setEnabled(false);
		}else {
			clearBtn.setEnabled(true);
		}
	}
	
	/**
	 * 清除未读数
	 */
	private void clearUnreadNum() {
		// The network read-state request goes out only when the cache shows unread calls, and it
		// carries the single largest received sid with state code 12. An IOException is only
		// logged, and the local unread count is cleared in every case.
		if (!BaseChatCache.isUnreadnumZero(localConversation.getId())) {
			try {
				CallRecordDB callRecordDB = new CallRecordDB();
				long sid = callRecordDB.getMaxVoipRevSidById();
				ChatReadStateManager readStateManager = new ChatReadStateManager();
				List<Long> sidList = new ArrayList<Long>();
				sidList.add(sid);
				readStateManager.sendStateSetRequest(12, sidList, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		localConversation.clearUnreadCount();
	}
	
	@Override
	protected void onDestroy() {
		VoipSingleChatCache.getInstance().removeINoticeVoipSingleChat(this);
		super.onDestroy();
	}
	
	/**
	 * Bound to the main looper so adapter and button changes run on the UI thread whatever thread
	 * posts the message.
	 */
	private class ViewHandler extends Handler {
		public ViewHandler(){
			super(CallRecordActivity.this.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MESSAGE_NEW_CALLRECORD) {
				// obj is the SingleChat from updateVoipSingleChat, whose callRecord was checked
				// non-null there.
				SingleChat conversation = (SingleChat) msg.obj;
				CallLog callLog = new CallLog(conversation.callRecord);
				adapter.addCallRecordItem(callLog);
				adapter.notifyDataSetChanged();
				if (adapter.getDataList().size()<1) {
					clearBtn.setEnabled(false);
				}else {
					clearBtn.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * The returned message targets ViewHandler, so sending it lands in handleMessage on the main
	 * thread.
	 */
	public Message getHandleMessage(){
		return handler.obtainMessage();
	}
	
	public void showConfirmDialog(){
		// The dialog is built once and reused on later clicks.
		if (delDialog==null) {
			delDialog = new ZzyDialog(this);
			delDialog.setContentText(R.string.callrecord_confirm_to_clear_all);
			delDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
			delDialog.setConfirmBtnListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					delDialog.dismiss();
					// The records are deleted first and then the adapter is emptied; the button is
					// disabled because the list is now empty.
					localConversation.deleteAllSubConversation();
					adapter.clearAll();
					adapter.notifyDataSetChanged();
					clearBtn.setEnabled(false);
				}
				
			});
		}
		delDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CallRecordItem lastItem = (CallRecordItem) adapter.getItem(position);
		Intent intent = new Intent(this,PerCallRecordActivity.class);
		// The extra key is what PerCallRecordActivity reads; putExtra requires CallRecordItem to
		// be Serializable or Parcelable.
		intent.putExtra("intent_cur_lastcallrecord", lastItem);
		startActivity(intent);
	}

	@Override
	public void updateVoipSingleChat(BaseChat baseChat, SingleChat singleChat) {
		// Chats without a call record are ignored; the rest are posted, not applied directly,
		// since this may run off the UI thread.
		if (singleChat.callRecord!=null) {
			Message msg = handler.obtainMessage();
			msg.obj = singleChat;
			msg.what = MESSAGE_NEW_CALLRECORD;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Reuses the single tip dialog from initViews, whose confirm button only dismisses it;
	 * showAuthTipAudio differs only in its text.
	 */
	public void showAuthTipVideo(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_video));
		tipDialog.show();
	}
	
	public void showAuthTipAudio(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_audio));
		tipDialog.show();
	}
}
