/*
 * Searches the server for one contact by the typed text, then opens that person's profile, shows a
 * choice dialog or shows a no-result toast. A search click trims and lowercases the input and
 * tests whether it has an e-mail shape. It then queues a SMessageContactSelectMultipleTwo on the
 * "QServer" send list, with a callback bound to the handler. Replies arrive through the
 * FindFriendNotice listener registered in doOnCreate and removed in onDestroy; loadfindfriend
 * stores them in results and posts a count code to FindHandler, which does the UI work on the main
 * looper. isSearching and the wait dialog together decide whether a reply is still wanted.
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
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.custom.ZzyChooseDialog;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindExtFriendActivity extends CoreActivity implements FindFriendNotice.IFindFriend{
	//标题
	private TextView titleTv;
	private Button gobackBtn;
	private Button rightBtn;
	private RelativeLayout titleLayout;
	//界面
	private Button startSearchBtn;
	private EditText searchEt;
	private Handler handler;
	private Dialog pd;
	/**
	 * Chooses whether the key goes in the first or the second constructor argument of the query;
	 * it is only updated when the key is non-empty.
	 */
	private boolean isAccount = true;
	//逻辑变量
	private String searchKey;
	//找人的类型，0：没有，1：1个，2：2个及其以上
	public static final int FIND_NO_PERSON = 0;
	/**
	 * These values also serve as the what codes that FindHandler switches on.
	 */
	public static final int FIND_ONE_PERSON = 1;
	public static final int FIND_MORE_PERSON = 2;
	//正在查找
	private boolean isSearching = false;
	//等查找完成后，查询结果
	private List<FindFriendItem> results = new ArrayList<FindFriendItem>();
	private ZzyChooseDialog dialog;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.find_ext_friend_layout);
		initView();
		initListener();
		// Pairs with the removal in onDestroy, which takes this screen off the notice's listener
		// list once it is destroyed.
		FindFriendNotice.getInstance().addIFindFriend(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With text present, the cursor goes to its end and search is enabled; otherwise focus
		// leaves the edit text, the title is made focusable so it can hold focus instead, and
		// search is disabled.
		if(searchEt.getText().toString().trim().length()>0){
			searchEt.requestFocus();
			searchEt.setSelection(searchEt.getText().length());
			startSearchBtn.setEnabled(true);
		}else{
			searchEt.clearFocus();
			titleTv.setFocusable(true);
			titleTv.setFocusableInTouchMode(true);
			startSearchBtn.setEnabled(false);
		}
	}

	private void initView(){
		gobackBtn = (Button)this.findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button)this.findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)this.findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)this.findViewById(R.id.titleLayout);
		
		searchEt = (EditText)this.findViewById(R.id.findFriendSearchEt);
		startSearchBtn = (Button)this.findViewById(R.id.searchBtn);
		
		titleTv.setText(R.string.find_friend_title);
		gobackBtn.setText(R.string.goback);
		
		rightBtn.setVisibility(View.INVISIBLE);
		initSkin();
	}
	
	private void initListener(){
		BtnOnClickListener onClick = new BtnOnClickListener();
		gobackBtn.setOnClickListener(onClick);
		startSearchBtn.setOnClickListener(onClick);
		// Bound to the main looper, so codes posted from loadfindfriend do their UI work on the UI
		// thread.
		handler = new FindHandler(this.getMainLooper());
		searchEt.addTextChangedListener(new searchTextWatch());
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
			pd = AndroidUtil.createCustomeDialogDisCancle(FindExtFriendActivity.this, this.getResources().getString(R.string.please_wait));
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
				FindExtFriendActivity.this.finish();
				break;
			case R.id.searchBtn:
				// The trimmed, lowercased text is kept in searchKey and is what gets sent as the
				// query.
				searchKey = searchEt.getText().toString().trim().toLowerCase();
				if(searchKey.length()<1){
					AndroidUtil.showShortToast(FindExtFriendActivity.this, R.string.please_input_code);
				}else{
					isAccount = isMailAccout(searchKey);
				}
				// Goes on only when ZzyUtil.ToastForNetState returns true; the dialog and
				// isSearching are set before queueing so that even a fast reply is accepted.
				if(ZzyUtil.ToastForNetState(FindExtFriendActivity.this,true)){
					showDialog();
					isSearching = true;
					SMessageContactSelectMultipleTwo smsg;
					try {
						// An e-mail-shaped key goes in the first argument and any other key in the
						// second; the remaining arguments are the same for both.
						if(isAccount){
							smsg = new SMessageContactSelectMultipleTwo(searchKey,null,null, 0, 1, 0,10000,1);
						}else{
							smsg = new SMessageContactSelectMultipleTwo(null,searchKey,null, 0, 1, 0,10000,1);
						}
						smsg.setmCallback(new FindFriendMessageCallback(handler));
						BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(smsg);
					} catch (IOException e) {
						isSearching = false;
						hideDialog();
						AndroidUtil.showShortToast(FindExtFriendActivity.this, R.string.result_failure);
					}
				}
				break;
			}
		}
	} 
	
	@Override
		public void loadfindfriend(int result, int curNum, int allNum,
				List<FindFriendItem> items) {
			// A reply is dropped when no search is pending or when the wait dialog has been
			// closed, and isSearching is cleared either way.
			if(!isSearching||(pd!=null&&!pd.isShowing())){
				isSearching = false;
				return;
			}
			hideDialog();
			searchKey = ""; 
			isSearching = false;
			this.results = items;
			// Null or empty items give FIND_NO_PERSON, exactly one item gives FIND_ONE_PERSON, and
			// two or more give FIND_MORE_PERSON.
			if(results==null||results.size()==0){
				handler.sendEmptyMessage(FIND_NO_PERSON);
			}else if(results.size()==1){
				handler.sendEmptyMessage(FIND_ONE_PERSON);
			}else{
				handler.sendEmptyMessage(FIND_MORE_PERSON);
			}
		}
	private boolean isMailAccout(String key){
		int index = key.indexOf("@");
		if(index<1){
			return false;
		}else{
			String end = key.substring(index);
			if(end.indexOf(".")<1){
				return false;
			}
		}
		return true;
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
			case FIND_NO_PERSON:
				AndroidUtil.showShortToast_All(FindExtFriendActivity.this, R.string.find_friend_no_result);
				break;
			case FIND_MORE_PERSON:
				showChooseDialog(results);
				break;
			case FIND_ONE_PERSON:
				// A single match opens that person's info directly, using the id of the first item
				// in results.
				ZzyUtil.toPersonInfo(FindExtFriendActivity.this, results.get(0).getId(), 0);
				break;
			// Code 275 hides the wait dialog and shows the failure toast.
			case 275:
				hideDialog();
				AndroidUtil.showShortToast(FindExtFriendActivity.this, R.string.result_failure);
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
			// Editing the text abandons any pending search, so loadfindfriend drops a late reply
			// for the old key; the button is enabled only for non-blank text.
			isSearching = false;
			searchKey = "";
			if(searchEt.getText().toString().trim().length()>0){
				startSearchBtn.setEnabled(true);
			}else{
				startSearchBtn.setEnabled(false);
			}
		}
		
	}
	private void showChooseDialog(final List<FindFriendItem> persons){
		dialog = new ZzyChooseDialog(this,persons);
		dialog.setContent();
		dialog.setConfirmBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The row index chosen in the dialog picks the person from the same list the
				// dialog was built with.
				ZzyUtil.toPersonInfo(FindExtFriendActivity.this, persons.get(dialog.getChoosePosition()).getId(),0);
			}
		});
		dialog.show();
	}
}
