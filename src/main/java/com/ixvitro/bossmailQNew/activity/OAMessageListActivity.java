/*
 * Shows a list of OA messages loaded through OAMessageDB.getLatestOAMsg, using a time cutoff kept
 * per account in SharedPreferences. New messages and read-state changes arrive through listener
 * callbacks registered with OAStateListenerManager. They are posted to a main-looper handler,
 * which changes the shared list and refreshes the adapter. Clearing empties the list in memory and
 * moves the cutoff to the first item's time. onStop saves the cutoff and zeroes the unread count
 * of the OA conversation.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.IOAReadStateListener;
import com.ixvitro.bossmailQNew.activity.iupdate.IOAReceiveListener;
import com.ixvitro.bossmailQNew.activity.oamsg.OAMessageAdapter;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.OAMessageDB;
import com.ixvitro.bossmailQNew.manage.OAStateListenerManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * oa消息列表界面
 *
 */
public class OAMessageListActivity extends CoreActivity implements IOAReceiveListener, IOAReadStateListener {
	private Button backBtn;//返回按钮
	private TextView titleTv;//标题文本
	private Button clearBtn;//清空记录按钮
	private ViewGroup titleLayout;//标题布局
	private ImageView noItemIv;//没有数据时,显示的图片信息
	private TextView noItemTv;//没有数据时,显示的文本信息
	private Button sendBroadcastBtn;//发送广播按钮
	private ListView listView;
	/**
	 * Shared by the adapter, the handler, the item click listener and the clear dialog; every
	 * change to it happens on the main thread and is followed by notifyDataSetChanged.
	 */
	private List<OAMessage> dataList;
	private OAMessageAdapter adapter;
	private ZzyDialog delDialog;//清空确认dialog
	private SharedPreferences sp;

	/**
	 * Set in doOnCreate; handler messages posted during doOnCreate run only after it returns on
	 * the main thread, so the comparator exists by then.
	 */
	private OAMsgComparetor comparetor;
	private MyHandler handler;
	public static final int NEW_MSG = 0;
	public static final int SET_MSG_READ = 1;

	/**
	 * Cutoff passed to getLatestOAMsg; 0 when no value is stored, changed by the clear dialog and
	 * written back in onStop.
	 */
	private long lastTime;
	/**
	 * 消息排序比较器
	 *
	 */
	public static class OAMsgComparetor implements Comparator<OAMessage>{
		/**
		 * 按照消息记录时间从晚到早排序
		 */
		@Override
		public int compare(OAMessage arg0, OAMessage arg1) {
			// Later times come first: logTime 200 against 100 returns -1, so the 200 message sorts
			// ahead.
			if(arg0.logTime>arg1.logTime)
				return -1;
			if(arg0.logTime<arg1.logTime)
				return 1;
			return 0;
		}

	}

	/**
	 * Bound to the main looper so callbacks from any thread touch views and the list only on the
	 * UI thread.
	 */
	public class MyHandler extends Handler{
		public MyHandler() {
			super(getMainLooper());
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case NEW_MSG:{
					OAMessage oaMsg = (OAMessage)msg.obj;
					dataList.add(oaMsg);
					// Re-sorting after appending moves the new message into its time position
					// instead of leaving it last.
					Collections.sort(dataList, comparetor);
					adapter.notifyDataSetChanged();
					if(dataList.size()<1){
						clearBtn.setEnabled(false);
					}else {
						clearBtn.setEnabled(true);
					}
				}
				break;
				case SET_MSG_READ:{
					System.out.println("oamessagelist readStateChange");
					OAMessage oaMsg = (OAMessage)msg.obj;
					synchronized (dataList) {
						for(OAMessage temp:dataList){
							// Matches on rev_sid and marks only the first matching entry read.
							if(temp.rev_sid==oaMsg.rev_sid){
								temp.state = true;
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}


	public class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.contactTabTitleRightIb:{
				showConfirmDialog();
			}
				break;
			}
		}
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.oa_msg_list_act);
		// initViews must run first because initContent and initListener use its views; initContent
		// creates the handler that the listener callbacks below rely on.
		initViews();
		initContent();
		initListener();
		OAStateListenerManager.addListener(this);
		OAStateListenerManager.addReadStateListener(this);
		comparetor = new OAMsgComparetor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the manager stops calling back into a destroyed activity.
		OAStateListenerManager.removeListener(this);
		OAStateListenerManager.removeReadStateListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the cutoff under the same per-account key initContent reads, so messages cleared
		// here are not loaded again next time.
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(GlobalConstant.SP_LAST_TIME_OA
				+ "_" + GlobalData.currentAccount.singleName, lastTime);
		editor.commit();

		// 清零oa会话(本地类型17)的未读数并通知界面
		BaseChat baseChat = BaseChatCache.getBasechatByLocalType((short) 17);
		baseChat.unReadNum = 0;
		// The database, the cache and the notification are all updated so the zeroed count is seen
		// both on disk and by any open screens.
		new BaseChatDB().updateUnreadnum(baseChat.id, 0);
		BaseChatCache.addToCacheBaseChat(baseChat);
		BaseChatCache.notifyOAMsg(baseChat, null, true);

		if (BaseChatCache.iMainNotice != null) {
			BaseChatCache.iMainNotice.update(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on return so an item marked read on click is drawn as read.
		adapter.notifyDataSetChanged();
	}

	private void initListener(){
		ClickListener clickListener = new ClickListener();
		backBtn.setOnClickListener(clickListener);
		clearBtn.setOnClickListener(clickListener);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(OAMessageListActivity.this,OAMessageDetailActivity.class);
				// Marks the item read in memory before its object is serialized into the Intent
				// for the detail screen.
				dataList.get(position).state = true;
				intent.putExtra("message", (Serializable)dataList.get(position));
				startActivity(intent);
			}
		});
	}

	private void initContent() {
		handler = new MyHandler();
		noItemTv.setText(GlobalData.appContext.getString(R.string.no_oa_msg));
		// Mode 0 is Context.MODE_PRIVATE.
		sp = getSharedPreferences(GlobalConstant.SP_LAST_TIME, 0);
		lastTime = sp.getLong(GlobalConstant.SP_LAST_TIME_OA
				+ "_" +  GlobalData.currentAccount.singleName, 0);
		System.out.println("查看 oa消息列表 time limit=" + lastTime);
		dataList = new OAMessageDB().getLatestOAMsg(lastTime);
		// With no stored messages the clear button starts disabled.
		if(dataList.size()<=0){
			clearBtn.setEnabled(false);
		}
		adapter = new OAMessageAdapter(dataList,this);
		listView.setAdapter(adapter);
		initSkin();
	}

	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());


	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		sendBroadcastBtn = (Button) findViewById(R.id.sendBroadcastBtn);
		// The broadcast button and the title bar's right button are hidden on this screen.
		sendBroadcastBtn.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleTv.setText(GlobalData.appContext.getString(R.string.oa_msg));
		Button titleRightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleRightBtn.setVisibility(View.GONE);
		clearBtn = (Button) findViewById(R.id.contactTabTitleRightIb);
		titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
		listView = (ListView) findViewById(R.id.converMsglistLv);
		View noItemLayout = findViewById(R.id.converNoItemLayout);
		// The list shows noItemLayout whenever the adapter has no items.
		listView.setEmptyView(noItemLayout);
		noItemIv = (ImageView) noItemLayout.findViewById(R.id.converNoItemIv);
		noItemTv = (TextView) noItemLayout.findViewById(R.id.converNoItemTv);
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setBackgroundResource(R.drawable.titlebar_del_btn_selector);
		backBtn.setText(R.string.goback);
	}

	public void showConfirmDialog(){
		// The dialog and its cancel action are built once; the confirm action is set again on each
		// call.
		if(delDialog==null){
			delDialog = new ZzyDialog(this);
			delDialog.setContentText(GlobalData.appContext.getString(R.string.clear_oa_msg));
			delDialog.setCancelBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});
		}
		delDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
		delDialog.setConfirmBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				if(dataList.size()>0){
					// The first item's logTime becomes the new cutoff. With items at 300, 200 and
					// 100 in that order, lastTime becomes 300. An empty list keeps the old cutoff.
					lastTime = dataList.get(0).logTime;
				}
				dataList.clear();
				adapter.notifyDataSetChanged();
				clearBtn.setEnabled(false);
			}
		});
		delDialog.show();
	}

	@Override
	public void receiveNewMsg(OAMessage message) {
		// May be called off the main thread; obtainMessage carries the message as obj, and
		// sendToTarget queues it for handleMessage.
		Message msg = handler.obtainMessage(NEW_MSG,message);
		msg.sendToTarget();

	}

	@Override
	public void readStateChange(OAMessage message,boolean updataDB) {
		// Read changes are queued the same way; the updataDB flag is not passed on to the handler.
		Message msg = handler.obtainMessage(SET_MSG_READ,message);
		msg.sendToTarget();
	}

}
