/*
 * Lists the broadcast or the system-message conversations, depending on the type passed in the
 * intent. Rows are loaded from the database using a per-account time stored in SharedPreferences.
 * The activity listens to chat-manager notices, and every list change is posted to a main-looper
 * Handler that edits itemList, re-sorts it and refreshes the adapter. Clear-all deletes every
 * sub-conversation and stores the first row's update time as lastTime, which onStop writes back to
 * preferences. Tapping a row marks it read on the server and in the cache before opening it.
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
import com.ixvitro.bossmailQNew.activity.convermsg.ConverMessageAdapter;
import com.ixvitro.bossmailQNew.activity.convermsg.ConversationItemComparator;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationFactory;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IChatManagerNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.model.conversation.SingleMultiSubConversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description:广播列表和系统消息Items列表
 */
public class ConverMessageListActivity extends CoreActivity implements AdapterView.OnItemClickListener,IChatManagerNotice,IMsgNotice {
	
	/** Type **/
	public static final String INTENT_TYPE = "type";	//值为BaseChat的type值
	
	/**
	 * Posted by noticeBroadcast and noticeSysChat only when the notified BaseChat's unread count
	 * is already 0; ViewHandler then zeroes the matching row.
	 */
	private static final int SET_ITEM_READ = 1;			//消息点击后设为已读的数据更新通知what	
	
	/** Titlebar **/
	private ViewGroup titleLayout;
	private TextView titleTv;
	private Button backBtn;						//返回上层按钮
	private Button sendBroadcastBtn;			//发广播消息按钮
	private Button clearBtn;					//标题右端删除按钮
	/**
	 * Shown by showAuthTipSendBroadCast; its confirm button only dismisses it.
	 */
	private ZzySingleDialog tipDialog;			//提示对话框
	
	private ListView listView;
	private ImageView noItemIv;					//listview空白图片
	private TextView noItemTv;					//listview空白分割行文字
	
	private ConverMessageAdapter adapter;
	
	/**
	 * Read from the intent, defaulting to 11; 11 selects the broadcast list and any other value
	 * selects the system list.
	 */
	private short localType;					//本地BaseChat类型
	private ZzyDialog delDialog;				//删除所有选项对话框
	
	/** Data **/
	private List<ConversationItem> itemList;
	/**
	 * Built from the cached BaseChat for localType; used here only by clear-all to delete every
	 * sub-conversation.
	 */
	private SingleMultiSubConversation localConversation;
	
	/**
	 * Set to 3 for broadcasts or 4 for system messages; it filters incoming notices and picks the
	 * preference key and dialog text.
	 */
	private short serverType;					//服务器类型
	private SharedPreferences sp;
	/**
	 * Loaded from preferences in initContent, replaced by clear-all, and written back in onStop.
	 */
	private long lastTime;
	/**
	 * Shared by all instances; the list is re-sorted with it after each read update or added row.
	 */
	private static final ConversationItemComparator comparator = new ConversationItemComparator();	
	
	/** Message Handle **/
	private ViewHandler handler;
	
	/**
	 * The order matters: initContent sets texts and visibility on views that initViews looks up,
	 * and it registers listeners only after the handler exists.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.conver_msg_list_act);		

		initViews();	
		initListeners();
		initContent();
	}
	
	/**
	 * Called at the end of initContent, after initViews has found titleLayout.
	 */
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		sendBroadcastBtn = (Button) findViewById(R.id.sendBroadcastBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		// The common right button is hidden; clearBtn acts as the title bar's right-hand action
		// instead.
		Button rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		rightBtn.setVisibility(View.GONE);
		clearBtn = (Button) findViewById(R.id.contactTabTitleRightIb);
		titleLayout=(ViewGroup) findViewById(R.id.titleLayout);
		
		listView = (ListView) findViewById(R.id.converMsglistLv);
		/** 设置空白Item { **/	
		View noItemLayout = findViewById(R.id.converNoItemLayout);
		// When the adapter has no rows, the ListView shows this layout, so clearing itemList
		// switches to the image and text chosen in initContent.
		listView.setEmptyView(noItemLayout);
		noItemIv = (ImageView) noItemLayout.findViewById(R.id.converNoItemIv);
		noItemTv = (TextView) noItemLayout.findViewById(R.id.converNoItemTv);
		/** }**/
		
		
		clearBtn.setVisibility(View.VISIBLE);
		clearBtn.setBackgroundResource(R.drawable.titlebar_del_btn_selector);
		backBtn.setText(R.string.goback);	
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setConfirmListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				 tipDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The key is the type-specific prefix, then "_", then the current account's singleName, so
		// each account keeps its own time; commit writes synchronously.
		SharedPreferences.Editor editor = sp.edit();
		if (serverType == 3) {
			editor.putLong(GlobalConstant.SP_LAST_TIME_BROADCAST + "_" + GlobalData.currentAccount.singleName, lastTime);
		} else if(serverType == 4){
			editor.putLong(GlobalConstant.SP_LAST_TIME_SYSTEM + "_" + GlobalData.currentAccount.singleName, lastTime);
		}
		editor.commit();
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen sets the parent BaseChat's unread count to 0, both on the cached
		// object and in the database.
		BaseChatDB basechatDb = new BaseChatDB();
		BaseChat baseChat = BaseChatCache.getBasechatByLocalType(localType);
		baseChat.unReadNum = 0;
		basechatDb.updateUnreadnum(baseChat.id, 0);  		//同步本地回话消息读的状态
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Rows whose unReadNum was zeroed in onItemClick redraw when the user returns from the
		// opened conversation.
		adapter.notifyDataSetChanged();			
	}

	private void initListeners() {
		ClickListener clickListener = new ClickListener();
		backBtn.setOnClickListener(clickListener);		
		clearBtn.setOnClickListener(clickListener);		
		sendBroadcastBtn.setOnClickListener(clickListener);
		listView.setOnItemClickListener(this);
	}
	
	private void initContent() {
		handler = new ViewHandler();
		localType = getIntent().getShortExtra(INTENT_TYPE, (short) 11);
		sp = getSharedPreferences(GlobalConstant.SP_LAST_TIME, MODE_PRIVATE);
		itemList = new ArrayList<ConversationItem>();
		List<AbsConversation> baseChats = new ArrayList<AbsConversation>();
		// For example, localType 11 gives serverType 3, the broadcast title and the broadcast key;
		// localType 4 gives serverType 4 and the system texts.
		if(localType == 11){						//true 为广播消息,false为系统消息
			serverType = 3;
			titleTv.setText(R.string.broadcastmessage);
			lastTime = sp.getLong(GlobalConstant.SP_LAST_TIME_BROADCAST + "_" + GlobalData.currentAccount.singleName, 0);
			// The stored lastTime is passed to the query along with the server type.
			baseChats = new BaseChatDB().findLastestBaseChatByType((short) 3, lastTime);
			
			noItemTv.setText(R.string.no_broad_chat);
			noItemIv.setBackgroundResource(R.drawable.no_broadcast_icon);
			// The send button appears only when the account has broadcast-sending authority.
			sendBroadcastBtn.setVisibility(AuthorityManager.getAuthSendBoadCast()?View.VISIBLE:View.GONE);
		}else{
			serverType = 4;
			titleTv.setText(R.string.systemMsg);
			lastTime = sp.getLong(GlobalConstant.SP_LAST_TIME_SYSTEM + "_" + GlobalData.currentAccount.singleName, 0);
			baseChats = new BaseChatDB().findLastestBaseChatByType((short) 4, lastTime);
			
			noItemTv.setText(R.string.no_system_chat);
			noItemIv.setBackgroundResource(R.drawable.no_system_icon);
			sendBroadcastBtn.setVisibility(View.GONE);
		}
		
		// The factory must return a SingleMultiSubConversation for this BaseChat, or the cast
		// throws ClassCastException.
		localConversation=(SingleMultiSubConversation)ConversationFactory.createConversationByBasechat(BaseChatCache.getBasechatByLocalType(localType));
		for (AbsConversation conversation : baseChats) {
			ConversationItem item=ConversationFactory.createConversationItem(conversation);
			itemList.add(item);
		}		
		// Callbacks never edit itemList directly: they post messages to the main-looper handler,
		// so the list and adapter change only on the UI thread. The listener is removed in
		// onDestroy.
		ChatManagerCache.getInstance().registerINotice(this);
		adapter = new ConverMessageAdapter(itemList, this);
		listView.setAdapter(adapter);
		if(itemList.size()<1){
			clearBtn.setEnabled(false);
		}else{
			clearBtn.setEnabled(true);
		}
		initSkin();
	}

	@Override
	protected void onDestroy() {
		ChatManagerCache.getInstance().removeINotice(this);
		super.onDestroy();
	}
	
	/**
	 * Messages obtained here target ViewHandler, so sendToTarget delivers them to handleMessage.
	 */
	public Message getHandleMessage() {
		return handler.obtainMessage();
	}
	
	private class ViewHandler extends Handler {
		public ViewHandler() {
			// Binding to the main looper makes handleMessage run on the UI thread, whichever
			// thread sent the message.
			super(ConverMessageListActivity.this.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_ITEM_READ:	
				// Rows are matched by BaseChat id, and only the first match is updated.
				for (ConversationItem item : itemList) {
					if(item.getBasechat().id == ((BaseChat)msg.obj).id){
						item.getBasechat().unReadNum = 0;
						break;
					}
				}
				Collections.sort(itemList, comparator);
				adapter.notifyDataSetChanged();
				if(itemList.size()<1){
					clearBtn.setEnabled(false);
				}else{
					clearBtn.setEnabled(true);
				}
				break;
			case GlobalConstant.CONVER_MESSAGE_NEW_MSG:
				// 新增的会话
				ConversationItem broadConversationItem=ConversationFactory.createConversationItem((AbsConversation) msg.obj);
				itemList.add(broadConversationItem);
				Collections.sort(itemList, comparator);
				adapter.notifyDataSetChanged();
				if(itemList.size()<1){
					clearBtn.setEnabled(false);
				}else{
					clearBtn.setEnabled(true);
				}
				break;
			// A conversation removed elsewhere: its row goes.
			case 1602:
				// An index loop is used so the matching row can be removed, followed by an
				// immediate break.
				for (int i = 0; i < itemList.size(); i++) {
					if (itemList.get(i).getBasechat().id == ((BaseChat) msg.obj).id) {
						itemList.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				clearBtn.setEnabled(itemList.size() > 0);
				break;
			default:
				break;
			
			}
		}
	}
	
	/**
	 * 显示全部删除提示对话框
	 */
	public void showConfirmDialog(){
		// Created once and reused; the content text and the confirm listener are set again on each
		// call.
		if(delDialog==null){
			delDialog = new ZzyDialog(this);
			delDialog.setCancelBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});
		}
		if(serverType == 3){
			delDialog.setContentText(R.string.broadcast_confirm_to_clear_all);
		}else{
			delDialog.setContentText(R.string.system_confirm_to_clear_all);
		}
		
		delDialog.setConfirmBtnText(R.string.loginout_dialog_confirm);
		delDialog.setConfirmBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				// The first row's lastUpdateTime becomes lastTime; with an empty list the old
				// value stays. onStop later persists it.
				if(itemList.size() > 0)
					lastTime = itemList.get(0).getBasechat().lastUpdateTime;
				localConversation.deleteAllSubConversation();
				itemList.clear();
				adapter.notifyDataSetChanged();
				clearBtn.setEnabled(false);
			}
		});
		delDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//列表Item事件
		ConversationItem item=(ConversationItem)adapter.getItem(position);
		// The intent is built before the unread reset, so it sees the row's state at the moment of
		// the tap.
		Intent intent = item.getItemIntent(this);
		// Only unread rows send a read-state request, carrying the server id looked up from the
		// BaseChat id. An IOException is printed, and the local reset below still happens.
		if ( item.getBasechat().unReadNum != 0 ){
			List<Long> sids = new ArrayList<Long>();
			if(item.getBasechat().type == 3){
				try {
					ChatReadStateManager crsManager = new ChatReadStateManager();
					sids.add(BaseChatCache.getBroadSidById(item.getBasechat().id));
					crsManager.sendStateSetRequest(ChatReadStateManager.TYPE_BROAD_CHAT, sids, null);	
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(item.getBasechat().type == 4){
				try {
					ChatReadStateManager crsManager1 = new ChatReadStateManager();
					sids.add(BaseChatCache.getSystemSidById(item.getBasechat().id));
					crsManager1.sendStateSetRequest(ChatReadStateManager.TYPE_SYSTEM_CHAT, sids, null);	
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Both the cache entry and the row object are zeroed, so onResume's refresh draws the
			// row as read.
			BaseChatCache.reSetUnreadnum(item.getBasechat().id);
			item.getBasechat().unReadNum = 0;
		}
		startActivity(intent);
	}
	
	
	public class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.contactTabTitleRightIb:
				showConfirmDialog();
				break;
			case R.id.sendBroadcastBtn:
				// Authority is checked again at click time; without it only the tip dialog
				// appears.
				if(!AuthorityManager.getAuthSendBoadCast()){
					showAuthTipSendBroadCast();
				}else{
					// Global member-selection state is reset, and the current user is pre-checked
					// and locked, before ChooseChatMemberActivity opens with these extras.
					GlobalData.IS_NEED_GROUP_CHECK = true;
					GlobalData.chooseChatAddHeads = new ArrayList<>();
					GlobalData.chooseChatMemberNum = 0;
					Intent intent = new Intent(ConverMessageListActivity.this, ChooseChatMemberActivity.class);
					GlobalData.currentAccount.person.setCheck(true);
					GlobalData.currentAccount.person.setEnable(false);
					intent.putExtra("limit_check_count", false);
					intent.putExtra("from_conver", 2);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	public void showAuthTipSendBroadCast(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_send_broadcast));
		tipDialog.show();
	}

	@Override
	public void noticeBroadcast(BaseChat BaseChat, BroadCast Broadcast,
			boolean ifLastIndex, boolean ifUpdateTab) {
		// Acts only on the broadcast screen, and only once the chat's unread count is 0.
		if (serverType == 3) {
			if (BaseChat.unReadNum == 0) {
				Message update=getHandleMessage();
				update.what=SET_ITEM_READ;
				update.obj=BaseChat;
				update.sendToTarget();
			}
		}
		
	}

	@Override
	public void noticeSysChat(BaseChat BaseChat, SystemChat sysChat,
			boolean ifLastIndex) {
		// The system-message counterpart of noticeBroadcast, limited to serverType 4.
		if (serverType == 4) {
			if (BaseChat.unReadNum == 0) {
				Message update=getHandleMessage();
				update.what=SET_ITEM_READ;
				update.obj=BaseChat;
				update.sendToTarget();
			}
		}
		
	}
	
	@Override
	public void updateChatItem(BaseChat baseChat) {
		// Only chats of this screen's type are wrapped in a conversation and posted; ViewHandler
		// builds the row from it.
		if (baseChat.type == serverType) {
			Message update = getHandleMessage();
			update.what = GlobalConstant.CONVER_MESSAGE_NEW_MSG;
			update.obj=ConversationFactory.createConversationByBasechat(baseChat);
			update.sendToTarget();
		}
		
	}
	
	@Override
	public void removeChatItem(BaseChat baseChat) {
		if (baseChat.type == serverType) {
			Message update = getHandleMessage();
			// The BaseChat itself is posted, since the handler matches rows by its id.
			update.what = 1602;
			update.obj = baseChat;
			update.sendToTarget();
		}
	}

	/**
	 * This and the remaining callbacks are empty, so this screen ignores those notice kinds.
	 */
	@Override
	public void noticeSingleChat(BaseChat chat, List<SingleChat> msgs,
			boolean ifLastIndex, boolean isFromP2pSkeda) {
	}

	@Override
	public void noticeMsgSendState(BaseChat chat, SingleChat message,
			boolean if_update_view) {
	}

	@Override
	public void noticeAffiche(BaseChat chat, Affiche affiche,
			boolean ifLastIndex, boolean isAfficheUpdate) {
	}

	@Override
	public void noticeOAMsg(BaseChat chat, OAMessage oaMessage,
			boolean isFromP2pSkeda) {
	}

	@Override
	public void noticeSelfQuitBaseChat(BaseChat chat,
			boolean isLoginAndBroadcast) {
	}

	@Override
	public void noticeVoipChatUpdate(BaseChat chat, SingleChat msg) {
	}

	@Override
	public void noticeCheckChat(BaseChat chat) {
	}
	
}
