/*
 * Builds a screen from the feed message list layout. doOnCreate sets the content view, then looks
 * up the list view and the title bar's left and right buttons, then wires listeners, so initViews
 * must run before initListeners or the buttons would still be null. A nested Handler subclass is
 * bound to the main looper.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CoreActivity;

public class AAAActivity extends CoreActivity {
	
	private ListView listView;
	private Button backBtn, clearBtn;
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// contentView
		setContentView(R.layout.feed_message_list_activity);
		
		/*--- initViews ---*/
		initViews();
		/*--- initListeners ---*/
		initListeners();
		/*--- initContent ---*/
		initContent();
	}
	
	/**
	 * initViews
	 */
	private void initViews() {
		listView = (ListView)findViewById(R.id.fmListLv);
		backBtn = (Button)findViewById(R.id.common_titlebar_leftBtn);
		clearBtn = (Button)findViewById(R.id.common_titlebar_rightBtn);
	}
	
	/**
	 * initListeners
	 */
	private void initListeners() {
		// One listener instance serves both buttons; onClick tells them apart by view id.
		ClickListener clickListener = new ClickListener();
		backBtn.setOnClickListener(clickListener);
		clearBtn.setOnClickListener(clickListener);
	}
	
	/**
	 * initContent
	 */
	private void initContent() {
		
	}
	
	
	/**
	 * ClickListener
	 */
	public class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			
			default:
				break;
			}
		}
	}
	
	public class FeedMessageListHandler extends Handler {
		
		public FeedMessageListHandler() {
			// Passing the main looper makes handleMessage run on the UI thread whichever thread
			// builds the handler.
			super(getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	}
}
