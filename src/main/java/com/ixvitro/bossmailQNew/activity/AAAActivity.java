/*
 * Shows the join-group screen through CoreActivity's creation hook: it loads the layout, sets up
 * the shared title bar and wires the back button. The title bar's right button is hidden, and its
 * background comes from the current skin.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

public class AAAActivity extends CoreActivity {

	private Button titleLeftBtn;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// This must run before initView, because each findViewById there looks up views in this
		// layout.
		setContentView(R.layout.join_group_act);
		initView();
		initListener();
	}
	
	
	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		Button titleRightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleRightBtn.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.common_titlebar_titleName);
		title.setText(R.string.join_group);
		initSkin();
	}


	private void initSkin() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The bar takes the title-bar background of whichever skin skinManager holds when the
		// screen is created.
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}


	private void initListener() {
		ClickListener listener = new ClickListener();
		// Only the left button gets a listener, so the branch in onClick is the only one reached.
		titleLeftBtn.setOnClickListener(listener);
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.common_titlebar_leftBtn){
				finish();
			}
		}
		
	}

}
