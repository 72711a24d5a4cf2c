/*
 * Shows a menu screen with a title bar and two rows, and each row opens FindFriendListActivity
 * with a different findFriendType extra. doOnCreate inflates the layout first, then initView binds
 * and sets up the views, and then initListener attaches one shared click listener, so every view
 * exists before a listener is set on it.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class FindIntFriendActivity extends CoreActivity {

	private Button gobackBtn;
	private Button rightBtn;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	private LinearLayout findFriendByAccountBtn;
	private LinearLayout findFriendByDeptBtn;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.find_int_friend_layout);
		
		initView();
		initListener();
	}
	
	private void initView(){
		gobackBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		findFriendByAccountBtn = (LinearLayout)findViewById(R.id.to_find_int_friend_by_account);
		findFriendByDeptBtn = (LinearLayout)findViewById(R.id.to_find_ext_friend_by_dept);
		
		titleTv.setText(R.string.find_friend_title);
		
		gobackBtn.setText(R.string.goback);
		// INVISIBLE rather than GONE, so the title bar keeps the button's space while hiding it.
		rightBtn.setVisibility(View.INVISIBLE);
		initSkin();
	}
	
	private void initListener(){
		BtnOnClickListener listener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(listener);
		findFriendByAccountBtn.setOnClickListener(listener);
		findFriendByDeptBtn.setOnClickListener(listener);
	}
	
	private void initSkin(){
		// The title bar background comes from the current skin through the inherited skinManager.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One instance serves all three clickable views and chooses the action by view id.
	 */
	private class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.to_find_ext_friend_by_dept:
				Intent intent = new Intent(FindIntFriendActivity.this,FindFriendListActivity.class);
				// The department row sends findFriendType 1.
				intent.putExtra("findFriendType", 1);
				startActivity(intent);
				break;
			case R.id.to_find_int_friend_by_account:
				// Reuses the intent local declared in the previous case, since all cases of a
				// switch share one scope.
				intent = new Intent(FindIntFriendActivity.this,FindFriendListActivity.class);
				intent.putExtra("findFriendType", 0);
				startActivity(intent);
				break;
			}
		}
		
	}
}
