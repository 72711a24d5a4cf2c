/*
 * Lets the user choose the members of either a custom group (type 0) or a work group (any other
 * type) and sends the changes to the server. On create it reads the type and group id from the
 * intent and looks the group up in its cache, closing at once if the group is missing. It then
 * seeds the list adapter with the current member count. Picks made in the list or in the search
 * dialog arrive as messages 1 and 2 on a main-looper handler, and the checked people are held in
 * PersonCache. On confirm, a custom group gets its member string rewritten and sent in one update.
 * A work group instead sends an add request and chains any delete request from the add callback.
 * Each network callback reports back through the same handler, which closes the progress dialog
 * and either finishes or shows a toast.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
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
import com.ixvitro.bossmailQNew.activity.addmember.AddGroupMemSearchAdapter;
import com.ixvitro.bossmailQNew.activity.customgroup.UpdateCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.group.AddGroupMemberAdapter;
import com.ixvitro.bossmailQNew.activity.group.AddGroupMemberModel;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.ixvitro.comm.thread.data.ConvertDataException;

/**
 * 添加群人员
 */
public class AddGroupMemberActivity extends CoreActivity {
	
	/**
	 * These two values are also the handler's message codes for a person being checked (1) or
	 * unchecked (2).
	 */
	public static final int ADD_GROUP_MEMBER = 1;
	public static final int REMOVE_GROUP_MEMBER = 2;
	/**
	 * Read from the "type" extra, defaulting to 0; 0 selects the custom-group path and any other
	 * value the work-group path.
	 */
	private int type;
	/**
	 * Read from the "groupId" extra, defaulting to 0; used both for the cache lookup and in every
	 * add or delete request.
	 */
	private long groupId;
	private CustomGroup customGroup;
	private Group group;
	
	private ListView listView;
	private Button gobackBtn;
	private Button confirmBtn;
	private TextView titleTv;
	private Button searchBtn;
	private RelativeLayout titleLayout;
	private LinearLayout rootLayout;
	
	private AddGroupMemberAdapter adapter;
	private AddGroupMemberModel model;
	private Dialog progressDialog;
	private Handler handler;
	/**
	 * Null until the search button is first pressed; each press replaces it, so the handler only
	 * clears the newest dialog's key.
	 */
	private SearchResultDialog dialog;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_group_members_layout);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		groupId = intent.getLongExtra("groupId", 0);
		
		initViews();
		initListener();
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skin backgrounds are reapplied on every resume, not just once in doOnCreate.
		initSkin();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		gobackBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		confirmBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		rootLayout = (LinearLayout)findViewById(R.id.add_group_member_layout);
		searchBtn = (Button)findViewById(R.id.refreshSearchBtn);
		listView = (ListView)findViewById(R.id.addGroupMemLv);
		
		gobackBtn.setText(R.string.goback);
		titleTv.setText(R.string.member_manage);
	}
	
	/**
	 * 设置皮肤
	 */
	private void initSkin(){
		gobackBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarLeftBtnBg());
		confirmBtn.setBackgroundResource(skinManager.getiSkin().getTitlebarRightBtnBg());
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	
	/**
	 * 添加监听器
	 */
	private void initListener(){
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		confirmBtn.setOnClickListener(listener);
		searchBtn.setOnClickListener(listener);
	}
	
	private void initContent(){
		// Built on the main looper, so every message this handler gets, including those posted
		// from network callbacks, is handled on the UI thread.
		handler = new AddGroupMemHandler(getMainLooper());
		int checkNum = 0;
		if(type == 0) {
			customGroup = CustomGroupCache.getInstance().findCustomGroupById(groupId);
			if(customGroup == null) {
				AndroidUtil.showShortToast_All(AddGroupMemberActivity.this, R.string.custom_group_is_not_exist);
				finish();
				return;
			}
			// A custom group seeds the count with allCount plus one (allCount 4 gives 5), while a
			// work group uses its member list size.
			checkNum = customGroup.allCount + 1;
		} else {
			group = GroupCache.getInstance().findGroupById(groupId);
			if(group == null) {
				AndroidUtil.showShortToast_All(AddGroupMemberActivity.this, R.string.work_group_is_not_exist);
				finish();
				return;
			}
			checkNum = group.members.size();
		}
		adapter = new AddGroupMemberAdapter(this,listView,type,checkNum);
		listView.setAdapter(adapter);
		// Only type 1 builds the model with false; type 0 and every other value pass true.
		if(type == 1) model = new AddGroupMemberModel(this,false,handler);
		else model = new AddGroupMemberModel(this,true,handler);
		adapter.setItemList(model.getDataList());
		adapter.refreshListView();
	}
	
	public void setConfirmBtnString(){
		// The count is shown only when more than one person is checked, e.g. 3 checked gives the
		// confirm label followed by "(3)".
		if(adapter.getCheckNum() > 1){
			//更改确定按钮文字，添加个文字人数
			confirmBtn.setText(getResources().getText(R.string.clean_confirm)+
					"("+adapter.getCheckNum()+")");
			confirmBtn.setPadding(10, 0, 10, 0);
		}else{
			confirmBtn.setText(R.string.clean_confirm);
			confirmBtn.setPadding(10, 0, 10, 0);
		}
	}
	
	private void showDialog() {
		// Created lazily on first use and then reused for every later request.
		if(progressDialog == null) {
			progressDialog = AndroidUtil.createCustomeDialog(AddGroupMemberActivity.this, getResources().getString(R.string.please_wait));
		}
		progressDialog.show();
	}
	
	private void hideDialog() {
		// Does nothing if the dialog was never created or is already closed, so every result
		// message can call it.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Kept apart from 1 and 2 because selection counting and request results share the same
	 * handler.
	 */
	private static final int EXEC_SUCCESS = 232;
	private static final int EXEC_FAILURE = 233;
	private static final int UPDATE_FAILURE = 234;

	private class AddGroupMemHandler extends Handler{

		public AddGroupMemHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_GROUP_MEMBER://添加列表中的人员计数
				adapter.getAddCheckNum();
				//当人员选显中有点击事件时，将搜索框中搜索值设为空
				if(dialog != null) dialog.clearKey();
				break;
			case REMOVE_GROUP_MEMBER://删除列表中的人员计数
				adapter.getRemoveCheckNum();
				//当人员选显中有点击事件时，将搜索框中搜索值设为空
				if(dialog != null) dialog.clearKey();
				break;
			case EXEC_SUCCESS:
				hideDialog();
				finish();
				break;
			case EXEC_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast_All(AddGroupMemberActivity.this, R.string.result_failure);
				break;
			// Treated like a missing group: a toast is shown and the screen closes.
			case UPDATE_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast_All(AddGroupMemberActivity.this, R.string.custom_group_is_not_exist);
				finish();
				break;
			default:break;
			}
		}
	}
	
	private class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn://返回
				finish();
				break;
			case R.id.common_titlebar_rightBtn://确定
				// A custom group (type 0) may have at most 200 checked and type 1 at most 1000;
				// other type values skip both limits.
				if(type == 0 && adapter.getCheckNum() > 200) {
					AndroidUtil.showShortToast_All(AddGroupMemberActivity.this, R.string.add_custom_mem_over_num);
				} else if(type == 1 && adapter.getCheckNum() > 1000) {
					AndroidUtil.showShortToast_All(AddGroupMemberActivity.this, R.string.add_group_mem_over_num);
				} else {
					// Nothing is sent unless ZzyUtil.ToastForNetState returns true.
					if (ZzyUtil.ToastForNetState(AddGroupMemberActivity.this, true)) {
						if(type == 0) {
							showDialog();
							ArrayList<Person> persons = PersonCache.getCheckedPersons();
							StringBuilder sb = new StringBuilder();
							if(persons != null && persons.size() > 0) {
								for(Person person : persons) {
									sb.append(person.personId);
									sb.append(",");
								}
								// Joins the checked ids and drops the trailing comma, e.g. ids 7
								// and 9 give "7,9" with allCount 2. The cached customGroup object
								// is changed before the request is sent.
								customGroup.member = sb.substring(0, sb.length() - 1);
								customGroup.allCount = persons.size();
							} else {
								// An empty selection still sends an update, with an empty member
								// string and a count of 0.
								customGroup.member = "";
								customGroup.allCount = 0;
							}
							List<CustomGroup> customGroups = new ArrayList<CustomGroup>();
							customGroups.add(customGroup);
							SendCustomGroupMessage scgm = new SendCustomGroupMessage(customGroups, (short) 100);
							CustomGroupManager cgm = new CustomGroupManager();
							com.ixvitro.comm.thread.data.IMessageCallBack cb = new UpdateCustomMessageCallback(handler, customGroup, customGroup.name, customGroup.member, customGroup.orderId);
							try {
								cgm.sendRequest(scgm, cb);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(EXEC_FAILURE);
								
							}
						} else {
							// The lists are diffed both ways with contains, e.g. old [1,2,3] and
							// new [2,3,4] give add [4] and delete [1].
							List<Long> newPersons = PersonCache.getCheckedPersonIds();
							List<Long> oldPersons = group.getMemberIdList();
							GroupManager gm = new GroupManager();
							//添加的人员
							List<Long> addPersons = new ArrayList<Long>();
							for(long np : newPersons){
								if(!oldPersons.contains(np)) {
									addPersons.add(np);
								}
							}
							//删除的人员
							List<Long> delPersons = new ArrayList<Long>();
							for(long np : oldPersons){
								if(!newPersons.contains(np)) {
									delPersons.add(np);
								}
							}
							
							// Additions go first; any deletions wait until AddGroupMemberCallback
							// sees the add succeed. Deletions are sent directly only when there is
							// nothing to add.
							if(addPersons.size() > 0) {
								showDialog();
								AddGroupMemberCallback callback = new AddGroupMemberCallback(addPersons, delPersons);
								try {
									gm.sendAddMemberRequest(groupId, addPersons, callback);
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(EXEC_FAILURE);
								}
							} else if(delPersons.size() > 0) {
								showDialog();
								DeleteGroupMemberCallback callback = new DeleteGroupMemberCallback(delPersons);
								try {
									gm.sendExitGroupRequest(groupId, delPersons, callback);
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(EXEC_FAILURE);
								}
							} else {
								// When the selection matches the current members, the screen
								// closes without a request or a progress dialog.
								finish();
							}
						}
					} 
				}
				break;
			case R.id.refreshSearchBtn://搜索图标
				// The search view slides the root layout up by the title bar height over 200 ms.
				// fillAfter keeps it there until the end listener takes over.
				final int height = titleLayout.getHeight();
				final TranslateAnimation slideUp = new TranslateAnimation(0,0,0,-height);//上滑的动画
				slideUp.setDuration(200);
				slideUp.setFillAfter(true);
				final TranslateAnimation slideDown = new TranslateAnimation(0,0,-height,0);//下滑的动画
				slideDown.setDuration(200);
				rootLayout.startAnimation(slideUp);
				
				// A new dialog and search adapter are made on each tap, and both share this
				// activity's handler.
				dialog = new SearchResultDialog(AddGroupMemberActivity.this);
				dialog.setAdapter(new AddGroupMemSearchAdapter(AddGroupMemberActivity.this,false,handler));
				dialog.setOnCancelListener(new OnSearDialogCancelListener(height, slideDown));//搜索框取消时的监听器
				slideUp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// When the slide ends, the animation is removed, the title bar hidden and
						// the root shifted by the title height, and only then is the dialog shown.
						rootLayout.setAnimation(null);
						titleLayout.setVisibility(View.GONE);
						rootLayout.offsetTopAndBottom(height);
						dialog.show();
					}
				});

				slideDown.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// After the slide-down finishes, the root is shifted by the height again
						// and the title bar is asked to lay out anew.
						rootLayout.offsetTopAndBottom(height);
						titleLayout.requestLayout();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps the title height and slide-down animation captured when the search was opened. On
	 * cancel it reverses the offset, plays the slide and shows the title bar again.
	 */
	private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener{

		private int height;
		private TranslateAnimation animation;
		public OnSearDialogCancelListener(int height,TranslateAnimation animation){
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
	
	/**
	 * Only handleResult decides the outcome; doSendSuccess does nothing, and a send failure posts
	 * EXEC_FAILURE.
	 */
	private class AddGroupMemberCallback implements IMessageCallBack {

		private List<Long> addIds;
		private List<Long> delIds;
		
		public AddGroupMemberCallback(List<Long> addIds, List<Long> delIds){
			this.addIds = addIds;
			this.delIds = delIds;
		}
		@Override
		public void doSendSuccess(byte[] data) {
			
		}

		@Override
		public void doSendFailure() {
			handler.sendEmptyMessage(EXEC_FAILURE);
		}

		@Override
		public void handleResult(byte[] data) throws ConvertDataException {
			GroupManager gm = new GroupManager();
			// A result of 0 counts as success; any other value posts EXEC_FAILURE and skips the
			// pending deletions.
			int result = (int) gm.executeAddMember(data, addIds);
			if(result == 0) {
				if(delIds.size() > 0) {
					DeleteGroupMemberCallback callback = new DeleteGroupMemberCallback(delIds);
					try {
						// The chained delete reuses the outer groupId. EXEC_SUCCESS is then posted
						// by DeleteGroupMemberCallback rather than here.
						gm.sendExitGroupRequest(groupId, delIds, callback);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(EXEC_FAILURE);
					}
				} else {
					handler.sendEmptyMessage(EXEC_SUCCESS);
				}
			} else {
				handler.sendEmptyMessage(EXEC_FAILURE);
			}
		}
		
	}
	
	/**
	 * Handles the delete step, both when it is sent alone and when it is chained after an add; a
	 * result of 0 from executeExitGroup posts EXEC_SUCCESS.
	 */
	private class DeleteGroupMemberCallback implements IMessageCallBack {

		private List<Long> delIds;
		
		public DeleteGroupMemberCallback(List<Long> delIds){
			this.delIds = delIds;
		}
		@Override
		public void doSendSuccess(byte[] data) {
			
		}

		@Override
		public void doSendFailure() {
			handler.sendEmptyMessage(EXEC_FAILURE);
		}

		@Override
		public void handleResult(byte[] data) throws ConvertDataException {
			GroupManager gm = new GroupManager();
			int result = (int) gm.executeExitGroup(data, delIds, groupId);
			if(result == 0) {
				handler.sendEmptyMessage(EXEC_SUCCESS);
			} else {
				handler.sendEmptyMessage(EXEC_FAILURE);
			}
		}
		
	}
	
	/**
	 * 清空选择过的人员
	 */
	@Override
	protected void onDestroy() {
		// Checked people are kept in static PersonCache state, so they are cleared here so that
		// the next selection screen starts empty.
		PersonCache.clearCheckCount();
		super.onDestroy();
	}


}
