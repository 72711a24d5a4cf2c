/*
 * Searches contacts by a typed key and lists the matches in pages. A search click clears the list
 * and paging state and hands the key to a FindFriendByDeptModel built with the handler. A
 * FIND_DEPT_LOAD_SUCCESS message then queues a SMessageContactSelectMultipleTwo with the key on
 * the "QServer" send list, and its reply comes back through the FindFriendNotice listener into
 * loadfindfriend. Paging is local: the adapter holds every item, setDataCountShow(curPage *
 * MAX_FRIEND_NUM_PER_PAGE) limits how many it shows, and onLoadMore raises curPage.
 */
package com.ixvitro.bossmailQNew.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendByDeptModel;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendListAdapter;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendModel;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.custom.listview.FooterXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindFriendListActivity extends CoreActivity implements FindFriendNotice.IFindFriend,XListView.IXListViewListener{
	//标题
	private TextView titleTv;
	private Button gobackBtn;
	private Button rightBtn;
	private RelativeLayout titleLayout;
	//界面
	private RelativeLayout noReusltView;
	private Button startSearchBtn;
	private EditText searchEt;
	private FooterXListView friendLv;
	/**
	 * Bound to the main looper, so list and dialog updates posted from loadfindfriend run on the
	 * UI thread.
	 */
	private Handler handler;
	//Adapter
	private FindFriendListAdapter adapter;
	//数据模型
	private FindFriendModel model;
	//对话框
	private Dialog pd;
	//逻辑变量
	public static final int FIND_NO_RESULT = 0;
	public static final int FIND_RESULT_SEARCH_SUCCESS = 1;
	public static final int FIND_RESULT_LOAD_SUCCESS = 2;
	public static final int FIND_DEPT_LOAD_SUCCESS = 3;
	public static final int FIND_RESULT_SHOW_MORE_DATA = 10;
	/**
	 * Page size for the local paging; the adapter shows curPage times this many items.
	 */
	public static final int MAX_FRIEND_NUM_PER_PAGE = 30;
	
	public static final int SEARCH_TYPE_ACCOUNT = 0;
	public static final int SEARCH_TYPE_DEPT = 1;
	private String searchKey;
	
	//等查找完成后，查询结果
	private List<FindFriendItem> results = new ArrayList<FindFriendItem>();
	
	/**
	 * Starts at 1 and is reset to 1 on every new search.
	 */
	private int curPage = 1;
	/**
	 * Read only by refreshView, to turn the list's load-more footer on or off.
	 */
	private boolean isShowLoadMore = false;
	
	/**
	 * Set by a button search; loadfindfriend acts only while this flag or isLoading is set.
	 */
	private boolean isSearching = false;
	private boolean isLoading = false;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.find_friend_list_layout);
		initView();
		initListener();
		initData();
		FindFriendNotice.getInstance().addIFindFriend(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView(){
		gobackBtn = (Button)this.findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button)this.findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)this.findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)this.findViewById(R.id.titleLayout);
		searchEt = (EditText)this.findViewById(R.id.findFriendListSearchEt);
		startSearchBtn = (Button)this.findViewById(R.id.searchBtn);
		friendLv = (FooterXListView)this.findViewById(R.id.find_friend_list);
		noReusltView = (RelativeLayout)this.findViewById(R.id.searchnoresult);
		
		titleTv.setText(R.string.find_int_friend);
		gobackBtn.setText(R.string.goback);
		
		rightBtn.setVisibility(View.INVISIBLE);
		initSkin();
	}
	private void initListener(){
		// Must be created before initData runs, because initData passes this handler to the model.
		handler = new FindHandler(this.getMainLooper());
		BtnOnClickListener onClick = new BtnOnClickListener();
		gobackBtn.setOnClickListener(onClick);
		startSearchBtn.setOnClickListener(onClick);
		searchEt.addTextChangedListener(new searchTextWatch());
		friendLv.setXListViewListener(this);
		// The load-more footer stays off until there are results.
		friendLv.setPullLoadEnable(false);
	}
	/**
	 * Shows the empty view when the adapter has no items; otherwise shows the list, with the
	 * footer enabled only when isShowLoadMore is set.
	 */
	public void refreshView(){
		if(adapter.getCount()<1){
			friendLv.setVisibility(View.GONE);
			noReusltView.setVisibility(View.VISIBLE);
			friendLv.setPullLoadEnable(false);
		}else{
			friendLv.setVisibility(View.VISIBLE);
			noReusltView.setVisibility(View.GONE);
			if(isShowLoadMore){
				friendLv.setPullLoadEnable(true);
			}else{
				friendLv.setPullLoadEnable(false);
			}
		}
	}
	private void initData(){
		model = new FindFriendByDeptModel(this,handler);
		adapter = new FindFriendListAdapter(this,results);
		friendLv.setAdapter(adapter);
	}
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		startSearchBtn.setBackgroundResource(skinManager.getiSkin().getFindSearchBtnBg());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FindFriendNotice.getInstance().removeIFindFriend(this);
	}
	private void showDialog(){
		if(pd==null){
			pd = AndroidUtil.createCustomeDialogDisCancle(this, FindFriendListActivity.this.getResources().getString(R.string.please_wait));
		}
		pd.show();
	}
	private void hideDialog(){
		if (pd!=null&&pd.isShowing()) {
			pd.dismiss();
		}
	}
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				FindFriendListActivity.this.finish();
				break;
			case R.id.searchBtn:
				String key = searchEt.getText().toString().trim().toLowerCase();
				if(key.length()<1){
					AndroidUtil.showShortToast(FindFriendListActivity.this, R.string.please_input_code);
					break;
				}
				showDialog();
				isSearching = true;
				// A search started during a load first ends that load and stops its footer.
				if(isLoading){
					isLoading = false;
					friendLv.stopLoadMore();
				}
				curPage = 1;
				isShowLoadMore = false;
				searchKey = key;
				// Old items are removed before the model runs, so new results are not appended to
				// the previous search's list.
				adapter.removeItems();
				model.doSearch(key);
				break;
			}
		}
	} 
	
	@SuppressLint("HandlerLeak") 
	private class FindHandler extends Handler{
		public FindHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case FIND_NO_RESULT:
				adapter.refreshView();
				hideDialog();
				friendLv.stopLoadMore();
				break;
			case FIND_RESULT_SEARCH_SUCCESS:
			case FIND_RESULT_LOAD_SUCCESS:
				// Shows curPage pages of rows; after a new search curPage is 1, so the first 30
				// rows show.
				adapter.setDataCountShow(curPage * MAX_FRIEND_NUM_PER_PAGE);
				adapter.addItems(results);
				adapter.refreshView();
				hideDialog();
				friendLv.stopLoadMore();
				break;
			// No new data arrives here; only the visible count grows to cover the new page.
			case FIND_RESULT_SHOW_MORE_DATA:
				adapter.setDataCountShow(curPage * MAX_FRIEND_NUM_PER_PAGE);
				friendLv.stopLoadMore();
				adapter.refreshView();
				break;
			case FIND_DEPT_LOAD_SUCCESS:
				// Fewer than 30 items already in the adapter means one page holds them all, so no
				// load-more footer is offered.
				if(adapter.getDataList().size()<MAX_FRIEND_NUM_PER_PAGE){
					isShowLoadMore = false;
				}else{
					isShowLoadMore = true;
				}
				SMessageContactSelectMultipleTwo smsg;
				try {
					// The key goes in both of the first two arguments and the fourth argument is
					// 1; if building the message fails, 275 is posted so the dialog and footer are
					// reset.
					smsg = new SMessageContactSelectMultipleTwo(searchKey,searchKey,null, 1, 1, 0,10000,1);
					smsg.setmCallback(new FindFriendMessageCallback(handler));
					BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(smsg);
				} catch (IOException e) {
					handler.sendEmptyMessage(275);
				}
				break;
			case 275:
				adapter.refreshView();
				hideDialog();
				friendLv.stopLoadMore();
				break;
			}
		}
	}
	private class searchTextWatch implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Editing the text makes loadfindfriend drop a pending search reply unless a load is
			// also pending; the button is enabled only for non-blank text.
			isSearching = false;
			if(searchEt.getText().toString().trim().length()>0){
				startSearchBtn.setEnabled(true);
			}else{
				startSearchBtn.setEnabled(false);
			}
		}
	}

	@Override
	public void loadfindfriend(int result, int curNum, int allNum,
			List<FindFriendItem> items) {
		// While a search is pending, a reply with allNum above 1 is ignored and both flags stay
		// set, so a later reply can still be taken.
		if(isSearching||isLoading){
			if(isSearching&&allNum>1){
				return;
			}
			isSearching = false;
			isLoading = false;
			this.results = items;
			if(results==null||results.size()==0){
				isShowLoadMore = false;
				handler.sendEmptyMessage(FIND_NO_RESULT);
			}else{
				// Load more is offered when new and existing items together exceed one page; for
				// example, 20 new items on top of 15 held makes 35, which is over 30, so it is
				// offered.
				if(results.size()+adapter.getDataList().size()>MAX_FRIEND_NUM_PER_PAGE){
					isShowLoadMore = true;
				}else{
					isShowLoadMore = false;
				}
				handler.sendEmptyMessage(FIND_RESULT_LOAD_SUCCESS);
			}
		}
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Example with 75 items: the first call makes curPage 2, and 60 < 75 keeps load more on;
		// the next call makes it 3, and 90 >= 75 turns it off with all 75 shown.
		curPage++;
		if(curPage*MAX_FRIEND_NUM_PER_PAGE>=adapter.getDataList().size()){
			isShowLoadMore = false;
		}
		handler.sendEmptyMessage(FIND_RESULT_SHOW_MORE_DATA);
	}
	/**
	 * Resets the visible count to one page and appends the items to the adapter, leaving curPage
	 * unchanged.
	 */
	public void addDeptItems(List<FindFriendItem> items){
		adapter.setDataCountShow(MAX_FRIEND_NUM_PER_PAGE);
		adapter.addItems(items);
	}
}
