/*
 * Shows the details of one group, picked by the "groupId" intent extra, either a custom group from
 * CustomGroupCache (type 0) or a work group from GroupCache (any other type). initContent fills
 * the title, member count and name, and runs again whenever a cache notice for the same id posts
 * 206 or 226 to the main-thread handler. Clicks open the member list, rename or member-management
 * screens, or a confirm dialog that sends a delete-custom-group, dismiss-group (host) or
 * exit-group request. Network callbacks post 212 for failure or 213 for success; the handler then
 * hides the wait dialog and either shows a toast or finishes. The activity registers with both
 * caches in doOnCreate and unregisters in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customgroup.DelCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.ICustomGroupNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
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

public class GroupMessageActivity extends CoreActivity implements ICustomGroupNotice,IGroupNotice {
	private RelativeLayout  titleLayout;
	private Button gobackBtn,rightBtn,deleteBtn,bottomBtn;
	private TextView titleTv,groupMemTitleTv,groupMemTv,groupNameTitleTv,groupNameTv;
	private LinearLayout groupMemLayout,groupNameLayout,groupManageLayout;
	private ZzyDialog dialog;
	/**
	 * 0 means custom-group mode and other values mean work-group mode in most branches, though the
	 * member-management guard tests type==1 explicitly.
	 */
	private int type;
	/**
	 * Defaults to 0 when the extra is absent, and is compared with sId in the update notices.
	 */
	private long groupId;
	private CustomGroup customGroup;
	private Group group;
	/**
	 * Created lazily by showDialog and reused afterwards, so repeated showDialog calls show the
	 * same instance.
	 */
	private Dialog loadDialog;
	/**
	 * Bound to the main looper in initListener, so results posted from network callbacks run their
	 * UI work on the main thread.
	 */
	private Handler handler;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.group_message_layout);
		type = getIntent().getIntExtra("type", 0);
		groupId = getIntent().getLongExtra("groupId", 0);
		// initListener creates the handler before the cache registrations below, so any update
		// notice that arrives after registering finds the handler non-null. Registration still
		// happens even if initContent has already called finish(); onDestroy undoes it.
		initView();
		initListener();
		initContent();
		CustomGroupCache.getInstance().registerINotice(this);
		GroupCache.getInstance().registerINotice(this);
	}

	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		groupMemLayout = (LinearLayout)findViewById(R.id.members_list_layout);
		groupMemTitleTv = (TextView)findViewById(R.id.members_list_title);
		groupMemTv = (TextView)findViewById(R.id.members_num);
		groupNameLayout = (LinearLayout)findViewById(R.id.group_name_layout);
		groupNameTitleTv = (TextView)findViewById(R.id.group_name_title);
		groupNameTv = (TextView)findViewById(R.id.group_name);
		groupManageLayout = (LinearLayout)findViewById(R.id.members_manager_layout);
		bottomBtn = (Button)findViewById(R.id.group_msg_bottom_btn);
		deleteBtn = (Button)findViewById(R.id.group_msg_delete_btn);
		gobackBtn.setText(R.string.goback);
		// INVISIBLE keeps the button's layout space, unlike GONE.
		rightBtn.setVisibility(View.INVISIBLE);
		
		initSkin();
	}

	private void initSkin() {
		gobackBtn.setBackgroundResource(skinManager.getiSkin()
				.getTitlebarLeftBtnBg());
		titleLayout.setBackgroundResource(skinManager.getiSkin()
				.getTitleBarBg());
	}
	
	private void initListener(){
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		groupMemLayout.setOnClickListener(listener);
		groupNameLayout.setOnClickListener(listener);
		groupManageLayout.setOnClickListener(listener);
		bottomBtn.setOnClickListener(listener);
		deleteBtn.setOnClickListener(listener);
		handler = new GroupMsgHandler(getMainLooper());
	}
	
	/**
	 * update content when oncreate or callback refresh
	 */
	private void initContent(){
		if(type==0){
			CustomGroupCache.getInstance().getSingleCustomGroupCountNoDel(groupId);
			customGroup = CustomGroupCache.getInstance().findCustomGroupById(groupId);
			groupMemTitleTv.setText(R.string.custom_group_member);
			groupNameTitleTv.setText(R.string.custom_group_name);
			bottomBtn.setText(R.string.custom_group_delete);
			if(customGroup!=null){
				titleTv.setText(customGroup.name);
				groupMemTv.setText(customGroup.allCount
						+ getResources().getString(R.string.broadcast_send_error2).toString());
				groupNameTv.setText(customGroup.name);
			}else{
				titleTv.setText(R.string.custom);
				AndroidUtil.showShortToast_All(this, R.string.custom_group_is_not_exist);
				finish();
			}
		}else{
			group = GroupCache.getInstance().findGroupById(groupId);
			groupMemTitleTv.setText(R.string.chat_msg_group_members);
			groupNameTitleTv.setText(R.string.chat_msg_group_name);
			if(group!=null){
				titleTv.setText(group.name);
				groupMemTv.setText(group.members.size()
						+ getResources().getString(R.string.broadcast_send_error2).toString());
				groupNameTv.setText(group.name);
				// Host identity is a personId comparison with the current account. The host gets
				// the delete button in place of the bottom button, and any other member sees the
				// bottom button relabelled as exit. A rerun only changes visibility in this one
				// direction.
				if (group.host.personId == GlobalData.currentAccount.person.personId) {
					bottomBtn.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					bottomBtn.setText(R.string.group_exit);
				}
			}else{
				titleTv.setText(R.string.group);
				AndroidUtil.showShortToast_All(this, R.string.work_group_is_not_exist);
				finish();
			}
		}
	}
	/**
	 * 单击事件监听类
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;	
			case R.id.members_list_layout:
				if(type==0){
					if(customGroup==null){
						AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.custom_group_is_not_exist);
						finish();
						break;
					}
					// The custom member list opens only when allCount is non-zero and passes the
					// member object itself. The work-group list always opens and passes only sId.
					// The title appends the count, e.g. 3 members gives "(3人)".
					if (customGroup.allCount != 0) {
						Intent customIntent = new Intent(GroupMessageActivity.this,
								ParticipatePersonActivity.class);
						customIntent.putExtra("participate_title",
								getString(R.string.participate_custom_member_list) + "("
										+ customGroup.allCount + "人)");
						customIntent.putExtra("participate_psersons",customGroup.member);
						customIntent.putExtra("participate_is_custom", true);
						customIntent.putExtra("isCustomParticipate", true);
						customIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(customIntent);
					}
				}else{
					if(group==null){
						AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.work_group_is_not_exist);
						finish();
						break;
					}
					Intent groupIntent = new Intent(GroupMessageActivity.this, ParticipatePersonActivity.class);
					groupIntent.putExtra("participate_title", getString(R.string.participate_group_member_list)
							+ "(" + group.members.size() + "人)");
					groupIntent.putExtra("participate_group_id", group.sId);
					groupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(groupIntent);
				}
				break;
			case R.id.group_name_layout:
				if(type==0){
					if(customGroup==null){
						AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.custom_group_is_not_exist);
						finish();
						break;
					}
					Intent renameIntent = new Intent();
					renameIntent.setClass(GroupMessageActivity.this, EditActivity.class);
					renameIntent.putExtra("groupId", groupId);
					renameIntent.putExtra("type", type);
					startActivity(renameIntent);	
				}else{
					if(group==null){
						// The work-group branch reuses the custom-group "not exist" string; both
						// branches launch EditActivity with the same extras.
						AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.custom_group_is_not_exist);
						finish();
						break;
					}
					Intent renameIntent = new Intent();
					renameIntent.setClass(GroupMessageActivity.this, EditActivity.class);
					renameIntent.putExtra("groupId", groupId);
					renameIntent.putExtra("type", type);
					startActivity(renameIntent);
				}
				break;
			case R.id.members_manager_layout:
				if(customGroup==null&&type==0){
					AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.custom_group_is_not_exist);
					finish();
					break;
				}
				if(group == null&&type==1){
					AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.work_group_is_not_exist);
					finish();
					break;
				}
				// Only groupId and type go in the intent; the check and enable flags are set
				// directly on the Person objects returned here and on the current account's
				// person.
				Intent managerIntent = new Intent();
				managerIntent.setClass(GroupMessageActivity.this, AddGroupMemberActivity.class);
				List<Person> persons = new ArrayList<Person>();
				if(type==0){
					persons = customGroup.getMembers();
				}else{
					persons = group.getMemberPersonList();
					// In work-group mode the host is marked checked and disabled, so it cannot be
					// unchecked.
					group.host.getPerson().setCheck(true);
					group.host.getPerson().setEnable(false);
				}
				if (persons != null && persons.size() > 0) {
					for (Person ep : persons) {
						// Null entries and persons whose type is true are left unchecked.
						if (ep != null && !ep.type) {
							ep.setCheck(true);
						}
					}
				}
				GlobalData.currentAccount.person.setCheck(true);
				GlobalData.currentAccount.person.setEnable(false);
				managerIntent.putExtra("groupId", groupId);
				managerIntent.putExtra("type", type);
				startActivity(managerIntent);
				break;
				
			case R.id.group_msg_bottom_btn:
				if(type==0){
					if(customGroup==null){
						AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.custom_group_is_not_exist);
						finish();
						break;
					}
				}else{
					if(group==null){
						AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.work_group_is_not_exist);
						finish();
						break;
					}
				}
				showAlertDialog();
				break;
			case R.id.group_msg_delete_btn:
				// This button is made visible only for the host in initContent, so this path
				// always leads to the dismiss-group confirmation.
				if(group==null){
					AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.work_group_is_not_exist);
					finish();
					break;
				}
				showAlertDialog();
				break;
			default:
				break;
			}
		}
	}

	/**显示删除/退出提示框
	 */
	public void showAlertDialog() {
        if (dialog == null) {
            dialog = new ZzyDialog(GroupMessageActivity.this);
            if(type==0){
            	dialog.setContentText(R.string.sure_to_del_custom);
            }else{
                if (group.host.personId == GlobalData.currentAccount.person.personId) {
                    dialog.setContentText(R.string.sure_to_dismiss_group);
                } else {
        			dialog.setContentText(R.string.sure_to_exit_group);
                }
            }
			dialog.setConfirmText(R.string.clean_confirm);
            dialog.setConfirmBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                dialog.dismiss();
					if (ZzyUtil.ToastForNetState(GroupMessageActivity.this, true) == true) {
				        showDialog();
				        if(type==0){
				        	List<CustomGroup> customGroups = new ArrayList<CustomGroup>();
				        	customGroups.add(customGroup);
				        	// Wraps the single custom group in a one-element list and builds the
				        	// request with short code 102.
				        	SendCustomGroupMessage scgm = new SendCustomGroupMessage(customGroups, (short) 102);
				        	CustomGroupManager cgm = new CustomGroupManager();
				        	// The callback receives the handler and the group so that it can
				        	// report back to this screen.
				        	com.ixvitro.comm.thread.data.IMessageCallBack cb = new DelCustomMessageCallback(handler, customGroup);
				        	showDialog();
				            try {
								cgm.sendRequest(scgm, cb);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(212);
							}
				        }else{
			                // The host dismisses the whole group. Anyone else sends an exit
			                // request whose id list holds only the current account's personId.
			                if (group.host.personId == GlobalData.currentAccount.person.personId) {
					        	GroupManager gm = new GroupManager();
		        	    		DeleteGroupCallback callback = new DeleteGroupCallback();
					        	try {
					        		gm.sendDeleteGroup(groupId, callback);
					        		showDialog();
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(212);
								}
                            } else {
				        		GroupManager gm = new GroupManager();
				        		try {
					                List<Long> ids = new ArrayList<Long>();
					                ids.add(GlobalData.currentAccount.person.personId);
        			        		ExitGroupCallback callback = new ExitGroupCallback(ids);
									gm.sendExitGroupRequest(groupId, ids, callback);
									showDialog();
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(212);
								}
                            }
				        }
					}
				}
            });
        }
        dialog.show();
    }
	
	/**
	 * doSendSuccess does nothing; the outcome comes from handleResult, which parses the reply with
	 * executeDeleteGroup and posts 213 when the state is 0 and 212 otherwise. A send failure also
	 * posts 212.
	 */
	private class DeleteGroupCallback implements IMessageCallBack{

		@Override
		public void doSendSuccess(byte[] data) {
			
		}
		
		@Override
		public void doSendFailure() {
			handler.sendEmptyMessage(212);
		}

		@Override
		public void handleResult(byte[] data) throws ConvertDataException {
			GroupManager gm = new GroupManager();
			int state = (int) gm.executeDeleteGroup(data);
			if (state == 0) {
				handler.sendEmptyMessage(213);
			}else{
				handler.sendEmptyMessage(212);
			}
		}
	}
	
	private class ExitGroupCallback implements IMessageCallBack {

		/**
		 * The ids sent in the exit request, passed with groupId to executeExitGroup when the reply
		 * is parsed. A state of 0 posts 213 and anything else posts 212.
		 */
		private List<Long> delList;
		
		public ExitGroupCallback(List<Long> delList) {
			this.delList = delList;
		}
		
		@Override
		public void doSendSuccess(byte[] data) {
			
		}
		
		@Override
		public void doSendFailure() {
			handler.sendEmptyMessage(212);
		}

		@Override
		public void handleResult(byte[] data) throws ConvertDataException {
			GroupManager gm = new GroupManager();
			int state = (int) gm.executeExitGroup(data,delList, groupId);
			if (state == 0) {
				handler.sendEmptyMessage(213);
			}else{
				handler.sendEmptyMessage(212);
			}
		}
	}
	
	/**
	 * dialog show
	 */
	private void showDialog() {
		if (loadDialog == null) {
			loadDialog = AndroidUtil.createCustomeDialog(this,
					R.string.please_wait);
		}
		loadDialog.show();
	}

	/**
	 * dialog hide
	 */
	private void hideDialog() {
		// Dismisses only a created dialog that is currently showing, so calling this before
		// showDialog or twice in a row does nothing.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
	
	/**
	 * Handles refresh and delete/exit results on the main thread
	 */
	public class GroupMsgHandler extends Handler {

		public GroupMsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 230 and 213 hide the wait dialog and close the screen; 231 and 212 hide it and show
			// a failure toast, and the two use different toast helpers.
			case 230:
				hideDialog();
				finish();
				break;
				
			case 231:
				hideDialog();
				AndroidUtil.showShortToast_All(GroupMessageActivity.this, R.string.result_failure);
				break;
			case 213:
				hideDialog();
				finish();
				break;
				
			case 212:
				hideDialog();
				AndroidUtil.showShortToast(GroupMessageActivity.this, R.string.result_failure);
				break;
			case 206:
			// Cache notices for this group re-run initContent on the main thread, which may finish
			// the screen if the group is no longer found.
			case 226:	
				initContent();
				break;
				
			default:
				break;
			}
		}
	}

	@Override
	public void addGroup(Group group) {
		
	}

	@Override
	public void deleteGroup(long sId) {
		
	}

	/**
	 * Only updates whose sId equals groupId trigger a refresh; add and delete notices for either
	 * cache are ignored.
	 */
	@Override
	public void updateGroup(Group group, boolean isMemChanged) {
		if(group.sId==groupId){
			handler.sendEmptyMessage(206);
		}
	}

	@Override
	public void addCustomGroup(CustomGroup customgroup) {
		
	}

	@Override
	public void deleteCustomGroup(long sId) {
		
	}

	@Override
	public void updateCustomGroup(CustomGroup customgroup, boolean isMemChanged) {
		if(customgroup.sId==groupId){
			handler.sendEmptyMessage(226);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from both caches so that neither keeps calling into this destroyed activity.
		CustomGroupCache.getInstance().removeINotice(this);
		GroupCache.getInstance().removeINotice(this);
		super.onDestroy();
	}

}
