/*
 * Shows the members of one group as checkable rows, lets the user search them in a dialog, and on
 * confirm checks the selection and returns to AddChatMemberMainActivity. The group comes from
 * CustomGroupCache when type is 2, otherwise from GroupCache. The flow flags are copied at startup
 * from that activity's static instance, so it must exist while this screen is created. Checked
 * state lives in PersonCache and GlobalData, shared with the main screen. The search adapter posts
 * messages to handler, which refreshes the list and clears the dialog's key.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.addmember.AddChatGroupMemAdapter;
import com.ixvitro.bossmailQNew.activity.addmember.AddChatMemSearchAdapter;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天提示通讯录添加成员
 *
 */
public class AddChatGroupMemActivity extends CoreActivity {

	private Button gobackBtn;// 回退按钮

	private Button searchBtn;// 下拉查询按钮
	private Button rightBtn;// 确定按钮

	private TextView titleTv;// 标题

	// 显示人员List的容器
	private LinearLayout rootLayout;

	private RelativeLayout titleLayout;

	private AddChatGroupMemAdapter adapter;// 显示个体人员的Item的适配器

	private ListView memLv;

	private long groupId;
	private List<Person> persons;
	private List<IOrganItem> personsItem = new ArrayList<IOrganItem>();

	private String titleStr;

	private SearchResultDialog dialog;

	private Handler handler;

	private int type;

	/** 是否限制选中人数上限 */
	public boolean isLimitCheckMaxCount = true;

	/** 有多少人是不能被删除的和不能用 */
	public int deletePersonCount = 0;
	/** 判断是不是要添加多人聊天 */
	public boolean isAddMem = false;
	/** 判断源头从哪里来的，2为群发消息 */
	public int isFromMessage = 0;

	public long basechatId = -1L;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_chat_group_mem_layout);

		// Missing extras give type 2, so the custom group lookup runs, and groupId 0.
		type = this.getIntent().getIntExtra("type", 2);
		groupId = this.getIntent().getLongExtra("groupId", 0);
		titleStr = this.getIntent().getStringExtra("title");

		initView();
		initListener();
		initContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		rootLayout =  (LinearLayout)findViewById(R.id.add_chat_group_mem_layout);

		searchBtn = (Button)findViewById(R.id.refreshSearchBtn);

		memLv = (ListView) findViewById(R.id.addChatGroupMemLv);

		// 初始化按钮名称
		gobackBtn.setText(R.string.goback);
		setConfirmBtnString();
		titleTv.setText(titleStr);

		initSkin();
	}

	/** 设置rightbtn的显示的文字 */
	public void setConfirmBtnString(){
		// With 3 people chosen the button reads the confirm label followed by "(3)"; with 1 or
		// fewer it shows the plain label.
		if(GlobalData.chooseChatMemberNum > 1){
			rightBtn.setText(getResources().getText(R.string.clean_confirm)+"("+GlobalData.chooseChatMemberNum+")");
			rightBtn.setPadding(10, 0,10, 0);
		}else{
			rightBtn.setText(R.string.clean_confirm);
			rightBtn.setPadding(10, 0,10, 0);
		}
	}

	private void initSkin(){
		gobackBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarLeftBtnBg());
			titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	private void initListener() {
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		searchBtn.setOnClickListener(listener);
		rightBtn.setOnClickListener(listener);

		// Bound to the main looper, so messages from the search adapter are handled on the UI
		// thread, where the list can be refreshed.
		handler = new AddMemberHandler(getMainLooper());
	}

	private void initContent() {

		// These values are read from the static instance, which is set in its doOnCreate and
		// cleared in its onDestroy, so this screen depends on that activity still being alive.
		isLimitCheckMaxCount = AddChatMemberMainActivity.instance.isLimitCheckMaxCount;
		deletePersonCount = AddChatMemberMainActivity.instance.deletePersonCount;
		isAddMem = AddChatMemberMainActivity.instance.isAddMem;
		isFromMessage  =AddChatMemberMainActivity.instance.isFromMessage;
		basechatId = AddChatMemberMainActivity.instance.basechatId;
		
		if (type == 2) {// 个人组织架构
			persons = CustomGroupCache.getInstance().findPersonsByGid(groupId);

		} else {
			Group group = GroupCache.getInstance().findGroupById(groupId);
			if (group == null) {
				persons = null;
			} else {
				persons = group.getMemberPersonList();
			}
		}

		// Each person is wrapped with the flag 1. With no persons, personsItem becomes null rather
		// than empty, and that null is what both the list adapter and the search adapter receive.
		if (persons != null && persons.size() > 0) {
			for (final Person person : persons) {
				OrganPerson organPerson = new OrganPerson(person, 1);
				personsItem.add(organPerson);
			}
		} else {
			personsItem = null;
		}

		adapter = new AddChatGroupMemAdapter(this, personsItem);
		memLv.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				AddChatGroupMemActivity.this.finish();
				break;

				/** 下拉查询按钮 */
			case R.id.refreshSearchBtn:
				// The title height at click time sets how far the content slides up over 200 ms;
				// setFillAfter keeps it at -h until the end callback takes over.
				final int h = titleLayout.getHeight();

				TranslateAnimation animation = new TranslateAnimation(0, 0,
						0, -h);
				animation.setDuration(200);
				animation.setFillAfter(true);

				// This reverse slide is not started here; it goes to the cancel listener and runs
				// when the search dialog is cancelled.
				TranslateAnimation animationBack = new TranslateAnimation(0, 0,
						-h, 0);
				animationBack.setDuration(200);

				rootLayout.startAnimation(animation);

				dialog = new SearchResultDialog(
						AddChatGroupMemActivity.this);
				dialog.setAdapter(new AddChatMemSearchAdapter(personsItem,
						AddChatGroupMemActivity.this, 0, handler));
				dialog.setOnCancelListener(new OnSearDialogCancelListener(h,animationBack));

				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The dialog is shown only after the slide finishes: the animation is
						// cleared, the title bar is removed, and the content is shifted down by h.
						rootLayout.setAnimation(null);
						titleLayout.setVisibility(RelativeLayout.GONE);
						rootLayout.offsetTopAndBottom(h);
						dialog.show();
					}
				});
				animationBack.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Net shift returns to zero: the cancel listener first moves the content
						// by -h, and this adds +h back when the slide-down ends.
						rootLayout.offsetTopAndBottom(h);
						titleLayout.requestLayout();
					}
				});
				break;
			case R.id.common_titlebar_rightBtn:
				// A nonzero IS_ACCOUNT_ONLINE blocks adding members to a multi-person chat and
				// only shows the offline toast.
				if(isAddMem&&GlobalData.IS_ACCOUNT_ONLINE != 0){
					AndroidUtil.showShortToast(AddChatGroupMemActivity.this, R.string.offline_login_cue);
					return;
				}
				
				/** 检查选中人数 */
				if(isLimitCheckMaxCount){
					// Example: 195 checked plus 6 fixed members is 201, over 200, so it is
					// rejected. Zero checked, or only the current user checked with no fixed
					// members, gives the no-participant toast. Only the current user checked with
					// fixed members just closes this screen.
					int allPersonSize = PersonCache.getAllCheckedPersons();
					if(allPersonSize+deletePersonCount>200){
						AndroidUtil.showShortToast(AddChatGroupMemActivity.this, R.string.select_person_over_count);
						return;
					}else if(allPersonSize<1||(allPersonSize == 1&&deletePersonCount == 0&&GlobalData.currentAccount.person.isCheck)){
						AndroidUtil.showShortToast(AddChatGroupMemActivity.this, R.string.no_any_participater);
						return;
					} else if(allPersonSize == 1&&GlobalData.currentAccount.person.isCheck){
						// 只选中了自己
						finish();
						return;
					}
				}
			// For mode 1 with exactly one checked person, the person must have an existing type-1
			// chat or be found in PersonCache; otherwise the toast is shown and navigation stops.
			// Mode 3 runs the same check on getAllOtherEnablePersons.
			if(isFromMessage==1){
				ArrayList<Person> checkSize = PersonCache.getCheckedPersons();
				if(checkSize.size()==1){
					long personId = checkSize.get(0).personId;
					BaseChat bc =  BaseChatCache.getBaseChatByCreateId(personId, (short) 1);
					if(bc==null){
						Person person = PersonCache.getPersonById(personId);
						if(person==null){
							AndroidUtil.showShortToast(AddChatGroupMemActivity.this, R.string.chat_person_is_not_exist);
							return;
						}
					}
				}
			}else if(isFromMessage==3){
					ArrayList<Person> checkSize = PersonCache.getAllOtherEnablePersons();
					if(checkSize.size()==1){
						long personId = checkSize.get(0).personId;
						BaseChat bc =  BaseChatCache.getBaseChatByCreateId(personId, (short) 1);
						if(bc==null){
							Person person = PersonCache.getPersonById(personId);
							if(person==null){
								AndroidUtil.showShortToast(AddChatGroupMemActivity.this, R.string.chat_person_is_not_exist);
								return;
							}
						}
					}
			}
				// CLEAR_TOP brings the main screen back above this one, and isToChat true makes
				// its initContent call toGoToChat at once. The other extras carry the flags copied
				// in initContent.
				Intent toChat = new Intent();
				toChat.setClass(AddChatGroupMemActivity.this, AddChatMemberMainActivity.class);
				toChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toChat.putExtra("from_conver", isFromMessage);
				toChat.putExtra("from_multi",isAddMem);
				toChat.putExtra("limit_check_count",isLimitCheckMaxCount);
				toChat.putExtra("enable_person_count",deletePersonCount);
				toChat.putExtra("basechatId",basechatId);
				toChat.putExtra("isToChat", true);
				startActivity(toChat);
			break;
			}
		}
	}

	/**
	 * On cancel, moves the content up by height, starts the reverse slide and shows the title bar
	 * again.
	 */
	private class OnSearDialogCancelListener implements
			android.content.DialogInterface.OnCancelListener {

		private int height;
		private TranslateAnimation animation;

		public OnSearDialogCancelListener(int h, TranslateAnimation animation) {
			this.height = h;
			this.animation = animation;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			rootLayout.offsetTopAndBottom(-height);
			rootLayout.startAnimation(animation);
			titleLayout.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	private class AddMemberHandler extends Handler{

		public AddMemberHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1 and 2 are handled alike. The dialog is set on the first search-button press;
			// the adapter that posts these messages is created in that same press.
			switch (msg.what) {
			case 1:
				adapter.refreshListView();
				dialog.clearKey();
				break;
			case 2:
				adapter.refreshListView();
				dialog.clearKey();
				break;
			}
		}
	}
}
