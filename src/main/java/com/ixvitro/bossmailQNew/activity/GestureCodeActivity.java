/*
 * Entry screen for setting a gesture password. The back button finishes it, and the create button
 * opens GestureCodeDrawActivity with intent_from set to 2. It registers itself with ExitScreenLock
 * on create and has ExitScreenLock finish it on destroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.screenlock.ExitScreenLock;

import org.apache.log4j.Logger;

/**
 * 手势密码界面
 */
public class GestureCodeActivity extends CoreActivity {
	
	private Logger logger = Logger.getLogger("");
	
	private RelativeLayout titleLayout;
	
	private Button leftBtn;
	
	private TextView titleName;
	
	private Button rightBtn;
	
	private Button createBtn;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		setContentView(R.layout.gesture_code);
		// Registering here lets GestureCodeDrawActivity close this screen through ExitScreenLock
		// after a gesture has been saved.
		ExitScreenLock.getInstance().setGestureCodeAct(this);
		
		initComponent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitScreenLock.getInstance().finishGestureCodeAct();
	}
	
	private void initComponent(){
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleLayout.setBackgroundResource(this.skinManager.getiSkin().getTitleBarBg());
		leftBtn.setText(R.string.goback);
		titleName.setText(R.string.gesture_code);
		rightBtn.setVisibility(View.INVISIBLE);
		
		createBtn = (Button) findViewById(R.id.gestureCodeCreateBtn);		
		
		leftBtn.setOnClickListener(clickListener);
		createBtn.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.gestureCodeCreateBtn:
				Intent intent = new Intent(GestureCodeActivity.this, GestureCodeDrawActivity.class);
				// The value 2 tells the draw screen, after success, to finish this activity and
				// open GestureCodeSetActivity.
				intent.putExtra("intent_from", 2);
				startActivity(intent);
				break;
			}
		}
	};
}
