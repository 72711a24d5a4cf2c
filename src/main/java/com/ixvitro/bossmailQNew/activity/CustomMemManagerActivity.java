/*
 * Manages the members of one discussion group, identified by the long "groupId" extra.
 * CustomMemManagerModel loads the group and its item list, which CustomMemManagerAdapter shows in
 * a SlideListView; if the group cannot be found, the screen toasts and finishes. Removing a member
 * asks for confirmation, checks the network and sends a SendCustomGroupMessage with the remaining
 * member ids through CustomGroupManager. A callback holding ViewHandler is attached to that
 * request. ViewHandler reacts to 232 (reload), 233 (failure), 234 (group gone) and the
 * custom-group update/delete notices. registerListener is paired with unregisterListener in
 * onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customgroup.UpdateCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.custommem.CustomMemManagerAdapter;
import com.ixvitro.bossmailQNew.activity.custommem.CustomMemManagerModel;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/***
 * 单个群组的成员管理
 * 
 */
public class CustomMemManagerActivity extends CoreActivity{
	
	/**
	 * Read as a long; a missing extra yields 0.
	 */
	public static final String INTENT_ID_KEY = "groupId" ;
	
	public RelativeLayout rootLayout ;
	private RelativeLayout titleLayout ;
	private SlideListView listView ;
	
	private Button backBtn ;
	private Button rightBtn ;
	
	private TextView titleTv ;
	
	private Handler handler ;
	
	private CustomMemManagerModel model ;
	private CustomMemManagerAdapter adapter ;
	private ZzyDialog delDialog ;
	private Dialog pd;
	
	private long groupId ;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.custom_mem_manager_layout) ;
		
		initView() ;
		initListener() ;
		initContent() ;
	}
	
	private void initView(){
		backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn) ;
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn) ;
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName) ;
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout) ;
		
		backBtn.setText(R.string.goback) ;
		rightBtn.setVisibility(View.GONE) ;
		
		rootLayout = (RelativeLayout) findViewById(R.id.totalView) ;
		listView = (SlideListView) findViewById(R.id.customMemList) ;
		
		initSkin() ;
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
		// The slide listener is active only while the screen is in front; onPause removes it
		// again.
		listView.registOnSlideListener();
	}
	
	@Override
	protected void onPause() {
		super.onPause() ;
		
		// A slide-off notice with null is broadcast before the listener is removed.
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
		listView.removeOnSlideListener();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg()) ;
	}
	
	private void initListener(){
		// Created before initContent, so getHandleMessage and the delete callback always find a
		// handler.
		handler = new ViewHandler() ;
		BtnOnClickListener listener = new BtnOnClickListener() ;
		backBtn.setOnClickListener(listener);
	}
	
	private void initContent(){
		groupId = getIntent().getLongExtra(INTENT_ID_KEY, 0) ;
		
		model = new CustomMemManagerModel(this, groupId) ;
		adapter = new CustomMemManagerAdapter(this,listView, model.getItemList()) ;
		listView.setAdapter(adapter);
		// Registered before the existence check. If the group is missing, finish() still leads to
		// onDestroy, which unregisters it.
		model.registerListener();
		
		if(model.getCustomGroup()==null){
			AndroidUtil.showShortToast_All(this, R.string.custom_group_is_not_exist);
			finish();
			return ;
		}
		
		setTitleName();
	}

	/**
	 * 修改标题栏名字
	 */
	public void setTitleName(){

		// Title is the group name followed by the member count in parentheses. The count is the
		// raw list size, including any null entries.
		titleTv.setText(model.getCustomGroup().name + "(" + model.getCustomGroup().getMembers().size() +
				getResources().getString(R.string.broadcast_send_error2) + ")");

	}
	
	public void refleshAdapter(){
		adapter.notifyDataSetChanged() ;
	}
	
	/**
	 * 进入添加群组成员界面
	 */
	public void toAddMembers(){
		// Each non-null member whose type flag is false is marked checked and disabled and
		// counted. For example, with three members where one has type true, had_choose_member is
		// 2. The current user is also checked and disabled, but is not counted.
		GlobalData.IS_NEED_GROUP_CHECK = false;

		int hadChooseCount = 0 ;
		
		GlobalData.chooseChatMemberNum = 0;
		Intent intent = new Intent();
		intent.setClass(this, AddGroupMemberMainActivity.class);
		//已选的人
		ArrayList<Person> choseMemberList = new ArrayList<Person>();
		
		List<Person> gcMemberList = model.getCustomGroup().getMembers();
		if(gcMemberList.size()>0){
			for(Person p:gcMemberList){
				if(p!=null&&!p.type){
					p.setCheck(true);
					p.setEnable(false);
					hadChooseCount++;
				}
			}
		}
		GlobalData.currentAccount.person.setCheck(true);
		GlobalData.currentAccount.person.setEnable(false);
		
		intent.putExtra("groupId", groupId);
		intent.putExtra("type", 0);
		intent.putExtra("had_choose_member", hadChooseCount) ;
		startActivity(intent);
	}
	
	/**
	 * Lets other objects build messages that are handled by ViewHandler on the main thread.
	 */
	public Message getHandleMessage(){
		return this.handler.obtainMessage() ;
	}
	
	public void showAlertDialog(final long personId){
		
		 // The dialog is created once, but the confirm listener is replaced on every call, so it
		 // always captures the personId just passed in.
		 if(delDialog == null ){
			 delDialog = new ZzyDialog(this) ;
			 delDialog.setContentText(R.string.sure_to_del_mem);
			 delDialog.setConfirmText(R.string.clean_confirm);
		 }
		 delDialog.setConfirmBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 发送删除通知
				delDialog.dismiss() ;
				
				// Proceeds only when ToastForNetState returns true; otherwise nothing is sent and
				// no progress dialog appears.
				if(ZzyUtil.ToastForNetState(CustomMemManagerActivity.this, true)){
					showDialog() ;
					CustomGroup group = model.getCustomGroup();
					// The request keeps the group's sId, name and orderId and changes only the
					// member id string, which leaves out personId.
					String memIds = model.getMemIdsWithOut(personId);
					SendCustomGroupMessage gcMessage = new SendCustomGroupMessage(
							group, group.sId, group.name, memIds,group.orderId, (short)100);
					CustomGroupManager groupManager = new CustomGroupManager();
					UpdateCustomMessageCallback callback = new UpdateCustomMessageCallback(
							handler, group, group.name, memIds,group.orderId);
					try {
						groupManager.sendRequest(gcMessage, callback);
					} catch (IOException e) {
						e.printStackTrace();
						// A send failure is turned into message 233, which hides the progress
						// dialog and shows the failure toast.
						handler.sendEmptyMessage(233);
					}
				}
			}
		});
		delDialog.show() ;
	}
	
	private void showDialog(){
		// The progress dialog is created once and reused; hideDialog only dismisses it when it is
		// showing.
		if(pd==null){
			pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait)) ;
		}
		pd.show() ;
	}
	
	private void hideDialog(){
		if(pd!=null && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	private class BtnOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			int id = view.getId() ;
			
			if(id == R.id.common_titlebar_leftBtn){
				finish() ;
			}
		}
	}
	
	private class ViewHandler extends Handler{
		public ViewHandler() {
			super(CustomMemManagerActivity.this.getMainLooper()) ;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			
			switch(msg.what){
				// Success path: the model data is reloaded for the same groupId, then the title
				// count and the list are redrawn.
				case 232:
					model.initData(groupId);
					setTitleName();
					refleshAdapter();
					hideDialog() ;
					break ;
				case 233:
					hideDialog() ;
					AndroidUtil.showShortToast_All(CustomMemManagerActivity.this, R.string.result_failure);
					break ;
				case GlobalConstant.CUSTOM_GROUP_UPDATE_GROUP:
					model.initData(groupId) ;
					setTitleName();
					refleshAdapter() ;
					break ;
				
				// The group was deleted while open, so the screen closes.
				case GlobalConstant.CUSTOM_GROUP_DEL_GROUP:
					AndroidUtil.showShortToast_All(CustomMemManagerActivity.this, R.string.custom_group_is_not_exist);
					
					finish() ;
					break ;
				
				// Like the delete notice, but the progress dialog is dismissed first.
				case 234:
					hideDialog() ;
					AndroidUtil.showShortToast_All(CustomMemManagerActivity.this, R.string.custom_group_is_not_exist);
					finish() ;
					break ;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
		
		// Runs after super.onDestroy; this pairs with registerListener in initContent.
		model.unregisterListener() ;
	}
}
