/*
 * Lists people in an XListView and, when the chosen model allows editing, lets the user check
 * members and delete them. initContent picks the model from intent extras, wraps the model's items
 * for the adapter, and sets the list footer and the title. The model is then registered with
 * PersonCache for person-change and offline callbacks until onDestroy removes it. The model
 * reports back through ParHandler messages for refresh and delete results.
 * CheckOrganizationAdapter reports check counts through changeCheck. The title-bar buttons switch
 * between browse mode and a select mode with cancel and delete.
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
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.adapter.ParOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.parperson.CheckOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.parperson.CustomMemberModel;
import com.ixvitro.bossmailQNew.activity.parperson.GroupMemberModel;
import com.ixvitro.bossmailQNew.activity.parperson.ParticipatePersonModel;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.List;

/**
 * 参与人显示界面
 *
 */
public class ParticipatePersonActivity extends CoreActivity implements 
														CheckOrganizationAdapter.ICheckCountChanged{
	//参与人类型
	public static final int TYPE_DEFAULT = 0;//默认
	/**
	 * Values of the "participate_type" extra. The extra is read only when "intent_from" is absent
	 * and a non-empty "participate_title" is given.
	 */
	public static final int TYPE_CUSTOM_MEMBER = 1;//同事圈成员
	public static final int TYPE_GROUP_MEMBER = 2;//群组成员
	
	//返回标志
	public static final int INTENT_RESULT_DELETE_CUSTOM_GROUP = 1;
	public static final String INTENT_DELETE_CUSTOM_GROUP = "result_delete_cg";
	
	private Button leftBtn;
	private Button leftCancelBtn;
	private TextView titleName;
	private Button rightBtn;
	private Button rightDeleteBtn;
	private RelativeLayout titleLayout;
	
	private XListView parPersonLv;
	
	private ParticipatePersonModel model;
	private OrganizationAdapterModel listModel;
	private AbsOrganizationAdapter adapter;
	
	private ParHandler handler;
	private Dialog dialog;
	
	private ZzyDialog confirmDialog;
	
	
	private String intentIds;
	private String titleStr;//标题

	/**
	 * 不具备删除、添加权限
	 */
	public static final int HAD_NO_AUTH = 3;
	private int type;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.participate_person_list);
		initWidget();
		initView();
		initContent();
		// Registration comes after initContent because the model it passes is created there;
		// onDestroy removes both registrations.
		PersonCache.registerIPersonChange(model);
		PersonCache.registerIPersonOffline(model);
	}
	
	private void initWidget(){
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		leftCancelBtn = (Button) findViewById(R.id.common_titlebar_cancelBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		rightDeleteBtn = (Button) findViewById(R.id.common_titlebar_rightDeleteBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		parPersonLv = (XListView) findViewById(R.id.par_per_listLv);
		
		leftBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.GONE);
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//xlistview监听
		ParXListViewListener listViewListener = new ParXListViewListener();
		parPersonLv.setXListViewListener(listViewListener);
	}
	
	private void initView(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		
		// Pull-to-refresh is turned off, which is why onRefresh is empty.
		parPersonLv.setPullRefreshEnable(false);
	}
	
	public void initContent(){
		Intent intent  = getIntent();
		
		handler = new ParHandler();
		
		String addFromMailDetail = intent.getStringExtra("intent_from");
		// Any non-null "intent_from" selects the recipient list, using the ids in
		// "participate_psersons" and the receiver title, whatever the other extras hold.
		if (addFromMailDetail != null){
			intentIds = intent.getStringExtra("participate_psersons");
			titleStr = getString(R.string.receiver_per_list);
			model = new ParticipatePersonModel(handler, intentIds);
		}else {
			titleStr = intent.getStringExtra("participate_title");
			type = intent.getIntExtra("participate_type", TYPE_DEFAULT);
			if (titleStr != null && titleStr.length()>0){
				//根据类型，由model区分是群组成员还是同事圈成员
				if (type == TYPE_GROUP_MEMBER){
					// If the group id extra is missing, both group models receive -1.
					model = new GroupMemberModel(handler, intent.getLongExtra("participate_group_id", -1));
				}else if (type == TYPE_CUSTOM_MEMBER){
					model = new CustomMemberModel(handler, intent.getLongExtra("participate_group_id", -1));
				}else {
					intentIds = intent.getStringExtra("participate_psersons");
					model = new ParticipatePersonModel(handler, intentIds);
				}
			}else {
				// Without a title the type extra is ignored, and the plain participant model and
				// the participant title are used.
				intentIds = intent.getStringExtra("participate_psersons");
				model = new ParticipatePersonModel(handler, intentIds);
				titleStr = getString(R.string.participate_per_list);
			}
		}
		// initData runs before getItems, so the adapter model wraps the loaded items.
		model.initData();
		listModel = new OrganizationAdapterModel(model.getItems());
		//是否显示删除功能
		if (!model.isShowEdit()){
			adapter = new ParOrganizationAdapter(listModel, this, parPersonLv);
		}else {
			adapter = new CheckOrganizationAdapter(listModel, this, parPersonLv);
			rightBtn.setVisibility(View.VISIBLE);
			ClickListener clickListener = new ClickListener();
			rightBtn.setOnClickListener(clickListener);
			leftCancelBtn.setOnClickListener(clickListener);
			rightDeleteBtn.setOnClickListener(clickListener);
			//具有删除功能，需要设置CheckBox，由model处理
			((CheckOrganizationAdapter)adapter).setUnableIds(model.getUnablePersons());
			((CheckOrganizationAdapter)adapter).setiCheckCountChanged(this);
		}
		parPersonLv.setAdapter(adapter);
		
		setListFooter();
		setTitle();
	}
	private void setTitle(){
		// The title includes the model's extra text, so setTitle is called again after a delete to
		// refresh it.
		titleName.setText(titleStr + model.getAdditionalTitleText());
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		PersonCache.removeIPersonChange(model);
		PersonCache.removeIPersonOffline(model);
	}
	
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so the list is sorted again each time the screen becomes
		// visible.
		model.sort();
		adapter.notifyDataSetChanged();
	}
	/**
	 * 设置footer,此处只能进行设置Enable，不能替换footer
	 */
	private void setListFooter(){
		// Pull-to-load stays enabled only while the model still has items it has not shown.
		if (model.hasShowAll()){
			parPersonLv.setPullLoadEnable(false);
		}else {
			parPersonLv.setPullLoadEnable(true);
		}
	}
	/**
	 * 显示删除确定框
	 */
	private void showConfirmDialog(){
		// The dialog and its content text are built once and reused on later delete presses.
		// Confirming closes the dialog, shows the wait dialog and passes the checked persons from
		// getNotDefaultPersonList to model.deleteMember. The outcome comes back as a ParHandler
		// message.
		if (confirmDialog == null){
			confirmDialog = new ZzyDialog(this);
			confirmDialog.setContentText(model.getDeleteConfirmText());
			confirmDialog.show();
			confirmDialog.setConfirmBtnListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDialog.cancel();
					showDialog();
					List<Long> delList = ((CheckOrganizationAdapter)adapter).getNotDefaultPersonList();
					model.deleteMember(delList);
				}
			});
		}
		confirmDialog.show();
	}
	/**
	 * @param isLeft 控制是否是删除，取消页面
	 */
	private void setTitleBtn(boolean isLeft){
		// In select mode the delete button starts disabled; changeCheck enables it once at least
		// one item is checked.
		if (isLeft){
			leftBtn.setVisibility(View.GONE);
			leftCancelBtn.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.GONE);
			rightDeleteBtn.setVisibility(View.VISIBLE);
			rightDeleteBtn.setEnabled(false);
		}else {
			leftBtn.setVisibility(View.VISIBLE);
			leftCancelBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.VISIBLE);
			rightDeleteBtn.setVisibility(View.GONE);
		}
	}
	private void showDialog(){
		// The wait dialog is created once and reused for every request.
		if (dialog == null){
			dialog = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
		}
		dialog.show();
	}
	private void hideDialog(){
		if (dialog != null){
			dialog.cancel();
		}
	}
	//===================private class area====================
	/**
	 * xlistview监听
	 *
	 */
	private class ParXListViewListener implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onLoadMore() {
			// When loadMore fetches the last items, pull-to-load stays enabled until the next pull
			// finds hasShowAll true and turns it off.
			if (!model.hasShowAll()){
				model.loadMore();
				parPersonLv.stopLoadMore();
				adapter.notifyDataSetChanged();
			}else {
				parPersonLv.setPullLoadEnable(false);
			}
		}
		
	}
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_rightBtn:
				//显示checkbox，编辑按钮变为删除按钮，控制控件隐藏、显示
				((CheckOrganizationAdapter)adapter).setSelectMode(true);
				adapter.notifyDataSetChanged();
				//编辑按钮变为“取消”，“确定”按钮变为“删除”
				setTitleBtn(true);
				break;
				
			case R.id.common_titlebar_cancelBtn:
				//清除CheckOrgAdapter中选择的内容，隐藏checkbox
				CheckOrganizationAdapter coAdapter = (CheckOrganizationAdapter)adapter;
				// Checks are cleared before leaving select mode, so the next edit starts with
				// nothing selected.
				coAdapter.clearCheck();
				coAdapter.setSelectMode(false);
				adapter.notifyDataSetChanged();
				//恢复btn原样式
				setTitleBtn(false);
				break;
			case R.id.common_titlebar_rightDeleteBtn:
				//确定删除，弹出确认框
				showConfirmDialog();
				break;
			}
		}
		
	};
	/**
	 * 通过handler进行与model的交互
	 * <br>主要处理通知，和返回码
	 *
	 */
	private class ParHandler  extends Handler{

		public ParHandler() {
			super(ParticipatePersonActivity.this.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			switch (msgId) {
			case GlobalConstant.PAR_REFLESH_ADAPTER:
				// The list is sorted again before it is redrawn, the same way onStart does it.
				model.sort();
				adapter.notifyDataSetChanged();
				break;
				
			case GlobalConstant.PAR_DELETE_SUCCESS:
				//此处，删除的项目为adapter中已选中的人,注意adapter不能清空，因为要比较哪些选中了
				hideDialog();
				// The title buttons and the adapter return to browse mode before the checked items
				// are removed from the list.
				setTitleBtn(false);
				CheckOrganizationAdapter coAdapter = ((CheckOrganizationAdapter)adapter);
				coAdapter.setSelectMode(false);
				coAdapter.removeCheckItem();
				coAdapter.clearCheck();
				//此处需要更新titleName
				setTitle();
				//通知刷新
				adapter.notifyDataSetChanged();
				break;

			case GlobalConstant.PAR_DELETE_FAILURE_NO_AUTH:
				AndroidUtil.showShortToast_All(ParticipatePersonActivity.this, R.string.publish_feed_auth_wrong);
				hideDialog();
				break;
			case HAD_NO_AUTH://权限不足
				AndroidUtil.showShortToast_All(ParticipatePersonActivity.this, R.string.publish_feed_auth_wrong);
				hideDialog();
				break;
			// Code 230 closes the screen with result code INTENT_RESULT_DELETE_CUSTOM_GROUP, which
			// the calling activity receives in onActivityResult. Code 231 only shows a failure
			// toast.
			case 230:
				hideDialog();
				setResult(INTENT_RESULT_DELETE_CUSTOM_GROUP);
				finish();
				break;
			case 231:
				hideDialog();
				AndroidUtil.showShortToast_All(ParticipatePersonActivity.this, R.string.result_failure);
				break;
			case GlobalConstant.PAR_DELETE_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast_All(ParticipatePersonActivity.this, R.string.result_failure);
				break;
			}
		}
		
	}
	
	/**
	 * CheckBox选中数量变化后回调
	 */
	@Override
	public void changeCheck(int checkGroup){
		// A count of 0 keeps delete disabled; any other count, such as 2, enables it.
		if (checkGroup == 0){
			rightDeleteBtn.setEnabled(false);
		}else {
			rightDeleteBtn.setEnabled(true);
		}
	};
}
