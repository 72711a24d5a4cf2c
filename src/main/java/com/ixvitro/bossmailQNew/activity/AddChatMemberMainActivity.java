/*
 * Runs the add-chat-member flow: a TabHost, driven by a LocalActivityManager, holds one tab with
 * AddMemberActivity under a title bar whose confirm button shows the checked count. It publishes
 * itself in a static instance so child screens can read its flags, and clears it on destroy.
 * toGoToChat checks the selection in PersonCache and, by isFromMessage, opens a single or multi
 * chat, the broadcast screen, or an existing chat. When relaunched with isToChat it routes at
 * once. On a normal launch, if BroadCastMesReplyActivity.SET_PERSON_CHECK_FLAG is false, a
 * blocking progress dialog stays up until noticeAfterCheck.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.iupdate.ISetPersonCheckNotice;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;

/**添加聊天成员的主入口，总管整个流程*/
public class AddChatMemberMainActivity extends CoreActivity implements ISetPersonCheckNotice{


	public RelativeLayout titleLayout;
	public RelativeLayout rootLayout;
	private Button leftBtn;
	private TextView titleNameTv;
	private Button rightBtn;
	
	private Dialog pd;

	private TabHost tabHost;

	private LocalActivityManager mLocalActivityManager;

	/**
	 * Set in doOnCreate and cleared in onDestroy; AddChatGroupMemActivity reads the flag fields
	 * through it.
	 */
	public static AddChatMemberMainActivity instance = null;

	/** 是否限制选中人数上限 */
	public boolean isLimitCheckMaxCount;
	
	
	/** 有多少人是不能被删除的和不能用 */
	public int deletePersonCount;
	/** 判断是不是要添加多人聊天 */
	public boolean isAddMem;
	/** 判断源头从哪里来的，2为群发消息 */
	public int isFromMessage;
	
	/**
	 * -1 means no existing chat; the fallback branch of toGoToChat only navigates when this is 0
	 * or more.
	 */
	public long basechatId = -1L;
	public boolean isToChat = false;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_member_main);
		// The embedded tab activities get lifecycle calls only through this manager, so each
		// lifecycle method below forwards to it. dispatchCreate gets the saved state or an empty
		// bundle.
		mLocalActivityManager = new LocalActivityManager(this, true);
		Bundle state;
		if (savedInstanceState != null) {
			state = savedInstanceState;
		} else {
			state = new Bundle();
		}
		mLocalActivityManager.dispatchCreate(state);
		// Published before the tabs and content are built, so screens started from here can read
		// it.
		instance = this;
		initViews();
		initTabHost();
		initListeners();
		initContent();
	}

	private void initViews() {
		titleLayout= (RelativeLayout)findViewById(R.id.titleLayout);
		rootLayout = (RelativeLayout)findViewById(R.id.add_member_total);
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleNameTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		tabHost = (TabHost) findViewById(R.id.tabhost);
	}
	
	private void initDialog(){
		
		// Built once and reused. It cannot be cancelled, so it stays until noticeAfterCheck or
		// onDestroy dismisses it.
		if (pd == null) {
			pd = new Dialog(AddChatMemberMainActivity.this,
					R.style.myDialogTheme);
			View layout = AddChatMemberMainActivity.this.getLayoutInflater()
					.inflate(R.layout.menu_progress_popwin, null);
			pd.setContentView(layout);
			pd.setCancelable(false);
		}
	}

	private void initListeners() {

		AddChatClickListener aListener = new AddChatClickListener();
		leftBtn.setOnClickListener(aListener);
		rightBtn.setOnClickListener(aListener);
	}

	private void initContent() {
		titleNameTv.setText(R.string.add_participate);
		leftBtn.setText(R.string.goback);
		// The count from PersonCache drives the confirm label set just below.
		GlobalData.chooseChatMemberNum = PersonCache.getAllPersonsChecked();
		setConfirmBtnString();
		
		//当从消息列表或者单聊之后多人点击直接进入聊天页面的时候
		Intent intent = getIntent();
		// Defaults: mode 0, not adding members, limit on, 0 fixed members, no chat id, not
		// routing. AddChatGroupMemActivity sends these same keys back.
		isFromMessage= intent.getIntExtra("from_conver",0);
		isAddMem= intent.getBooleanExtra("from_multi",false);
		isLimitCheckMaxCount= intent.getBooleanExtra("limit_check_count",true);
		deletePersonCount = intent.getIntExtra("enable_person_count", 0);
		basechatId = intent.getLongExtra("basechatId",-1L);
		isToChat = intent.getBooleanExtra("isToChat", false);
		
		// On a normal launch, this registers as ispNotice and blocks with the progress dialog only
		// while SET_PERSON_CHECK_FLAG is false. When relaunched with isToChat, the dialog is
		// skipped and toGoToChat runs, which may finish the activity right after it is created.
		if(!isToChat){
			if(!BroadCastMesReplyActivity.SET_PERSON_CHECK_FLAG){
				BroadCastMesReplyActivity.ispNotice = AddChatMemberMainActivity.this;
				
				initDialog();
				pd.show();
			}
		}else{
			toGoToChat();
		}
	}
	

	/**添加tabhost标签*/
	private void initTabHost() {
		// One tab at index 0 with an empty indicator, hosting AddMemberActivity, which gets the
		// index as an extra.
		tabHost.setup(mLocalActivityManager);
		int index = 0;

		/** 这个是给Tab设置成员的信息 */
		Intent orgstr = new Intent(AddChatMemberMainActivity.this,
				AddMemberActivity.class);
		orgstr.putExtra("index", index);
		TabHost.TabSpec orgstrSpec = tabHost.newTabSpec(index + "");
		orgstrSpec.setIndicator("");
		orgstrSpec.setContent(orgstr);
		tabHost.addTab(orgstrSpec);
	}

	/** 设置rightbtn的显示的文字 */
	public void setConfirmBtnString(){
		if(GlobalData.chooseChatMemberNum > 1){
			rightBtn.setText(getResources().getText(R.string.clean_confirm)+"("+GlobalData.chooseChatMemberNum+")");
			rightBtn.setPadding(10, 0,10, 0);
		}else{
			rightBtn.setText(R.string.clean_confirm);
			rightBtn.setPadding(10, 0,10, 0);
		}
	}

	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		leftBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarLeftBtnBg());
		rightBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarRightBtnBg());
	}
	
	/** 标题栏按钮点击 */
	private class AddChatClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				// Clears the checked persons before finishing so the next visit starts with
				// nothing selected.
				PersonCache.clearCheckCount();
				AddChatMemberMainActivity.this.finish();
				break;
			case R.id.common_titlebar_rightBtn:
				toGoToChat();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the network notification and goes to the home screen instead of the default
		// finish.
		NotificationHelper.notificationNetwork(AddChatMemberMainActivity.this);
		ZzyUtil.backToHome(AddChatMemberMainActivity.this);
	}

	@Override  
	protected void onStart() {
		// The skin is reapplied on each start, before the base class runs.
		initSkin();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Only clears the callback if it still points to this instance, leaving any other
		// registrant in place.
		if (BroadCastMesReplyActivity.ispNotice == this) {
			BroadCastMesReplyActivity.ispNotice = null;
		}
		// Dismissed before teardown so the dialog's window does not outlive the activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK clears the checked persons and finishes, consuming the event; other keys get the
		// default handling.
		switch (keyCode) {
			// 按下返回键时清除选中并关闭当前Activity
			case KeyEvent.KEYCODE_BACK: {
				PersonCache.clearCheckCount();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toGoToChat(){
		
		// The same offline rule and limits as the group screen: for example, 195 checked plus 6
		// fixed members is 201, over 200, so it is rejected.
		if(isAddMem&&GlobalData.IS_ACCOUNT_ONLINE != 0){
			AndroidUtil.showShortToast(AddChatMemberMainActivity.this, R.string.offline_login_cue);
			return;
		}
		
		/** 检查选中人数 */
		if(isLimitCheckMaxCount){
			int allPersonSize = PersonCache.getAllCheckedPersons();
			if(allPersonSize+deletePersonCount>200){
				AndroidUtil.showShortToast(AddChatMemberMainActivity.this, R.string.select_person_over_count);
				return;
			}else if(allPersonSize<1||(allPersonSize == 1&&deletePersonCount == 0&&GlobalData.currentAccount.person.isCheck)){
				AndroidUtil.showShortToast(AddChatMemberMainActivity.this, R.string.no_any_participater);
				return;
			} else if(allPersonSize == 1&&GlobalData.currentAccount.person.isCheck){
				// 只选中了自己
				finish();
				return;
			}
		}
	// Mode 1: exactly one checked person opens a single chat, reusing that person's type-1 chat or
	// building one with createId and type 1. Otherwise the current user is added if absent and a
	// multi chat is built from the list. Both paths clear the checks and finish.
	if (isFromMessage == 1) {
		ArrayList<Person> checkSize = PersonCache.getCheckedPersons();
		if (checkSize.size() == 1) {
			long personId = checkSize.get(0).personId;
			BaseChat bc = BaseChatCache.getBaseChatByCreateId(personId, (short) 1);
			if (bc == null) {
				Person person = PersonCache.getPersonById(personId);
				if (person == null) {
					AndroidUtil.showShortToast(AddChatMemberMainActivity.this,R.string.chat_person_is_not_exist);
					return;
				} else {
					bc = new BaseChat();
					bc.createId = personId;
					bc.type = 1;
				}
			}
			Intent toSingleChatIntent = new Intent(
					AddChatMemberMainActivity.this, ChatActivity.class);
			toSingleChatIntent.putExtra("basechat", bc);
			toSingleChatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toSingleChatIntent);
			PersonCache.clearCheckCount();
			finish();
		} else {
			if(!checkSize.contains(GlobalData.currentAccount.person)){
				checkSize.add(GlobalData.currentAccount.person);
			}
			Intent toMultiChatIntent = new Intent();
			toMultiChatIntent.setClass(AddChatMemberMainActivity.this,
					ChatActivity.class);
			BaseChat bc = new BaseChat();
			bc.initMultiBasechat(checkSize);
			toMultiChatIntent.putExtra("basechat", bc);
			toMultiChatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toMultiChatIntent);
			PersonCache.clearCheckCount();
			finish();
		}
	}else if(isFromMessage == 2){// 群发消息
		Intent toBroadcast = new Intent();
		toBroadcast.setClass(AddChatMemberMainActivity.this,BroadCastMesReplyActivity.class);
		toBroadcast.putExtra("BROADCAST_WAY", "send");
		startActivity(toBroadcast);
		finish();
	}else if(isFromMessage==3){
			// Mode 3 follows mode 1, but its candidates come from getAllOtherEnablePersons instead
			// of the checked list.
			ArrayList<Person> checkSize = PersonCache.getAllOtherEnablePersons();
			if(checkSize.size()==1){
				long personId = checkSize.get(0).personId;
				BaseChat bc = BaseChatCache.getBaseChatByCreateId(personId, (short) 1);
				if(bc==null){
					Person person = PersonCache.getPersonById(personId);
					if(person==null){
						AndroidUtil.showShortToast(AddChatMemberMainActivity.this,R.string.chat_person_is_not_exist);
						return;
					}else{
						bc = new BaseChat();
						bc.createId = personId;
						bc.type = 1;
					}
				}
				Intent toSingleChatIntent = new Intent(AddChatMemberMainActivity.this, ChatActivity.class);
				toSingleChatIntent.putExtra("basechat", bc);
				toSingleChatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toSingleChatIntent);
				PersonCache.clearCheckCount();
				finish();
			}else{
				if(!checkSize.contains(GlobalData.currentAccount.person)){
					checkSize.add(GlobalData.currentAccount.person);
				}
				Intent toMultiChatIntent = new Intent();
				toMultiChatIntent.setClass(AddChatMemberMainActivity.this, ChatActivity.class);
				BaseChat bc = new BaseChat();
				bc.initMultiBasechat(checkSize);
				toMultiChatIntent.putExtra("basechat", bc);
				toMultiChatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toMultiChatIntent);
				PersonCache.clearCheckCount();
				finish();
			}
		}else{
			/** 给已成员添加聊天成员之后的跳转 */
			if(basechatId>=0){
				Intent intent = new Intent();
				intent.setClass(AddChatMemberMainActivity.this, ChatActivity.class);
				BaseChat bc = BaseChatCache.getBaseChatById(basechatId);
				intent.putExtra("basechat", bc);
				intent.putExtra("isFromAdd", true); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}

	}

	@Override
	public void noticeAfterCheck() {
		// The dismissal and unregistering are posted with runOnUiThread, so they run on the UI
		// thread whichever thread calls this.
		AddChatMemberMainActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (pd!=null) {
					pd.dismiss();
				}
				BroadCastMesReplyActivity.ispNotice = null;
			}
		});
	}
}
