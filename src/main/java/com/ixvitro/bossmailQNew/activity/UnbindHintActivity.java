/*
 * Prompts the user when no phone is bound. The title bar hides the back button and shows a skip
 * button that just closes the screen. The bind button opens MyAccountActivity. initView must run
 * first because initData and initListener both use the views it finds.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

/** 判断是否绑定手机
 */

public class UnbindHintActivity extends CoreActivity {
	private Button leftBtn ;
	private Button rightBtn ;
	private TextView titleName ;
	private Button bindBtn;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.not_bind_layout);
		initView();
		initData() ;
		initListener() ;
	}
	private void initData() {
		// The back button is hidden, so this prompt can be left only through the skip button or
		// the bind button.
		leftBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
		titleName.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.skip_bind);
		titleName.setText(R.string.bind_hint);
	}

	private void initListener() {
		rightBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UnbindHintActivity.this,MyAccountActivity.class);
				startActivity(intent);
				// Finishing after the start takes this prompt off the back stack, so going back
				// from the account screen does not return here.
				finish();
			}
		});
	}

	private void initView() {
		leftBtn = (Button)findViewById(R.id.common_titlebar_leftBtn) ;
		rightBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
		titleName = (TextView)findViewById(R.id.common_titlebar_titleName);
		bindBtn = (Button )findViewById(R.id.bindBtn);
	}

}
