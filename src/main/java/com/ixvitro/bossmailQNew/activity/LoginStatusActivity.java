/*
 * A small chooser for the account's online status that closes on any touch reaching it. onStart
 * marks imageView1 when GlobalData.IS_ACCOUNT_ONLINE is 0 and imageView2 otherwise. The first
 * option starts a BackLoginThread when the flag is non-zero, the second goes offline when it is 0,
 * and the third opens SmallDialogActivity with dialogType 2; each option finishes the activity.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.login.BackLoginThread;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.service.CrashApplication;

import java.io.IOException;

public class LoginStatusActivity extends CoreActivity {
	private LinearLayout linearLayout1, linearLayout2, linearLayout3;
	private ImageView imageView1, imageView2;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginstatus_act);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart, so the marker is set again each time the chooser becomes visible.
		if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
		}else{
			imageView2.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		superOnResume();
	}

	/**
	 * Any touch event that is not consumed by a child view closes the chooser; returning true
	 * consumes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		linearLayout1 = (LinearLayout) findViewById(R.id.loginstatus_linearlayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.loginstatus_linearlayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.loginstatus_linearlayout3);
		imageView1 = (ImageView) findViewById(R.id.loginstatus_act_image11);
		imageView2 = (ImageView) findViewById(R.id.loginstatus_act_image22);
		linearLayout1.setOnClickListener(new LinearLayoutClickListener());
		linearLayout2.setOnClickListener(new LinearLayoutClickListener());
		linearLayout3.setOnClickListener(new LinearLayoutClickListener());
	}

	/**
	 * 发送通知
	 */
	private void sendShowMessage(int what, int Msg) {
		// Prefers appContext's application and falls back to globalContext; if both are null, app
		// stays null and sendMessage throws a NullPointerException.
		CrashApplication app = null;
		if (GlobalData.appContext != null) {
			app = (CrashApplication) GlobalData.appContext.getApplication();
		}else if (GlobalData.globalContext != null) {
			app = (CrashApplication) GlobalData.globalContext;
		}
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = Msg;
		app.sendMessage(msg);
	}

	/**
	 * 单击监听
	 */
	private class LinearLayoutClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginstatus_linearlayout1:
				// With the flag already 0 the option only closes the chooser.
				if (GlobalData.IS_ACCOUNT_ONLINE != 0) {
					BackLoginThread loginThread = new BackLoginThread(
							GlobalData.currentAccount, true);
					loginThread.start();
				}
				finish();
				break;
			case R.id.loginstatus_linearlayout2:
				if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
					try {
						LoginOutModel.toOffLine(true);
						// IS_FRESH_DATA is cleared before sending 306, so the notice goes once per
						// time the flag is set. An IOException from toOffLine is only printed and
						// the chooser still closes.
						if (GlobalData.IS_FRESH_DATA) {
							GlobalData.IS_FRESH_DATA = false;
							sendShowMessage(306, 0);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
				finish();
				break;
			case R.id.loginstatus_linearlayout3:
				Intent intent = new Intent();
				intent.setClass(LoginStatusActivity.this,
						SmallDialogActivity.class);
				intent.putExtra("dialogType", 2);
				// FLAG_ACTIVITY_NEW_TASK is set on the intent before this chooser finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
