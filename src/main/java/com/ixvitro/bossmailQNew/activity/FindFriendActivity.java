/*
 * Menu screen that opens one of three find-friend paths. One click listener, set on the back
 * button and the three entry layouts, switches on the view id. Back finishes the screen, and each
 * entry starts FindFriendListActivity, FindExtFriendActivity or ZxingCaptureActivity.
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

public class FindFriendActivity extends CoreActivity {
	//标题
	private TextView titleTv;
	private Button gobackBtn;
	private Button rightBtn;
	private RelativeLayout titleLayout;
	//界面
	private LinearLayout findIntFriendLayout;
	private LinearLayout findExtFriendLayout;
	private LinearLayout scanImageLayout;
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_find_friend_layout);
		initView();
		initListener();
	}

	private void initView(){
		gobackBtn = (Button)this.findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button)this.findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView)this.findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout)this.findViewById(R.id.titleLayout);
		findIntFriendLayout = (LinearLayout)this.findViewById(R.id.to_find_int_friend);
		findExtFriendLayout = (LinearLayout)this.findViewById(R.id.to_find_ext_friend);
		scanImageLayout = (LinearLayout)this.findViewById(R.id.to_scan_image);
		
		titleTv.setText(R.string.find_friend_title_two);
		gobackBtn.setText(R.string.goback);
		
		// The right title button is made invisible rather than gone, so it still takes up its
		// space and the title bar keeps its spacing.
		rightBtn.setVisibility(View.INVISIBLE);
		initSkin();
	}
	
	private void initListener(){
		BtnOnClickListener onClick = new BtnOnClickListener();
		gobackBtn.setOnClickListener(onClick);
		findIntFriendLayout.setOnClickListener(onClick);
		findExtFriendLayout.setOnClickListener(onClick);
		scanImageLayout.setOnClickListener(onClick);
	}
	/**
	 * Only the title bar background follows the current skin on this screen.
	 */
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * One instance serves all four clickable views; an id with no case falls to default and does
	 * nothing.
	 */
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:
				FindFriendActivity.this.finish();
				break;
			case R.id.to_find_int_friend:
				Intent findInt = new Intent(FindFriendActivity.this,FindFriendListActivity.class);
				FindFriendActivity.this.startActivity(findInt);
				break;
			case R.id.to_find_ext_friend:
				Intent findExt = new Intent(FindFriendActivity.this,FindExtFriendActivity.class);
				FindFriendActivity.this.startActivity(findExt);
				break;
			case R.id.to_scan_image:
				Intent intentScan= new Intent();
				intentScan.setClass(FindFriendActivity.this, ZxingCaptureActivity.class);
				// The scanner is started with the boolean extra istofindfriend set to true,
				// marking it as opened from this screen.
				intentScan.putExtra("istofindfriend", true);
				FindFriendActivity.this.startActivity(intentScan);
				break;
		    default:
		    	break;
			}
		}
	} 
}
