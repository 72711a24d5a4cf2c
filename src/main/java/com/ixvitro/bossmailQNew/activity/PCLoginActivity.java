/*
 * Runs a two-minute countdown for a scanned code and, when asked, calls PCLoginModel to log in
 * with the code, server IP and port taken from the intent. Every UI change goes through
 * PCLoginHandler on the main looper. A PCLOGIN_TIME_COUNT message posts a TimeCountThread one
 * second later, and its run method updates the remaining time and sends the next
 * PCLOGIN_TIME_COUNT, so the countdown is a chain of handler posts rather than a separate thread.
 * Login results arrive at the same handler as ZXING_LOGIN_* codes. Failures and timeouts show a
 * dialog that leads back to ZxingCaptureActivity.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.pclogin.PCLoginModel;
import com.ixvitro.bossmailQNew.custom.ZzySingleDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public class PCLoginActivity extends CoreActivity{
	
	public static final String INTENT_EXTRA_DEMENCODE = "demencode";
	public static final String INTENT_EXTRA_SERVER_IP = "server_ip";
	public static final String INTENT_EXTRA_SERVER_PORT = "server_port";
	
	/**
	 * Number of seconds the code stays usable, counted from startTime, which doOnCreate records.
	 */
	private static final int LOCAL_TIMOUT_COUNT = 120;
	
	private long startTime;
	
	private Button loginPCBtn;//登录PC按钮
	private Button cancelBtn;//取消扫描按钮
	private Button leftBtn;
	private Button rightBtn;
	private TextView timeTv;
	private RelativeLayout titleLayout;
	
	private Dialog dialog;
	private ZzySingleDialog zzyDialog;
	
	private Logger logger = Logger.getLogger("");
	
	private PCLoginHandler handler;
	private TimeCountThread thread;
	
	private PCLoginModel model;

	private String demenCode;//二维码内容
	private String serverIp;//网点服务器Ip
	private int serverPort;//网点服务器端口
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pclogin_act);
		initViews();
		initListeners();
		initContent();
		// startTime is recorded after initContent because getHandlerMessage needs the handler that
		// initContent creates; the first message starts the one-second tick loop.
		startTime = System.currentTimeMillis();
		Message msg = getHandlerMessage();
		msg.what = GlobalConstant.PCLOGIN_TIME_COUNT;
		msg.sendToTarget();
		
	}
	/**
	 * 初始化各控件
	 * 
	 */
	private void initViews(){
		loginPCBtn = (Button) findViewById(R.id.pcloginLoginPCBtn);
		cancelBtn = (Button) findViewById(R.id.pcloginCancelBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		timeTv = (TextView) findViewById(R.id.pcloginTimeTv);
		leftBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.GONE);
		
		initSkin();
	}
	/**
	 * 设置样式
	 */
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initListeners(){
		ClickListener clickListener = new ClickListener();
		loginPCBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
	}
	
	private void initContent(){
		Intent intent  = getIntent();
		demenCode = intent.getStringExtra(INTENT_EXTRA_DEMENCODE);
		serverIp = intent.getStringExtra(INTENT_EXTRA_SERVER_IP);
		// If the intent has no port extra, the login uses 8080.
		serverPort = intent.getIntExtra(INTENT_EXTRA_SERVER_PORT, 8080);
		handler = new PCLoginHandler();
		model = new PCLoginModel(this);
	}
	
	private void showDialog(){
		dialog = AndroidUtil.createCustomeDialog(this, getResources().getString(R.string.please_wait));
		dialog.show();
	}
	
	private void hideDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
	}
	/**
	 * Cancels the wait dialog and shows a confirm dialog only when none is already showing, then
	 * stops the pending countdown tick. Confirming opens ZxingCaptureActivity and closes this
	 * screen.
	 */
	private void showConfirmDialog(String result){
		if (dialog != null && dialog.isShowing()){
			dialog.cancel();
		}
		if (zzyDialog == null || !zzyDialog.isShowing()){
			zzyDialog = new ZzySingleDialog(this);
			zzyDialog.setConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zzyDialog.cancel();
					Intent intent = new Intent();
					intent.setClass(PCLoginActivity.this, ZxingCaptureActivity.class);
					startActivity(intent);
					finish();
				}
			});
			zzyDialog.setContent(result);
			// An exception from show is printed and logged through log4j instead of being thrown.
			try {
				zzyDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));
			}
		}
		// Removing the posted TimeCountThread ends the countdown chain, because only run sends the
		// next PCLOGIN_TIME_COUNT.
		handler.removeCallbacks(thread);
		timeTv.setVisibility(View.INVISIBLE);
	}
	
	public class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_titlebar_leftBtn:
				finish();
				break;
			case R.id.pcloginLoginPCBtn:
				//调用登录接口，并显示小圈圈
				if (ZzyUtil.ToastForNetState(PCLoginActivity.this, true)){
					showDialog();
					model.executePCLogin(demenCode, serverIp, serverPort);
				}
				break;
			case R.id.pcloginCancelBtn:
				finish();
				break;

			case R.id.common_titlebar_rightBtn:
				//此按钮隐藏
				break;
			}
		}
		
	};
	
	private class PCLoginHandler extends Handler{
		public PCLoginHandler() {
			super(PCLoginActivity.this.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GlobalConstant.ZXING_LOGIN_SUCCESS://登录成功
				hideDialog();
				finish();
				AndroidUtil.showShortToast(PCLoginActivity.this, R.string.login_success);
				break;
			case GlobalConstant.ZXING_LOGIN_FAILURE://登录失败，提示重新扫描
				hideDialog();
				showConfirmDialog(getResources().getString(R.string.pclogin_login_failure_rescan));
				break;
			case GlobalConstant.ZXING_LOGIN_NETUNAVAILABLE://网络错误
				hideDialog();
				AndroidUtil.showShortToast(PCLoginActivity.this, R.string.offline_login_cue);
				break;
			case GlobalConstant.PCLOGIN_TIME_COUNT://倒计时
				thread = new TimeCountThread();
				// TimeCountThread is never started as a thread. Posting it here runs its run
				// method on the main looper one second later, which is why run may update timeTv.
				handler.postDelayed(thread, 1000);
				break;
			case GlobalConstant.ZXING_LOGIN_TIMEOUT://超时
				hideDialog();
				showConfirmDialog(getResources().getString(R.string.pclogin_demencode_timeout));
				break;
			case GlobalConstant.ZXING_LOGIN_HAS_LOGINED:
				hideDialog();
				AndroidUtil.showShortToast(PCLoginActivity.this, R.string.pclogin_login_failure_have_logined);
				//强制跳转到新界面
				Intent intent = new Intent();
				intent.setClass(PCLoginActivity.this, ZxingCaptureActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
		
	};
	
	private class TimeCountThread extends Thread{

		@Override
		public void run() {
			// Remaining seconds come from integer division of the elapsed milliseconds: after 5500
			// ms, 120 - 5 = 115, shown as "还剩115秒".
			long diffValue = LOCAL_TIMOUT_COUNT - (System.currentTimeMillis() - startTime) / 1000;
			// At zero or below no further tick is sent, so the chain stops and the rescan dialog
			// replaces the timer text.
			if (diffValue <=0 ) {
				showConfirmDialog(getResources().getString(R.string.pclogin_demencode_overtime_rescan));
				timeTv.setText("");
			}else {
				timeTv.setText("还剩" + diffValue + "秒");
				Message msg = getHandlerMessage();
				msg.what = GlobalConstant.PCLOGIN_TIME_COUNT;
				msg.sendToTarget();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending tick keeps run from updating the views of a destroyed activity.
		handler.removeCallbacks(thread);
		handler.removeMessages(1205);
		Log.e("PCLoginActivity", "onDestroy...");
	};

	/**
	 * Returns a message bound to the handler, so sendToTarget delivers it to PCLoginHandler on the
	 * main thread. It works only after initContent has created the handler.
	 */
	public Message getHandlerMessage(){
		return handler.obtainMessage();
	}
}
