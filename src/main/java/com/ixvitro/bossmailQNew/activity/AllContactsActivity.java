/*
 * Hosts the AllPersonFragment contact list under a title bar that has a back button and an add
 * button, which opens FindFriendActivity. doOnCreate inflates the layout, looks up the views,
 * attaches one shared click listener and then makes the add button visible. Each resume reapplies
 * the skin and calls the fragment's onShow.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organ.AllPersonFragment;

public class AllContactsActivity extends BaseActivity  {

	private Button gobackBtn,rightBtn,contactTabRightBtn;
	
	private AllPersonFragment fragment;
	
	private TextView titleTv;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		setContentView(R.layout.all_contacts_tab_structure);
		initView();
		initListener();
		initContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The skin is applied again on every resume, so a skin change made on another screen shows
		// up when the user returns.
		initSkin();
		fragment.onShow();
	}

	private void initContent() {
		// initView hid this button and initContent runs after it, so the button ends up visible.
		contactTabRightBtn.setVisibility(View.VISIBLE);
	}
	
	private void initSkin() {
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		contactTabRightBtn.setBackgroundResource(R.drawable.top_add_btn_selector);
	}

	private void initView() {
		gobackBtn=(Button) this.findViewById(R.id.common_titlebar_leftBtn);
		rightBtn=(Button) this.findViewById(R.id.common_titlebar_rightBtn);
		contactTabRightBtn=(Button) this.findViewById(R.id.contactTabTitleRightIb);
		
		titleTv=(TextView) this.findViewById(R.id.common_titlebar_titleName);
		
		// These assign the shared fields of BaseActivity; its onResume reads titleLayout to paint
		// the title bar.
		titleLayout=(RelativeLayout) this.findViewById(R.id.titleLayout);
		rootLayout=(RelativeLayout) this.findViewById(R.id.all_contact_tab_str_main);
		// The fragment is declared in the layout, so it exists right after setContentView and
		// onResume can call onShow on it.
		fragment=(AllPersonFragment) this.getSupportFragmentManager().findFragmentById(R.id.contactTabFrament);
				
		gobackBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		contactTabRightBtn.setVisibility(View.INVISIBLE);
		
		gobackBtn.setText(R.string.goback);
		titleTv.setText(R.string.all_contacts);
	}
	
	
	private void initListener() {
		MyClickListener listener=new MyClickListener();
		contactTabRightBtn.setOnClickListener(listener);
		gobackBtn.setOnClickListener(listener);
	}
	
	
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches by view id; the title bar's common right button gets no listener and
			// stays invisible.
			int vId=v.getId();
			switch(vId) {
			case R.id.common_titlebar_leftBtn ://返回
				finish();
				break;
			case R.id.contactTabTitleRightIb://添加好友
				Intent addPersonIntent=new Intent(AllContactsActivity.this, FindFriendActivity.class);
				startActivity(addPersonIntent);
				break;
			}
		}
		
	}

}
