/*
 * Runs a member picker: an organisation fragment sits at the base of a container, and group,
 * custom-group and all-contacts fragments are pushed over it when navigation codes reach mHandler,
 * while a horizontal bar of head pictures mirrors the current selection. The checked state lives
 * in PersonCache and GlobalData rather than in this class, so the fragments, the head bar and the
 * search dialog all read and change the same selection. On confirm, choosePersonType decides
 * between opening ChatActivity, opening BroadCastMesReplyActivity, or returning a result.
 * onDestroy clears that shared selection unless a confirm path has set isNeedClearCache to false.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addmember.AddGroupMemSearchAdapter;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseAllPersonFragment;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseChatMemHeadAdapter;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseCustomGroupFragment;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseGroupFragment;
import com.ixvitro.bossmailQNew.activity.addmember.ChooseOrgFragment;
import com.ixvitro.bossmailQNew.activity.addmember.HorizontalListView;
import com.ixvitro.bossmailQNew.activity.iupdate.ISetPersonCheckNotice;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ISetPersonCheckNotice so BroadCastMesReplyActivity can call noticeAfterCheck through
 * its static ispNotice field.
 */
public class ChooseChatMemberActivity extends CoreActivity implements ISetPersonCheckNotice {
	public RelativeLayout titleLayout;
	public RelativeLayout rootLayout;
	private TextView titleTv;
	private Button confirmBtn;
	private Button backBtn;
	private HorizontalListView headLv;
	private ChooseChatMemHeadAdapter headAdapter;
	private LocalActivityManager mLocalActivityManager;	
	private ChooseOrgFragment chooseOrgFragment;
	private ChooseGroupFragment chooseGroupFragment;
	private ChooseCustomGroupFragment chooseCustomGroupFragment;
	private ChooseAllPersonFragment chooseAllFragment;
	private SearchResultDialog searchDialog;
	/**
	 * Shared by the fragment methods below; each one begins a new transaction before using it.
	 */
	private FragmentTransaction transaction;
	private ZzySingleDialog tipDialog;
	/**
	 * Created on first use and then reused; it is not cancelable, so only hideDialog or
	 * noticeAfterCheck closes it.
	 */
	private Dialog pd;
	
	//选择人员的用途类型，由调用方传入
	public int choosePersonType;
	
	/**
	 * Comes from the "enable_person_count" extra and is added to the checked count in the
	 * 200-person limit test in toGoToChat.
	 */
	private int deletePersonCount;
	
	/**
	 * The stored titleType decides what the left title button does: finish on the main page, or go
	 * back to the organisation fragment.
	 */
	public static final int TITLE_TYPE_MAIN = 0;
	public static final int TITLE_TYPE_GROUP = 1;
	public static final int TITLE_TYPE_CUSTOM_GROUP = 2;
	public static final int TITLE_TYPE_ALL = 3;
	private int titleType = TITLE_TYPE_MAIN;
		
	//切换页面的hanlder代码
	public static final int TO_SHOW_ORG_FRAGMENT = 9;
	public static final int TO_SHOW_GROUP_FRAGMENT = 10;
	public static final int TO_SHOW_CUSTOM_GROUP_FRAGMENT = 11;
	public static final int TO_SHOW_ALL_FRAGMENT = 12;
	/**
	 * Search messages carry the person id as a Long in msg.obj; the handler also accepts a plain
	 * 4, which hides the title progress bar.
	 */
	public static final int ADD_SEARCH_MEMBER = 15;
	public static final int REMOVE_SEARCH_MEMBER = 16;
	public static final int DEL_BOTTOM_HEAD = 20;
	
	/**
	 * Three confirm paths set this to false (types 2 and 5, and the add-member branch) so the
	 * selection outlives this screen for whoever reads it next.
	 */
	public boolean isNeedClearCache = true;
	public boolean isLimitCheckMaxCount;
	public ChooseChatMemHandler mHandler;
	
	private boolean isAddMem;
	/**
	 * Caps the total number of @ mentions, counting those already made; with hadAtCount 7 only 3
	 * more people can be chosen.
	 */
	public static final int FEED_CHOOSE_AT_MAX_NUM = 10;
	//已经@的个数
	public  int hadAtCount = 0;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_chat_member_layout);
		mLocalActivityManager = new LocalActivityManager(this, true);
		// A fresh activity has no saved state, so an empty Bundle is passed to dispatchCreate in
		// its place.
		if(savedInstanceState == null)
			savedInstanceState = new Bundle();
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		initView();
		initListener();
		initContent();
	}
	
	public void showDialog(){
		if(pd == null){
			pd = new Dialog(this, R.style.myDialogTheme);
			View v = getLayoutInflater().inflate(R.layout.menu_progress_popwin, null);
			pd.setContentView(v);
			pd.setCancelable(false);
		}
		pd.show();
	}

	public void hideDialog(){
		if(pd != null)
			pd.dismiss();
	}

	/**
	 * Shows the progress bar of the title bar; message 4 of mHandler hides it again.
	 */
	public void showTitlePro(){
		findViewById(R.id.titlebar_choose_reload_pro).setVisibility(View.VISIBLE);
	}
	
	private void initView(){
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		rootLayout = (RelativeLayout) findViewById(R.id.choose_chat_layout_total);
		titleTv = (TextView) findViewById(R.id.titlebar_choose_contact_tv);
		confirmBtn = (Button) findViewById(R.id.titlebar_choose_person_rightBtn);
		backBtn = (Button) findViewById(R.id.titlebar_choose_person_leftBtn);
		headLv = (HorizontalListView) findViewById(R.id.chooseChatMembHeadBottomBar);
		backBtn.setText(R.string.goback);
		confirmBtn.setText(R.string.loginout_dialog_confirm);
		tipDialog = new ZzySingleDialog(this);
		tipDialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tipDialog.dismiss();
			}
		});
		initSkin();
		// changeTitleBar(TITLE_TYPE_MAIN) replaces the back text set above with the main page's
		// cancel label.
		changeTitleBar(TITLE_TYPE_MAIN);
	}
	
	/**
	 * 修改底部确定按钮文字
	 */
	public void setConfirmBtnString(){
		// With GlobalData.chooseChatMemberNum at 3 the button shows the confirm label followed by
		// "(3)"; at 0 or below it shows the bare label.
		if(GlobalData.chooseChatMemberNum > 0)
			confirmBtn.setText(getResources().getText(R.string.clean_confirm) + "(" +
					GlobalData.chooseChatMemberNum + ")");
		else confirmBtn.setText(R.string.clean_confirm);
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource( skinManager.getiSkin().getTitleBarBg());
		headLv.setBackgroundColor(getResources().getColor(skinManager.getiSkin().getChooseHeadBgColor()));
	}

	public int getCheckBoxSkin(){
		return skinManager.getiSkin().getChoosePersonCheckBoxBg();
	}
	
	private void initListener(){
		BtnOnClickListener listener = new BtnOnClickListener();
		confirmBtn.setOnClickListener(listener);
		backBtn.setOnClickListener(listener);
	}
		
	/**
	 * Reads the caller's extras. Missing ones default to type 0, no add-member mode, limit
	 * checking on, no removed persons, no chat id (-1) and no prior @ mentions.
	 */
	private void initContent(){
		Intent intent = getIntent();
		choosePersonType = intent.getIntExtra("from_conver", 0);
		isAddMem = intent.getBooleanExtra("from_multi", false);
		isLimitCheckMaxCount = intent.getBooleanExtra("limit_check_count", true);
		deletePersonCount = intent.getIntExtra("enable_person_count", 0);
		basechatId = intent.getLongExtra("basechatId",-1);
		hadAtCount =  intent.getIntExtra("hadAtCount", 0);
		
		mHandler = new ChooseChatMemHandler(getMainLooper());
		//初始化适配器
		headAdapter = new ChooseChatMemHeadAdapter(this);
		headLv.setAdapter(headAdapter);
		
		headLv.setOnItemClickListener(new HeadItemOnClick());

		// Until BroadCastMesReplyActivity reports its person checks are done, this activity
		// registers for that notice and blocks the screen with the progress dialog.
		if(!BroadCastMesReplyActivity.SET_PERSON_CHECK_FLAG) {
			BroadCastMesReplyActivity.ispNotice = this;
			showDialog();
		}
		// addHeadPics does not refresh the bar by itself, so one refresh follows the bulk add.
		addHeadPics(GlobalData.chooseChatAddHeads);
		refreshHeadAdapter();
		
		// The organisation fragment is added without a back stack entry, so it stays as the base
		// that later back presses return to.
		transaction = getSupportFragmentManager().beginTransaction();
		if(chooseOrgFragment == null)
			chooseOrgFragment = new ChooseOrgFragment();
		transaction.add(R.id.choose_chat_mem_tabhost, chooseOrgFragment);
		transaction.commit();
		
		setConfirmBtnString();
	}
	
	/**
	 * The pop happens inside onBackPressed, which also resets the title. Afterwards, the first
	 * secondary fragment that is no longer visible has its reference cleared so that reopening it
	 * builds a fresh instance. The else-if chain clears at most one reference.
	 */
	private void backToOrgFragment(){
		onBackPressed();
		if(chooseOrgFragment != null)
			chooseOrgFragment.refreshView();

		if(chooseAllFragment != null && !chooseAllFragment.isVisible())
			chooseAllFragment = null;
		else if(chooseGroupFragment != null && !chooseGroupFragment.isVisible())
			chooseGroupFragment = null;
		else if(chooseCustomGroupFragment != null && !chooseCustomGroupFragment.isVisible())
			chooseCustomGroupFragment = null;
	}
	
	/**
	 * The title is reset before the default back handling, so both the hardware back key and
	 * backToOrgFragment leave the main title in place.
	 */
	@Override
	public void onBackPressed(){
		changeTitleBar(TITLE_TYPE_MAIN);
		super.onBackPressed();
	}
	
	/**
	 * Unlike the two group methods, this uses replace, which takes the organisation fragment out
	 * of the container instead of stacking over it. All three push onto the back stack and reuse
	 * an instance that is still held.
	 */
	private void replaceAllFragment(){
		transaction = getSupportFragmentManager().beginTransaction();
		if(chooseAllFragment == null)
			chooseAllFragment = new ChooseAllPersonFragment();
		transaction.replace(R.id.choose_chat_mem_tabhost, chooseAllFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	private void replaceGroupFragment(){
		transaction = getSupportFragmentManager().beginTransaction();
		if(chooseGroupFragment == null)
			chooseGroupFragment = new ChooseGroupFragment();
		transaction.add(R.id.choose_chat_mem_tabhost, chooseGroupFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	private void replaceCustomGroupFragment(){
		transaction = getSupportFragmentManager().beginTransaction();
		if(chooseCustomGroupFragment == null)
			chooseCustomGroupFragment = new ChooseCustomGroupFragment();
		transaction.add(R.id.choose_chat_mem_tabhost, chooseCustomGroupFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Values outside the four title types change nothing, including the stored titleType.
	 */
	public void changeTitleBar(int titleType){
		switch(titleType){
		case TITLE_TYPE_MAIN:
			this.titleType = TITLE_TYPE_MAIN;
			backBtn.setText(R.string.cancel);
			titleTv.setText(R.string.add_participate);
			break;
		case TITLE_TYPE_GROUP:
			this.titleType = TITLE_TYPE_GROUP;
			backBtn.setText(R.string.goback);
			titleTv.setText(R.string.my_group);
			break;
		case TITLE_TYPE_CUSTOM_GROUP:
			this.titleType = TITLE_TYPE_CUSTOM_GROUP;
			backBtn.setText(R.string.goback);
			titleTv.setText(R.string.custom);
			break;
		case TITLE_TYPE_ALL:
			this.titleType = TITLE_TYPE_ALL;
			backBtn.setText(R.string.goback);
			titleTv.setText(R.string.all_contacts);
			break;
		}
	}
	
	/**
	 * 点击确定按钮后的判断跳转动作
	 */
	public void toGoToChat(){
		if(isAddMem && GlobalData.IS_ACCOUNT_ONLINE != 0){
			AndroidUtil.showShortToast(this, R.string.offline_login_cue);
			return;
		}
		
		if(isLimitCheckMaxCount){
			int count = PersonCache.getAllCheckedPersons();
			// For example, 150 checked plus 60 removed gives 210, which is over 200 and is
			// rejected.
			if(count + deletePersonCount > 200) {
				//选择人数多于200个
				AndroidUtil.showShortToast(this, R.string.select_person_over_count);
				return;
			} else if(count < 1 || (count == 1 && deletePersonCount == 0 && GlobalData.currentAccount.person.isCheck)){
				AndroidUtil.showShortToast(this, R.string.no_any_participater);
				return;
			} else if(count == 1 && GlobalData.currentAccount.person.isCheck) {
				finish();
				return;
			}
		}
		
		//根据不同的聊天方式转向不同的activity
		if(choosePersonType == 1){
			ArrayList<Person> tempList = PersonCache.getCheckedPersons();
			//刚好只选一个人
			if(tempList.size() == 1){
				long perId = tempList.get(0).personId;
				BaseChat bc = BaseChatCache.getBaseChatByCreateId(perId, (short) 1);
				if(bc == null){
					Person p = PersonCache.getPersonById(perId);
					if(p == null) {
						AndroidUtil.showShortToast(this, R.string.chat_person_is_not_exist);
						return;
					}
					bc = new BaseChat();
					bc.createId = perId;
					bc.type = 1;
				}
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("basechat", bc);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				PersonCache.clearCheckCount();
				finish();
			} else {
				if(!AuthorityManager.getAuthMulChat()){
					showAuthTipMulChat();
				} else {
					// The current user joins the member list unless the list already contains
					// them.
					if(!tempList.contains(GlobalData.currentAccount.person))
						tempList.add(GlobalData.currentAccount.person);
					Intent intent = new Intent();
					intent.setClass(this, ChatActivity.class);
					BaseChat bc = new BaseChat();
					bc.initMultiBasechat(tempList);
					intent.putExtra("basechat", bc);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					PersonCache.clearCheckCount();
					finish();
				}
			}
		} 
		else if(choosePersonType == 2){
			Intent intent = new Intent();
			intent.setClass(this, BroadCastMesReplyActivity.class);
			intent.putExtra("BROADCAST_WAY", "send");
			startActivity(intent);
			isNeedClearCache = false;
			finish();
		} else if(choosePersonType == 3){
			// Type 3 uses every other enabled person instead of only the checked ones, and it
			// skips the multi-chat authority check.
			ArrayList<Person> tempList = PersonCache.getAllOtherEnablePersons();
			//刚好只选一个人
			if(tempList.size() == 1){
				long perId = tempList.get(0).personId;
				BaseChat bc = BaseChatCache.getBaseChatByCreateId(perId, (short) 1);
				if(bc == null){
					Person p = PersonCache.getPersonById(perId);
					if(p == null) {
						AndroidUtil.showShortToast(this, R.string.chat_person_is_not_exist);
						return;
					}
					bc = new BaseChat();
					bc.createId = perId;
					bc.type = 1;
				}
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("basechat", bc);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				PersonCache.clearCheckCount();
				finish();
			} else {
				if(!tempList.contains(GlobalData.currentAccount.person))
					tempList.add(GlobalData.currentAccount.person);
				
				Intent intent = new Intent();
				intent.setClass(this, ChatActivity.class);
				BaseChat bc = new BaseChat();
				bc.initMultiBasechat(tempList);
				intent.putExtra("basechat", bc);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				PersonCache.clearCheckCount();
				finish();
			}
		}else if(choosePersonType == 5){
			Intent intent = new Intent();  
            intent.putExtra("return_select_person",true);  
            setResult(Activity.RESULT_OK,intent);
            //返回 不需再清空
            isNeedClearCache=false;
			finish();
		} else{
			//添加成员，返回聊天界面
			if(basechatId >= 0){
				Intent i = new Intent();
                i.setClass(this, ChatActivity.class);
                i.putExtra("basechat", BaseChatCache.getBaseChatById(basechatId));
                i.putExtra("isFromAdd", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                isNeedClearCache=false;
                finish();
			}else{
				Intent intent = new Intent();  
	            intent.setClass(this, ChatActivity.class);
				intent.putExtra("basechat", BaseChatCache.getBaseChatById(basechatId));
				intent.putExtra("isFromAdd", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            isNeedClearCache=false;
	            finish();
			}
		}
	}

	/**
	 * Single-item add and delete refresh the bar at once; the list versions below leave that to
	 * refreshHeadAdapter.
	 */
	public void addHeadPic(long personId){
		headAdapter.addItem(personId);
		headAdapter.refreshAdapter();
	}
	
	public void delHeadPic(long personId){
		headAdapter.deleteItem(personId);
		headAdapter.refreshAdapter();
	}
	
	public void addHeadPics(List<Long> addHeads){
		headAdapter.addItems(addHeads);
	}	
	
	public void delHeadPics(List<Long> delHeads){
		headAdapter.deleteItems(delHeads);
	}	
	
	public void refreshHeadAdapter(){
		headAdapter.refreshAdapter();
	}
	
	//点击手机返回键之后的动作
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK) {
			 if(chooseAllFragment != null && chooseAllFragment.isVisible())
				 chooseAllFragment = null;
			 else if(chooseGroupFragment != null && chooseGroupFragment.isVisible())
				 chooseGroupFragment = null;
			 else if(chooseCustomGroupFragment != null && chooseCustomGroupFragment.isVisible())
				 chooseCustomGroupFragment = null;
		 }
		return super.onKeyDown(keyCode, event);
	}

	 
	 @Override
	 protected void onDestroy() {
			GlobalData.IS_NEED_GROUP_CHECK = false;
	        if(isNeedClearCache){
	        	PersonCache.clearCheckCount();
	        }
	        if(BroadCastMesReplyActivity.ispNotice == this)
	        	BroadCastMesReplyActivity.ispNotice = null;
	        hideDialog();
	        super.onDestroy();
	 }
	 
	 /**
	  * -1 means no target chat; the "basechatId" extra overrides it in initContent.
	  */
	 private long basechatId = -1;
	
	/**
	 * Tied to the main looper, so every message runs on the UI thread where views and fragments
	 * can be touched.
	 */
	public class ChooseChatMemHandler extends Handler{
		public ChooseChatMemHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case TO_SHOW_ALL_FRAGMENT: 
				changeTitleBar(TITLE_TYPE_ALL);
				replaceAllFragment();
				break;
			case TO_SHOW_CUSTOM_GROUP_FRAGMENT: 
				changeTitleBar(TITLE_TYPE_CUSTOM_GROUP);
				replaceCustomGroupFragment();
				break;
			case TO_SHOW_GROUP_FRAGMENT: 
				changeTitleBar(TITLE_TYPE_GROUP);
				replaceGroupFragment();
				break;
			case TO_SHOW_ORG_FRAGMENT: 
				changeTitleBar(TITLE_TYPE_MAIN);
				backToOrgFragment();
				break;
			case ADD_SEARCH_MEMBER:
				// searchDialog must already exist, which doSearchPerson ensures by creating it
				// together with the adapter that receives this handler.
				doAddSearchPerson((Long)msg.obj);
				searchDialog.clearKey();
				break;
			case REMOVE_SEARCH_MEMBER:
				doRemoveSearchPerson((Long)msg.obj);
				searchDialog.clearKey();
				break;
			case 4:
				findViewById(R.id.titlebar_choose_reload_pro).setVisibility(View.GONE);
				break;
			}
		}
	}
	
	private class BtnOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.titlebar_choose_person_leftBtn: 
					// On the main page the button cancels the whole picker; on any pushed page it
					// only returns to the organisation fragment.
					if(titleType == TITLE_TYPE_MAIN){
						finish();
					}
					else
						backToOrgFragment();
					break;
				case R.id.titlebar_choose_person_rightBtn: 
					// Type 4 picks people to @ mention. The selection must be non-empty and fit
					// the remaining quota: with hadAtCount 8, three checked persons exceed the 2
					// left. The person ids are returned as a serializable ArrayList under "atIds".
					if(choosePersonType==4){// @
						ArrayList<Person> atfriends = PersonCache.getCheckedPersons();
						if(atfriends.size()>FEED_CHOOSE_AT_MAX_NUM-hadAtCount){
							AndroidUtil.showShortToast_All(ChooseChatMemberActivity.this, R.string.feed_choose_at_max_ten);
							return ;
						}
						
						if(atfriends.size()==0){
							AndroidUtil.showShortToast_All(ChooseChatMemberActivity.this, R.string.feed_please_choose_at);
							return ;
						}
						List<Long> ats = new	ArrayList<Long>();
						for(Person p:atfriends){
							ats.add(p.personId);
						}
						Intent i=new Intent();
						i.putExtra("atIds", (Serializable) ats);
						setResult(Activity.RESULT_OK, i);
						finish();
					}else{		
						toGoToChat();
					}
					break;
			}
		}		
	}
	
	private class HeadItemOnClick implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The global count is lowered here; doRemoveSearchPerson itself does not touch it.
			GlobalData.chooseChatMemberNum--;
			long personId = headAdapter.getPersonItem(position);
			doRemoveSearchPerson(personId);
		}
	}
	
	/**
	 * The organisation fragment always exists once initContent has run; the other fragments are
	 * updated only while a reference to them is held.
	 */
	private void doRemoveSearchPerson(long personId){
		chooseOrgFragment.changeItemToUnCheck(personId);
		if(chooseAllFragment != null)
			chooseAllFragment.changeItemToUnCheck(personId);
		if(chooseGroupFragment != null)
			chooseGroupFragment.changeItemToUnCheck(personId);
		if(chooseCustomGroupFragment != null)
			chooseCustomGroupFragment.changeItemToUnCheck(personId);
		delHeadPic(personId);
	}
	
	private void doAddSearchPerson(long perId){
		chooseOrgFragment.changeItemToCheck(perId);
		if(chooseAllFragment != null)
			chooseAllFragment.changeItemToCheck(perId);
		if(chooseGroupFragment != null)
			chooseGroupFragment.changeItemToCheck(perId);
		if(chooseCustomGroupFragment != null)
			chooseCustomGroupFragment.changeItemToCheck(perId);
		addHeadPic(perId);
	}
	
	/**
	 * Slides the root up by the title height over 500 ms and holds it there. When the slide ends,
	 * it clears the animation, hides the title, offsets the root by that height and shows the
	 * search dialog. Cancelling the dialog runs the shorter slide back.
	 */
	public void doSearchPerson() {
		final int height = titleLayout.getHeight();
		final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -height);
		animation.setDuration(500);
		animation.setFillAfter(true);
		final TranslateAnimation backAnimation = new TranslateAnimation(0, 0, -height, 0);
		backAnimation.setDuration(200);
		rootLayout.startAnimation(animation);
		
		// A new dialog and adapter are built on every search; the adapter is given mHandler,
		// through which the add and remove messages can arrive.
		searchDialog = new SearchResultDialog(this);
		searchDialog.setAdapter(new AddGroupMemSearchAdapter(this, true, mHandler));
		searchDialog.setOnCancelListener(new OnSearDialogCancelListener(height, backAnimation));
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.setAnimation(null);
				titleLayout.setVisibility(View.GONE);
				rootLayout.offsetTopAndBottom(height);
				searchDialog.show();
			}
		});
		backAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rootLayout.offsetTopAndBottom(height);
				titleLayout.requestLayout();
			}
		});
	}
	
	/**
	 * Keeps the height and the return animation captured when the search opened, so cancelling
	 * undoes the offset made at the end of the first slide.
	 */
	private class OnSearDialogCancelListener implements OnCancelListener{
		private int height;
		private TranslateAnimation animation;
		
		public OnSearDialogCancelListener(int height, TranslateAnimation animation){
			this.height = height;
			this.animation = animation;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			rootLayout.offsetTopAndBottom(-height);
			rootLayout.startAnimation(animation);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void noticeAfterCheck() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(pd != null) 
					pd.dismiss();
				BroadCastMesReplyActivity.ispNotice = null;
			}
		});
	}
	
	/**
	 * The text is read through GlobalData.appContext, not this activity.
	 */
	public void showAuthTipMulChat(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_mul_chat));
		tipDialog.show();
	}
}
