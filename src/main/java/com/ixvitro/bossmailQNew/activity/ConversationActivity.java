/*
 * Shows the conversation list and keeps it in step with login, message receipt, announcement sync
 * and network state. doOnCreate builds the views and then a ConversationModel bound to a
 * main-looper handler; the model and pcStateChanged post messages to that handler, which adds rows
 * to the ConversationAdapter and refreshes it. The model is registered with the chat and person
 * caches and the network receiver only between onResume and onPause, while the registrations made
 * in initComponents last until onDestroy. Callbacks that may arrive off the UI thread reach the
 * views through runOnUiThread or the handler. The top tip bar and title spinner are rebuilt from
 * global state by refleshTipView, processTipChange and setTitleLeftView.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheSyncNotify;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationAdapter;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationItem;
import com.ixvitro.bossmailQNew.activity.conversation.ConversationModel;
import com.ixvitro.bossmailQNew.activity.iupdate.INewMailNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IPCLogin;
import com.ixvitro.bossmailQNew.activity.iupdate.IReceivingMsgStateChanged;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.callback.INetChangeCallBack;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.custom.popwin.ConversationTitlePopMenu;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CheckMsgCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.cache.VoipSingleChatCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.helper.NewMsgNoticer;
import com.ixvitro.bossmailQNew.manage.PCLoginManager;
import com.ixvitro.bossmailQNew.manage.bqteam.BQTeamManager;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.service.ConnectionChangeReceiver;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideListView;

import java.util.List;

import org.apache.log4j.Logger;

public class ConversationActivity extends CoreActivity implements
		INetChangeCallBack, IPCLogin, IReceivingMsgStateChanged, INewMailNotice, AfficheSyncNotify.IAfficheSyncNotify {
	private final static Logger logger = Logger.getLogger("");
	private ConversationAdapter adapter;
	private ZzyDialog dialog;
	private Handler handler;
	/**
	 * Set in doOnCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance never clears a newer one.
	 */
	public static ConversationActivity instance = null;
	private Button menuBtn;
	private Animation titleLeftPdAnim;
	protected RelativeLayout titleLayout;
	public SlideListView converLv;
	private LinearLayout conversationNoItemLayout;
	private ViewGroup netNoticeLayout;		//顶部显示网络提示layout
	private ViewGroup tipNotNotifyLayout;		//顶部提示关闭通知布局
	private ImageView tipIv;		//顶部显示网络提示布局icon
	private ImageView tipMsgNotifyIv;		//顶部提示关闭通知布局中的图标
	private TextView titleLeftTv;		//我的邮icon旁边的文字信息
	private RelativeLayout conversationListNotificeRly;
	private TextView tipContentTv;
	private ConversationTitlePopMenu popMenu;
	private ImageView titlePd;		//PC登录、收邮件、同步列表图标
	private ZzySingleDialog tipDialog;
	
	private ConversationModel model;
	
	/**
	 * 0 means no tip. Only processTipChange writes it, and it compares the old and new values to
	 * decide whether the bar must be shown or hidden.
	 */
	private int tipType = 0;		//界面顶部提示类型，有：3:使用PC端bossmailq；4：服务器连接不上；5：网络未连接上
	private final static int TIP_USING_PCLOGIN = 3;
	private final static int	 TIP_SERVER_NOT_CONNECT = 4;
	private final static int TIP_NET_NOT_CONNECT= 5;
	/**
	 * -1 means no jump has been made yet; moveToNextUnreadItem starts its search from here when
	 * the list is scrolled to the bottom.
	 */
	private int lastUnreadPos = -1;		//上一次读到未读聊天项的位置
	/**
	 * Written by OnConverLvScrollListener and read by moveToNextUnreadItem; it starts true.
	 */
	private boolean isInButtom = true;
	
	private final static int HIDE_DEL_BTN = 10;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		instance = this;
		setContentView(R.layout.conversation);
		initViews();
		initComponents();
		Account.setHasLogined(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		
		System.out.println("conversationact onResume");
		super.onResume();
		// These registrations are undone in onPause, so the model gets cache notices only while
		// this screen is in front.
		BaseChatCache.registerMsgNotice(model);
		PersonCache.registerIPersonChange(model);
		PersonCache.registerIPersonOffline(model);
		converLv.registOnSlideListener();
		BaseChatCache.iNewMailNotice = this;
		// A running receive or announcement refresh reloads the list itself when it ends
		// (endReceivingMsg, notifyAfficheSyncOver), so the list is reloaded here only when neither
		// is running. It is also reloaded whenever the adapter has never loaded data, for example
		// on the first resume while mail is still being received.
		if ((!GlobalData.currentAccount.isReceivingMsg && !GlobalData.IS_FRESH_AFFICHE_DATA) || !adapter.isHasLoadData()) {
			model.reloadData();
			adapter.setItemList(model.getDataList());
			refreshAdapter(true);
			if(BaseChatCache.iMainNotice != null)
				BaseChatCache.iMainNotice.update(true);
		}
		initSkin();
		NewMsgNoticer.getInstance().clear();		//清除通知栏的聊天信息通知
		ConnectionChangeReceiver.setNetChangeCallBack(this);
		// The network callback is null while paused, so changes made in that time are picked up
		// only by this recomputation.
		refleshTipView();
		//进入到邮件会话框ui后，网络是可用的，且当前连接已断开，则重新登录qserver
		boolean isNetAvail = ZzyUtil.isSystemNetAvailable(this);
		// A relogin through the QServer send queue is requested only when the network is up and
		// the saved login state is not 0.
		if(GlobalData.IS_ACCOUNT_ONLINE == 2 && isNetAvail){
			if(SystemSetting.getInstance().getLoginState() != 0)	//没有选择不自动登录
				BQQueueManager.getInstance().getSendMessageList("QServer").login(null);
		}
	}
	
	/**显示或隐藏title栏中的文字描述信息*/
	private void setTitleLeftView(){
		// A network or server tip takes precedence, hiding the spinner whatever the login or
		// receive flags say. Otherwise logging in wins over receiving, and with neither flag set
		// the spinner is hidden and its animation cleared.
		if(tipType == TIP_SERVER_NOT_CONNECT || tipType == TIP_NET_NOT_CONNECT){
			titlePd.setVisibility(View.GONE);
			titleLeftTv.setVisibility(View.GONE);
			titlePd.clearAnimation();
		}else{
			if(GlobalData.currentAccount.isLogining){
				titlePd.setVisibility(View.VISIBLE);
				titleLeftTv.setVisibility(View.VISIBLE);
				titleLeftTv.setText(R.string.connecting);
				titlePd.setAnimation(titleLeftPdAnim);
			}else if(GlobalData.currentAccount.isReceivingMsg || GlobalData.IS_FRESH_AFFICHE_DATA){
				titlePd.setVisibility(View.VISIBLE);
				titleLeftTv.setVisibility(View.VISIBLE);
				titleLeftTv.setText(R.string.receiving);
				titlePd.setAnimation(titleLeftPdAnim);
			}else{
				titlePd.setVisibility(View.GONE);
				titleLeftTv.setVisibility(View.GONE);
				titlePd.clearAnimation();
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Collapses any rows left slid open before the screen is left.
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
		//还原网络变化回调监听接口为null
		ConnectionChangeReceiver.setNetChangeCallBack(null);
		// Mirrors the registrations in onResume, in the same order.
		BaseChatCache.removeMsgNotice(model);
		PersonCache.removeIPersonChange(model);
		PersonCache.removeIPersonOffline(model);
		converLv.removeOnSlideListener();
		BaseChatCache.iNewMailNotice = null;
	}

	private void initViews() {
		menuBtn = (Button) findViewById(R.id.conversation_menu);
		converLv = (SlideListView) findViewById(R.id.conversation_list);
		conversationNoItemLayout = (LinearLayout) findViewById(R.id.conversationNoItemLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		netNoticeLayout = (ViewGroup)findViewById(R.id.conversation_list_notifice);
		tipNotNotifyLayout = (ViewGroup)findViewById(R.id.converTipNotNotifyLayout);
		tipIv = (ImageView)findViewById(R.id.converTipIv);
		conversationListNotificeRly = (RelativeLayout)findViewById(R.id.conversation_list_notifice_net);
		tipContentTv = (TextView)findViewById(R.id.converTipContentTv);
		tipMsgNotifyIv = (ImageView)findViewById(R.id.converTipMsgNotifyIv);
		titlePd = (ImageView)findViewById(R.id.conver_title_pd);
		// Loaded once and reused by setTitleLeftView each time the spinner is shown.
		titleLeftPdAnim = AnimationUtils.loadAnimation(this, R.anim.conver_title_left_pd);
		popMenu = new ConversationTitlePopMenu(ConversationActivity.this, menuBtn);
		titleLeftTv = (TextView)findViewById(R.id.conver_title_left_tv);
		menuBtn.setOnClickListener(btnClickListener);
		titleLayout.setOnClickListener(btnClickListener);
		netNoticeLayout.setOnClickListener(btnClickListener);
		// The list shows conversationNoItemLayout instead of itself while the adapter is empty.
		converLv.setEmptyView(conversationNoItemLayout);
		// Built once and reused by showAuthTipMulChat; its confirm button only dismisses it.
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}
	
	/**
	 * Dispatches on the clicked view's id; a click on the tip bar opens UsingPCClientActivity only
	 * while the PC-login tip is showing.
	 */
	public View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.conversation_menu:
				popMenu.show();
				break;

			case R.id.conversation_list_notifice:		//点击顶部提示文字
				if(tipType == TIP_USING_PCLOGIN){
					Intent intent = new Intent(ConversationActivity.this, UsingPCClientActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		if(instance == this)
			instance = null;
		// Undoes what initComponents registered. These listeners live for the whole activity,
		// unlike the ones tied to onResume and onPause.
		CheckMsgCache.getInstance().removeINotice(model);
		PCLoginManager.removeNotify(this);
		MessageSyncManager.removeNotify(this);
		AfficheSyncNotify.getInstance().removeIAfficheSyncNotify(this);
		VoipSingleChatCache.getInstance().removeINoticeVoipSingleChat(model);
		BQTeamManager.removeListener(model);
		super.onDestroy();
	}

	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initComponents() {
		// The handler runs on the main looper, so messages the model posts from any thread touch
		// views on the UI thread. It must exist before the model, which takes it in its
		// constructor.
		handler = new ConversationHandler(getMainLooper());
		model = new ConversationModel(handler, this);
		adapter = new ConversationAdapter(this);
		converLv.setAdapter(adapter);
		converLv.setOnScrollListener(new OnConverLvScrollListener());
		PCLoginManager.reqisterNotify(this);
		MessageSyncManager.registerNotify(this);
		AfficheSyncNotify.getInstance().addIAfficheSyncNotify(this);
		CheckMsgCache.getInstance().registerINotice(model);
		VoipSingleChatCache.getInstance().registerINoticeVoipSingleChat(model);
		BQTeamManager.registerListener(model);
	}

	/**
	 * Deletes the rows of the list as doDelItem deletes one: from the cache and the store, then
	 * from the adapter, and refreshes the badge.
	 */
	public void deleteConversation(List<ConversationItem>  list){
		for (ConversationItem item : list) {
			// Every given item is marked checked so that getCheckIds includes it. The ids are read
			// before deleteCheckItems runs, so the model deletes the same rows the adapter then
			// drops.
			item.setChecked(true);
		}
		this.model.deleteBaseChatList(adapter.getCheckIds());
		adapter.deleteCheckItems();
		refreshAdapter(true);
		if(BaseChatCache.iMainNotice != null)
			BaseChatCache.iMainNotice.update(false);
	}
	
	
	/**
	 * Passes isCalc straight to the adapter; the delete-all path passes false and the other paths
	 * pass true.
	 */
	public void refreshAdapter(boolean isCalc){
		adapter.refreshAdapter(isCalc);
	}
	
	public void doDelItem(int position){
		// Checks only the row at position, then runs the same delete sequence as
		// deleteConversation.
		adapter.setItemCheckedByPos(position, true);
		this.model.deleteBaseChatList(adapter.getCheckIds());
		adapter.deleteCheckItems();
		refreshAdapter(true);
		if(BaseChatCache.iMainNotice != null)
			BaseChatCache.iMainNotice.update(false);
	}
	
	private void processTipChange(int newTipType){
		logger.info("processTipChange() newTipType = " + newTipType + ", tipType = " + tipType + ", netNoticeLayout.visibility = " + (netNoticeLayout.getVisibility() == View.VISIBLE));
		// Going from a tip back to 0 hides the bar and returns early. The bar is shown only on a
		// change to a non-zero type from 0 or from the server-down type, which hid it.
		if(newTipType == 0 && tipType != 0){
			netNoticeLayout.setVisibility(View.GONE);
			this.tipType = newTipType;
			return ;
		}
		if(newTipType != 0 && (tipType == 0 || tipType == TIP_SERVER_NOT_CONNECT)){
			netNoticeLayout.setVisibility(View.VISIBLE);
		}
		// Example: from the network tip (5) to the PC tip (3) the bar is already visible, so only
		// its text, icon and background change and the notify row appears.
		if(newTipType == TIP_USING_PCLOGIN){
			tipContentTv.setText(getResources().getString(R.string.using_pc_bossmailq_notice_bar));
			tipContentTv.setTextColor(Color.WHITE);
			tipIv.setImageResource(R.drawable.conver_tip_using_pc);
			conversationListNotificeRly.setBackgroundResource(R.color.conver_tip_using_pc_bg);
			tipNotNotifyLayout.setVisibility(View.VISIBLE);
			// The muted-notification icon is shown only when new-message notification is off for
			// the account.
			if(GlobalData.currentAccount.isNotifyNewMsg)
				tipMsgNotifyIv.setVisibility(View.GONE);
			else
				tipMsgNotifyIv.setVisibility(View.VISIBLE);
		}else if(newTipType == TIP_SERVER_NOT_CONNECT){
			// This type hides the bar again right after the check above, so a server outage shows
			// at most a short toast, and only when IS_ACCOUNT_ONLINE is 2.
			netNoticeLayout.setVisibility(View.GONE);
			if(GlobalData.IS_ACCOUNT_ONLINE == 2)
				AndroidUtil.showShortToastNotUi(getString(R.string.cannot_connect_to_server));
		}else if(newTipType == TIP_NET_NOT_CONNECT){
			tipContentTv.setText(getResources().getString(R.string.net_close_notice_bar));
			tipContentTv.setTextColor(Color.BLACK);
			tipIv.setImageResource(R.drawable.conver_tip_net_not_connect);
			conversationListNotificeRly.setBackgroundResource(R.color.conver_tip_net_not_connect_bg);
			tipNotNotifyLayout.setVisibility(View.GONE);
		}
		tipType = newTipType;
	}
	
	
	/**
	 * 把消息列表拖到下一个未读邮件
	 * */
	public void moveToNextUnreadItem(){
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);		//收起所有滑动状态的notice
		int curPos = converLv.getFirstVisiblePosition();
		int nextUnreadPos = -1;
		// While the list is not at the bottom, the search starts from the first visible row. At
		// the bottom that row can no longer move, so the search continues from the previous jump
		// target.
		if(!isInButtom){
			if(curPos >= 0){
				nextUnreadPos= adapter.getNextUnreadPos(curPos);
			}
		}else{
			if(lastUnreadPos >= 0)
				nextUnreadPos= adapter.getNextUnreadPos(lastUnreadPos);
		}
		// This wraps around: if no unread row lies past curPos, including the not-found result -1,
		// the list jumps to adapter.getFirstPos(). Example: with curPos 5 and a result of -1, 5 >=
		// -1 holds, so the first position is used.
		if(curPos >= nextUnreadPos)
			nextUnreadPos = adapter.getFirstPos();
		lastUnreadPos = nextUnreadPos;
		if(nextUnreadPos >= 0)
			converLv.setSelection(nextUnreadPos);
	}
	
	public int getUnreadCount(){
		return adapter.getUnreadCount();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
		System.out.println("消息界面响应按钮事件");
		return super.onKeyDown(keyCode, keyEvent);

	}

	/**
	 * Item ids shared by onCreateOptionsMenu and onOptionsItemSelected.
	 */
	static final int FIRST =1;
	static final int SYS_SETTING =2;
	static final int EXIT =3;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(0,EXIT,2,R.string.exit).setIcon(R.drawable.menu_exit);
		return true;
	}
	
	/**
	 * Installs an inflater factory that builds the icon menu item view itself and posts its
	 * background change through handler, so the colour is set after inflation returns. For any
	 * other view name it returns null, which lets normal inflation go ahead. The handler is used
	 * at inflation time, so it must already exist from initComponents.
	 */
	protected void setMenuBackground(){
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				@Override
				public View onCreateView(String name, Context context,
						final AttributeSet attrs) {
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						try {
							final View view = getLayoutInflater().createView(name, null, attrs);
					        handler.post(new Runnable() {
					          public void run() { // set the background 
					        	  view.setBackgroundColor(getResources().getColor(R.color.white));
					        	  System.out.println("------------------conver menu background is setting-----------------");
					        } });
					        return view;

						} catch (InflateException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			});
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case FIRST: {
				// Built lazily on first use and reused after that; its confirm button deletes
				// every chat, reloads the list from the model and refreshes with false.
				if(dialog == null){
					dialog = new ZzyDialog(this);
					dialog.setContentText(R.string.deleteall);
					dialog.setConfirmText(R.string.delete);
					dialog.setConfirmBtnListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							model.deleteAllBaseChat();
							adapter.setItemList(model.getDataList());
							refreshAdapter(false);
							BaseChatCache.iMainNotice.update(false);
							dialog.dismiss();
						}
					});
				}
				dialog.show();
				return true;
			}
			case SYS_SETTING: {
				Intent intent = new Intent();
				intent.setClass(this, SystemSettingActivity.class);
				this.startActivity(intent);
				return true;
			}
			case EXIT: {
				LoginOutModel.logOutAndExit(this);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed() {
		// The parent's task is moved to the back instead of this activity finishing, so it stays
		// alive. getParent() is dereferenced, so this activity must be hosted by a parent
		// activity.
		GlobalData.isBackPressed = true;
		getParent().moveTaskToBack(true);
	}
	
	/**网络改变时回调函数*/
	@Override
	public void netChange() {
		refleshTipView();
	}
	
	/**
	 * Picks one tip in priority order: no system network gives 5; network with IS_ACCOUNT_ONLINE
	 * not 0 gives 4; otherwise a PC login gives 3, else 0. The title is refreshed afterwards
	 * because it depends on the new tipType.
	 */
	private void refleshTipView(){
		int newTipType = 0;
		if(!ZzyUtil.isSystemNetAvailable(ConversationActivity.this))
			newTipType = TIP_NET_NOT_CONNECT;
		else{
			if(GlobalData.IS_ACCOUNT_ONLINE != 0){
				newTipType = TIP_SERVER_NOT_CONNECT;
			}else{
				if(GlobalData.currentAccount.isPCLogined)
					newTipType = TIP_USING_PCLOGIN;
				else
					newTipType = 0;
			}
		}
		processTipChange(newTipType);
		setTitleLeftView();
	}
	
	/**PC登录状态改变时回调，做异步UI操作*/
	@Override
	public void pcStateChanged() {
		// The callback can arrive off the UI thread, so it only posts PC_STATE_CHANGED; the
		// handler then runs refleshTipView on the main looper.
		Message msg = handler.obtainMessage();
		msg.what = ConversationHandler.PC_STATE_CHANGED;
		msg.sendToTarget();
	}


	/**开始登录时回调函数
	 * 目前为更新我的邮界面title文字显示“连接中...”*/
	@Override
	public void startLogin() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTitleLeftView();
				
			}
		});
		
	}

	/**登录完成时回调函数
	 * 目前实现动作：停止更新我的邮界面title文字显示“连接中...”动画，并显示内容
	 *
	 * */
	@Override
	public void endLogin() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// setTitleLeftView dereferences the current account, so it is skipped once the
				// account is gone.
				if(GlobalData.currentAccount != null){
					setTitleLeftView();
				}
				
			}
		});
		
	}
	/**开始接收邮件时回调实现函数
	 * 显示title上文字“接收中”*/
	@Override
	public void startReceivingMsg() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTitleLeftView();
			}
		});
		
	}

	
	/**接收邮件结束时回调函数
	 * 停止显示title上文字“接受中”，刷新布局*/
	@Override
	public void endReceivingMsg(final long bcId) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Only the end of a full sync reloads the list, and not while an announcement
				// refresh is running, since notifyAfficheSyncOver reloads when that finishes. The
				// end of a single chat's sync does nothing here.
				if(bcId == MessageSyncManager.SYNC_ALL_BASECHAT && !GlobalData.IS_FRESH_AFFICHE_DATA){
					setTitleLeftView();
					model.reloadData();
					adapter.setItemList(model.getDataList());
					refreshAdapter(true);
				}
			}
		});
		
	}
	
	/**
	 * Runs on the main looper and turns codes posted by the model and by pcStateChanged into
	 * adapter updates. Each add is followed by refreshAdapter(true), and a plain reload by
	 * refreshAdapter(false).
	 */
	private class ConversationHandler extends Handler {
		/**处理pc状态改变时间*/
		public static final int PC_STATE_CHANGED = 307;
		public static final int NEW_CHAT_RECIEVE = 301;
		public static final int NEW_MAIL_RECIEVE = 302;
		public static final int IS_RELOAD_ADAPTER = 303;
		public static final int TIP_NEW_CHAT_RECIEVE = 320;
		public static final int ADD_NEW_CHAT = 306;
		
		public ConversationHandler(Looper myLooper) {
			super(myLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PC_STATE_CHANGED:
				refleshTipView();
				break;
			case NEW_CHAT_RECIEVE:
				BaseChat bc = (BaseChat)msg.obj;
				adapter.addItem(bc);
				refreshAdapter(true);
				break;
			case NEW_MAIL_RECIEVE:
				BaseChat bc1 = (BaseChat)msg.obj;
				adapter.addItem(bc1);
				refreshAdapter(true);
				break;
			case IS_RELOAD_ADAPTER:
				refreshAdapter(false);
				break;
			case TIP_NEW_CHAT_RECIEVE:
				// The row is looked up in BaseChatCache by local type rather than taken from
				// msg.obj.
				adapter.addItem(BaseChatCache.getBasechatByLocalType((short) 13));
				refreshAdapter(true);
				break;
			case ADD_NEW_CHAT:
				adapter.addItem((BaseChat)msg.obj);
				refreshAdapter(true);
				break;
			}

		}

	}

	/**列表滑动变化监听器*/
	public class OnConverLvScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * The list counts as at the bottom when the last adapter row is on screen and the last
		 * child's bottom plus the title height is within the list's bottom. Example: with the list
		 * bottom at 1000, the child bottom at 900 and the title 80 high, 980 <= 1000 gives true.
		 * When one row or fewer is visible, the flag is left unchanged.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(firstVisibleItem + visibleItemCount >= adapter.getCount()){
				if(visibleItemCount > 1){
					View view1 = converLv.getChildAt(converLv.getChildCount() - 1);
					int parentBottom = converLv.getBottom();
					int childBottom = view1.getBottom() + titleLayout.getHeight();
					if(parentBottom >= childBottom){
						isInButtom = true;
					}else{
						isInButtom = false;
					}
				}
			}else
				isInButtom = false;
		}
		
	}

	@Override
	public void updateNewMail() {
		// May be called off the UI thread, so the reload and refresh are posted to it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				model.reloadData();
				adapter.setItemList(model.getDataList());
				refreshAdapter(true);
			}
		});
		
	}
	
	/**
	 * Reuses the dialog built in initViews and only swaps its text before showing it.
	 */
	public void showAuthTipMulChat(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_mul_chat));
		tipDialog.show();
	}

	@Override
	public void notifyAfficheSyncOver() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// After a logout the account is gone while this screen still waits to be closed.
				if(GlobalData.currentAccount != null && !GlobalData.currentAccount.isReceivingMsg){
					setTitleLeftView();
					model.reloadData();
					adapter.setItemList(model.getDataList());
					refreshAdapter(true);
				}
			}
		});
		
	}

}
