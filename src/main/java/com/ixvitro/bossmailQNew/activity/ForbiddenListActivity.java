/*
 * Lists the items held by a ForbiddenModel, either a person model or a group model chosen by the
 * "type" extra, and lets the user remove an item or search the list in a dialog. doOnCreate runs
 * initView, then initListener, then initContent, which builds the model, hands it a main-looper
 * ForbiddenHandler, and registers it for notices until onDestroy. The model reports changes as
 * messages to that handler, and the handler updates the model and calls refreshView. When the
 * search dialog is open, the handler also passes batch additions and removals to searchAdapter.
 */
package com.ixvitro.bossmailQNew.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbidSearchAdapter;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbidSearchResultDialog;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbiddenGroupItem;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbiddenListAdapter;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbiddenModel;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbiddenPersonItem;
import com.ixvitro.bossmailQNew.activity.forbidden.ForbidenItem;
import com.ixvitro.bossmailQNew.activity.forbidden.GroupForbiddenModel;
import com.ixvitro.bossmailQNew.activity.forbidden.PersonForbiddenModel;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ForbiddenListActivity extends CoreActivity {

	private Button gobackBtn;
	private Button rightBtn;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	private Button searchBtn;
	public SlideListView listView;
	private RelativeLayout noForbiddenPerson,noForbiddenGroup;
	private ForbiddenListAdapter adapter;
	private ForbidSearchAdapter searchAdapter;
	private LinearLayout rootLayout;
	
	private ForbiddenModel model;
	/**
	 * 0 selects the person model and the person empty view, and any other value selects the group
	 * ones.
	 */
	private int type;
	/**
	 * A wait dialog, created once on first use, shown while a removal is pending and hidden when
	 * the handler gets a success or failure message.
	 */
	private Dialog pd;
	private Handler handler;
	/**
	 * A new dialog is made on each search click, and the handler feeds list updates into it only
	 * while it is showing.
	 */
	public ForbidSearchResultDialog dialog;
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.refreshSearchBtn:
				// Closes any row that has been slid open before the screen starts to animate.
				IOnSlideNotice.getInstance().notifyOnSlideOff(null);
				// The slide distance equals the title bar height, so with a 48 px bar taHide moves
				// the root layout from 0 to -48 and taShow moves it from -48 back to 0.
				final int height = titleLayout.getHeight();
				TranslateAnimation taHide = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -height);
				taHide.setDuration(200);
				// Keeps the shifted position after the animation until onAnimationEnd replaces it
				// with a real offset.
				taHide.setFillAfter(true);
				TranslateAnimation taShow = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, -height, Animation.ABSOLUTE, 0);
				taShow.setDuration(200);
				rootLayout.startAnimation(taHide);
				
				dialog = new ForbidSearchResultDialog(ForbiddenListActivity.this);
				// The search adapter starts from the model's current item list and the same type.
				searchAdapter = new ForbidSearchAdapter(model.getItemList(), ForbiddenListActivity.this, type);
				dialog.setAdapter(searchAdapter);
				// Canceling the dialog undoes the offset and plays taShow, using this height and
				// animation.
				dialog.setOnCancelListener(new OnSearDialogCancelListener(height,taShow));
				taHide.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The dialog is shown only after the hide animation ends. The view
						// transform is cleared, the title is removed from layout and the root is
						// offset by the bar height instead.
						rootLayout.setAnimation(null);
						titleLayout.setVisibility(View.GONE);
						rootLayout.offsetTopAndBottom(height);
						dialog.show();
					}
				});
				taShow.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Adds the bar height back after the show animation, then requests a
						// layout pass so the title bar and root layout are positioned again.
						rootLayout.offsetTopAndBottom(height);
						titleLayout.requestLayout();
					}
				});
				break;
			}
		}
	};
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.forbidden_list_layout);
		
		// With no extra the value is 0, which gives the person list.
		type = getIntent().getIntExtra("type", 0);
		
		initView();
		initListener();
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The slide listener is active only while the screen is resumed. onPause also closes any
		// open row before removing it.
		listView.registOnSlideListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
		listView.removeOnSlideListener();
	}

	private void initView(){
		gobackBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		rootLayout = (LinearLayout)findViewById(R.id.forbid_total_layout);
		searchBtn = (Button)findViewById(R.id.refreshSearchBtn);
		noForbiddenPerson = (RelativeLayout)findViewById(R.id.forbidNopersonLayout);
		noForbiddenGroup = (RelativeLayout)findViewById(R.id.forbidNogroupLayout);
		listView = (SlideListView)findViewById(R.id.forbidden_list);
		
		gobackBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.INVISIBLE);
		initSkin();
	}
	
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListener(){
		gobackBtn.setOnClickListener(btnOnClickListener);
		searchBtn.setOnClickListener(btnOnClickListener);
	}
	
	private void initContent(){
		// Bound to the main looper so handleMessage runs on the UI thread, where it can touch
		// views. The model gets this handler when it is built.
		handler = new ForbiddenHandler(getMainLooper());
		if(type == 0){
			model = new PersonForbiddenModel(ForbiddenListActivity.this, handler);
		}else{
			model = new GroupForbiddenModel(ForbiddenListActivity.this, handler);
		}
		// Paired with removeINotice in onDestroy.
		model.registerINotice();
		titleTv.setText(model.getTitleName());
		adapter = new ForbiddenListAdapter(model, ForbiddenListActivity.this, type);
		listView.setAdapter(adapter);
		refreshView();
	}
	
	private void refreshView(){
		adapter.refreshAdapter();
		// With count 0 and type 0 only the person empty view shows. With count 0 and any other
		// type only the group empty view shows. Otherwise only the list shows.
		if(adapter.getCount() < 1){
			if(type == 0){
				noForbiddenPerson.setVisibility(View.VISIBLE);
				noForbiddenGroup.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}else{
				noForbiddenPerson.setVisibility(View.GONE);
				noForbiddenGroup.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}else{
			noForbiddenPerson.setVisibility(View.GONE);
			noForbiddenGroup.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	public void delItemByPos(int pos){
		// pos must be a valid index into model.getItemList().
		ForbidenItem item = model.getItemList().get(pos);
		delItemById(item.getId());
	}
	
	/**
	 * 取消屏蔽
	 */
	public void delItemById(long id){
		// The request is sent only when ToastForNetState returns true. The wait dialog then stays
		// up until the handler gets FORBIDDEN_SET_SUCCESS or FORBIDDEN_SET_FAILURE.
		if(ZzyUtil.ToastForNetState(ForbiddenListActivity.this, true)){
			showDialog();
			model.delItem(id);
		}
	}
	
	/**
	 * Holds the bar height and show animation from one search click, so the cancel undoes exactly
	 * that shift.
	 */
	private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener{
		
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
	
	private void showDialog(){
		if(pd == null){
			pd = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
		}
		pd.show();
	}
	
	private void hideDialog(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Canceling, rather than dismissing, runs OnSearDialogCancelListener, which restores the
		// offset and the title bar.
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops model notices before the activity is torn down.
		model.removeINotice();
		super.onDestroy();
	}

	private class ForbiddenHandler extends Handler{

		public ForbiddenHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For single-item codes msg.obj is a Long id, and for batch codes it is a list of
			// items.
			switch(msg.what){
			case GlobalConstant.WORK_GROUP_DEL_GROUP:
				// Removes and redraws only when the id is in the model, so an unknown id changes
				// nothing.
				if(model.getItemById((Long)msg.obj) != null){
					model.removeItem(((Long)msg.obj).longValue());
					refreshView();
				}
				break;
			case 361:
				if(model.getItemById((Long)msg.obj) != null){
					model.removeItem(((Long)msg.obj).longValue());
					refreshView();
				}
				break;
			case GlobalConstant.WORK_GROUP_ADD_GROUP:
				// Builds the item from the group cache, and an id missing from the cache is
				// ignored.
				Group group = GroupCache.getInstance().findGroupById((Long)msg.obj);
				if(group != null){
					ForbiddenGroupItem groupItem = new ForbiddenGroupItem(group);
					model.addItem(groupItem);
					refreshView();
				}
				break;
			case 300:
				// Reloads the whole model, then redraws.
				model.initData();
				refreshView();
				break;
			case GlobalConstant.FORBIDDEN_SET_FAILURE:
				hideDialog();
				AndroidUtil.showShortToast(ForbiddenListActivity.this, R.string.result_failure);
				break;
			case 360:
				// Same as the group case, but looks up the person cache.
				Person person = PersonCache.getPersonById((Long)msg.obj);
				if(person != null){
					ForbiddenPersonItem perItem = new ForbiddenPersonItem(person);
					model.addItem(perItem);
					refreshView();
				}
				break;
			case 362:
				List<ForbiddenPersonItem> list = (List<ForbiddenPersonItem>)msg.obj;
				// The items are also collected as ForbidenItem so the open search dialog gets the
				// same additions as the model.
				List<ForbidenItem> tempList = new ArrayList<ForbidenItem>();
				for(ForbiddenPersonItem item : list){
					tempList.add(item);
					model.addItem(item);
				}
				refreshView();
				if(dialog != null && dialog.isShowing() && searchAdapter != null){
					searchAdapter.addItems(tempList);
				}
				break;
			case 364:
				List<ForbiddenGroupItem> list2 = (List<ForbiddenGroupItem>)msg.obj;
				List<ForbidenItem> tempList2 = new ArrayList<ForbidenItem>();
				for(ForbiddenGroupItem item : list2){
					tempList2.add(item);
					model.addItem(item);
				}
				refreshView();
				if(dialog != null && dialog.isShowing() && searchAdapter != null){
					searchAdapter.addItems(tempList2);
				}
				break;
			case 363:
				List<ForbiddenPersonItem> listO = (List<ForbiddenPersonItem>)msg.obj;
				// Batch removal, copied into the search dialog the same way batch additions are.
				List<ForbidenItem> tempListO = new ArrayList<ForbidenItem>();
				for(ForbiddenPersonItem item : listO){
					tempListO.add(item);
					model.removeItem(item);
				}
				refreshView();
				if(dialog != null && dialog.isShowing() && searchAdapter != null){
					searchAdapter.removeItems(tempListO);
				}
				break;
			case 365:
				List<ForbiddenGroupItem> listO2 = (List<ForbiddenGroupItem>)msg.obj;
				List<ForbidenItem> tempListO2 = new ArrayList<ForbidenItem>();
				for(ForbiddenGroupItem item : listO2){
					tempListO2.add(item);
					model.removeItem(item);
				}
				refreshView();
				if(dialog != null && dialog.isShowing() && searchAdapter != null){
					searchAdapter.removeItems(tempListO2);
				}
				break;
			case GlobalConstant.FORBIDDEN_SET_SUCCESS:
				// Hides the wait dialog from delItemById and redraws the list.
				hideDialog();
				refreshView();
				break;
			}
		}
		
	}
}
