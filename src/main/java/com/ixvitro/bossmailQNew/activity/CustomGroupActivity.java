/*
 * Shows either the discussion-group list or the work-group list, chosen by the "type" intent
 * extra, and builds the matching model (CustomGroupModel or WorkGroupModel). The model's
 * structured list is wrapped in an OrganizationAdapterModel and shown through a
 * CustomGroupListAdapter. A main-looper handler is passed to the model and receives change
 * messages. It patches the adapter: it inserts new groups after their sorted neighbour, removes
 * groups by id, rebuilds expanded parents, or does a full reload on what 1000. It then calls
 * refreshAdapter to switch the empty-state layouts. The title bar drives the search slide-up, the
 * manager screen and the create/join popup.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.customgroup.CustomGroupModel;
import com.ixvitro.bossmailQNew.activity.customgroup.GroupModel;
import com.ixvitro.bossmailQNew.activity.customgroup.GroupPopwin;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganGroup;
import com.ixvitro.bossmailQNew.activity.customgroup.WorkGroupModel;
import com.ixvitro.bossmailQNew.activity.organization.CustomGroupListAdapter;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.search.SearchAllResultAdapter;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;

/**
 * [联系人] 我的群组(群组,讨论组)列表界面
 */
public class CustomGroupActivity extends CoreActivity {
	
	/**
	 * Intent extra name read in doOnCreate; when it is absent the screen falls back to
	 * TYPE_CUSTOM_GROUP.
	 */
	public static final String TYPE_KEY = "type";
	public static final int TYPE_CUSTOM_GROUP = 0;
	/**
	 * Evaluates to 1, matching the "1: 群组" value documented on the type field.
	 */
	public static final int TYPE_GROUP = TYPE_CUSTOM_GROUP + 1;
	
	private RelativeLayout titleLayout;
	private RelativeLayout rootLayout;
	private RelativeLayout noCustomItemLayout;
	private RelativeLayout noGroupItemLayout;
	
	private TextView titleTv;
	private Button gobackBtn;            //返回按钮
	private Button rightBtn;             //管理按钮(顶部)
	private Button rightIvBtn;           //管理按钮(全局)
	private ListView contactGroupLv; //联系人或群组列表
	
	/**
	 *  讨论组和群组分别有各自的标志
	 *  0: 讨论组
	 *  1: 群组
	 */
	public int type;
	
	private ZzySingleDialog tipDialog ;
	
	/**
	 * Concrete class depends on type: CustomGroupModel for 0, WorkGroupModel otherwise.
	 */
	private GroupModel model ;
	private CustomGroupListAdapter adapter;
	private OrganizationAdapterModel listModel;
	private SearchResultDialog dialog;
	private CustomGroupHandler handler ;
	private GroupPopwin popwin ;  //新增popwin
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_group_layout);
		
		// Must be read before initView and initContent, since both branch on type to pick the
		// title, buttons and model.
		type = getIntent().getIntExtra(TYPE_KEY, TYPE_CUSTOM_GROUP);
		
		// Order matters: initListener needs the buttons found in initView, and initContent calls
		// refreshAdapter, which uses the list view and the empty-state layouts.
		initView() ;
		initListener();
		initContent() ;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The title background is re-read from skinManager on every resume, so the current skin is
		// applied whenever the screen comes back to the front.
		initSkin() ;
	}
	
	/**
	 * 控件初始化
	 */
	private void initView(){
		gobackBtn = ((Button) findViewById(R.id.common_titlebar_leftBtn));
		rightBtn = ((Button) findViewById(R.id.common_titlebar_rightBtn));
		rightIvBtn = ((Button) findViewById(R.id.contactTabTitleRightIb));
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName) ;
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		rootLayout = (RelativeLayout) findViewById(R.id.contact_group_total);
		contactGroupLv = (ListView) findViewById(R.id.contactGroupLv);
		noCustomItemLayout = (RelativeLayout) findViewById(R.id.contactNoItemLayout) ;
		noGroupItemLayout = (RelativeLayout) findViewById(R.id.groupNoItemLayout) ;
		
		gobackBtn.setText(R.string.goback);
		
		// Discussion-group mode shows the text "manage" button, which opens GroupManagerActivity.
		// Any other type shows the icon button, which opens the create/join popup.
		if (type == TYPE_CUSTOM_GROUP) {
			rightBtn.setText(R.string.manager_btn_txt);
			rightBtn.setVisibility(View.VISIBLE);
			rightIvBtn.setVisibility(View.GONE);
			titleTv.setText(R.string.contact_group);
		} else {
			titleTv.setText(R.string.my_group);
			rightBtn.setVisibility(View.GONE);
			rightIvBtn.setVisibility(View.VISIBLE);
			rightIvBtn.setBackgroundResource(R.drawable.titlebar_more_msg_btn_selector);
		}
		
		// A single dialog is reused by both showAuthTip methods; only the content text changes,
		// and confirm just dismisses it.
		tipDialog = new ZzySingleDialog(this) ;
		tipDialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View view) {
				tipDialog.dismiss() ;
			}
		});
		
		initSkin() ;
	}
	
	/**
	 * 获得当前页面的分类为讨论组还是群组
	 * 0: 讨论组
	 * 1: 群组
	 */
	public int getType () {
		return this.type ;
	}
	
	/**
	 * 内容初始化
	 */
	private void initContent(){
		// The handler is bound to the main looper, so model notices are handled on the UI thread,
		// where the adapter and views may be changed.
		handler = new CustomGroupHandler(this.getMainLooper()) ;
		
		if(type == TYPE_CUSTOM_GROUP){
			model = new CustomGroupModel(this, handler);
		}else{
			model = new WorkGroupModel(this, handler);
		}
		
		// listModel keeps the list returned here; after model.reload() the new list has to be
		// pushed in again with setItemList (see case 1000).
		listModel = new OrganizationAdapterModel(model.getStructList()) ;
		// Paired with removeINotice in onDestroy.
		model.registINotice();
		adapter = new CustomGroupListAdapter(listModel, contactGroupLv, this);
		
		contactGroupLv.setAdapter(adapter);
		
		refreshAdapter();
	}
	
	private void initListener(){
		BtnOnClickListener btnListener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(btnListener);
		rightBtn.setOnClickListener(btnListener);
		rightIvBtn.setOnClickListener(btnListener);
	}
	
	/**
	 * 更新皮肤
	 */
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	/**
	 * 进行查找好友
	 */
	public void doSearchPerson(){
		// Captured once and reused by both animations and the cancel listener. If the title bar
		// has not been laid out yet, this is 0 and nothing moves.
		final int height = titleLayout.getHeight();
		
		// Slides the root up by the title height. setFillAfter holds that position until
		// onAnimationEnd swaps the translation for a real offset.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -height);
		anim.setDuration(200);
		anim.setFillAfter(true);
		// Reverse slide, played from the dialog's cancel listener after the root has been offset
		// by -height.
		TranslateAnimation back = new TranslateAnimation(0, 0, -height, 0);
		back.setDuration(200);
		
		rootLayout.startAnimation(anim);
		
		dialog = new SearchResultDialog(this);
		SearchAllResultAdapter adapter = new SearchAllResultAdapter(this);
		dialog.setAdapter(adapter);
		dialog.setOnCancelListener(new OnSearDialogCancelListener(height, back));
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the held translation, hides the title, shifts the root by height and only
				// then shows the search dialog.
				rootLayout.setAnimation(null);
				titleLayout.setVisibility(View.GONE);
				rootLayout.offsetTopAndBottom(height);
				dialog.show();
			}
		});
		back.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Applies the +height offset again once the slide-back finishes, then requests a
				// layout of the title bar.
				rootLayout.offsetTopAndBottom(height);
				titleLayout.requestLayout();
			}
		});
	}
	
	/**
	 * Undoes doSearchPerson on cancel. It uses the height captured at search start, so the -height
	 * offset matches the earlier shift, and then it plays the back animation and restores the
	 * title.
	 */
	private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener{
		private int height;
		private TranslateAnimation animation;
		
		public OnSearDialogCancelListener(int height, TranslateAnimation animation) {
			this.height = height;
			this.animation = animation;
		}
		
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			rootLayout.offsetTopAndBottom(-height);
			rootLayout.startAnimation(animation);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 按钮监听器
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.common_titlebar_rightBtn: {  //顶部:管理按钮
					Intent mangerOrgaIntent = new Intent();
					mangerOrgaIntent.setClass(CustomGroupActivity.this, GroupManagerActivity.class);
					mangerOrgaIntent.putExtra("type", type);
					startActivity(mangerOrgaIntent);
					break;
				}
				
				case R.id.common_titlebar_leftBtn:  //返回
					finish();
					break;
				case R.id.contactTabTitleRightIb: //全局:管理按钮
					showPopwin();
					break;
			}
		}
	}
	
	private void showPopwin(){
		// When the model says creation is not allowed, the popup offers only join and cancel (last
		// arg 1). Otherwise it offers create, join and cancel (last arg 0).
		if(!model.isCanCreate()){
			popwin = new GroupPopwin(this, new int[] {
					R.string.join_group , R.string.cancel},1) ;
		}else{
			popwin = new GroupPopwin(this, new int[]{
					R.string.create_new_group , R.string.join_group , R.string.cancel}
					,0) ;
		}
		popwin.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshAdapter(){
		adapter.notifyDataSetChanged();
		// Fewer than two rows counts as empty. For example, a count of 1 still shows the
		// placeholder for the current type, and only 2 or more hides both placeholders.
		if(adapter.getCount()<2){
			if(type==TYPE_CUSTOM_GROUP){
				noCustomItemLayout.setVisibility(View.VISIBLE);
				noGroupItemLayout.setVisibility(View.GONE);
			}else{
				noCustomItemLayout.setVisibility(View.GONE);
				noGroupItemLayout.setVisibility(View.VISIBLE);
			}
		}else{
			noCustomItemLayout.setVisibility(View.GONE);
			noGroupItemLayout.setVisibility(View.GONE);
		}
	}
	
	//加群联系
	public void doJoinGroup(){
		Intent intent = new Intent(this, JoinGroupActivity.class);
		startActivity(intent);
	}

	/*********
	 *新建群组(群聊)
	 */
	public void doCreateGroup(){
		Intent intent = new Intent(this, CreateGroupActivity.class);
		intent.putExtra("type", type) ;
		startActivity(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop() ;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Any navigation away closes an open search dialog with cancel(), which runs
		// OnSearDialogCancelListener and brings the title bar back.
		if(dialog!=null && dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if(dialog!=null && dialog.isShowing()){
			dialog.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the model before teardown so it stops posting to this handler.
		model.removeINotice();
		super.onDestroy() ;
	}
	
	public void showAuthTipMulChat(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_mul_chat));
		tipDialog.show();
	}
	
	public void showAuthTipCreateGroup(){
		tipDialog.setContent(GlobalData.appContext.getString(R.string.no_auth_create_group));
		tipDialog.show();
	}
	
	private class CustomGroupHandler extends Handler{
		public CustomGroupHandler(Looper mainLooper) {
			super(mainLooper) ;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			
			switch(msg.what){
				// Plain refresh: the adapter's data was already changed elsewhere.
				case 1:
					refreshAdapter();
					break;
				case GlobalConstant.WORK_GROUP_ADD_GROUP: {
					Group group = (Group) msg.obj;
					OrganGroup organItem = new OrganGroup(group);
					// The cached group that sorts just before the new one. When there is none, the
					// item is appended with addItem; otherwise it is inserted after that group's
					// sId at the same level.
					Group lastGroup = GroupCache.getInstance().getLastSortedGroup(group);
					if (lastGroup == null) {
						adapter.addItem(organItem);
					} else {
						adapter.addSameLeverItemAfterItem(organItem, lastGroup.sId);
					}
					refreshAdapter();
				}
				break;
				case GlobalConstant.WORK_GROUP_DEL_GROUP: {
					// For delete and update notices, the group id arrives in arg1 rather than obj.
					int groupId = msg.arg1;
					adapter.removeItemById(groupId);
					refreshAdapter();
				}
				break;
				case GlobalConstant.WORK_GROUP_UPDATE_GROUP: {
					int groupId = msg.arg1;
					// An id of 0 skips the lookup, but the list is still refreshed.
					if (groupId != 0) {
						IOrganItem item = adapter.getItemByItem(groupId);
						if (item != null) {
							// Type 1 items are OrganParent rows. For an expanded parent,
							// collapsing and re-extending at the same position rebuilds its child
							// rows from current data.
							if (item.getType() == 1) {
								OrganParent parent = (OrganParent) item;
								if (parent.isExtended) {
									int pos = listModel.getItemPos(groupId);
									listModel.collapse(pos);
									listModel.extend(pos);
								}
							}
						}
					}
					refreshAdapter();
				}
				break;
				//通知重新加载
				case 1000:
					model.reload();
					listModel.setItemList(model.getStructList());
					refreshAdapter();
					break;
				//新增自定义群组
				case GlobalConstant.CUSTOM_GROUP_ADD_GROUP: {
					CustomGroup customGroup = (CustomGroup) msg.obj;
					OrganCustomGroup organCustomGroup = new OrganCustomGroup(customGroup);
					CustomGroup lastCGroup = CustomGroupCache.getInstance().getLastSortedCustomGroup(customGroup);
					if (lastCGroup == null) {
						adapter.addItem(organCustomGroup);
					} else {
						adapter.addSameLeverItemAfterItem(organCustomGroup,
								lastCGroup.sId);
					}
					// Custom-group changes re-sort the whole list after the edit, before
					// refreshing.
					listModel.sortAll();
					refreshAdapter();
				}
				break;
				case GlobalConstant.CUSTOM_GROUP_DEL_GROUP: {
					int groupId = msg.arg1;
					adapter.removeItemById(groupId);
					listModel.sortAll();
					refreshAdapter();
				}
				break;
				case GlobalConstant.CUSTOM_GROUP_UPDATE_GROUP: {
					int groupId = msg.arg1;
					
					if (groupId != 0) {
						IOrganItem item = adapter.getItemByItem(groupId);
						if (item != null) {
							if (item.getType() == 1) {
								OrganParent parent = (OrganParent) item;
								if (parent.isExtended) {
									int pos = listModel.getItemPos(groupId);
									listModel.collapse(pos);
									listModel.extend(pos);
								}
							}
						}
					}
					listModel.sortAll();
					refreshAdapter();
				}
				break;
			}
		}
	}
}
