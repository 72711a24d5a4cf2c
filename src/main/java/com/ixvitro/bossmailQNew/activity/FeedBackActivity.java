/*
 * Collects feedback text and sends it, optionally with the system log, through SendMailUtil on a
 * background thread. The screen shows app version, platform, network type and locale, and keeps
 * the send button disabled until the text has a non-blank character. A send first checks
 * connectivity, then shows a non-cancelable progress dialog and starts the thread. The result
 * comes back as message 401 or 402 on FeedBackHandler, which runs on the main looper, dismisses
 * the dialog, and either closes the screen or shows a failure toast.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.SendMailUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * 
 * 意见反馈界面
 */
public class FeedBackActivity extends CoreActivity {

	/** 返回按钮 **/
	private Button goBackBtn;

	/** title **/
	private TextView titleTv;

	/** 发送按钮 **/
	private Button sendBtn;

	/** 手机软件版本 **/
	private TextView softwarVersionTv;

	/** 手机平台 **/
	private TextView mobilePlatformTv;

	/** 网络类型 **/
	private TextView networkTypeTv;

	/** 语言环境 **/
	private TextView languageEnvironmentTv;

	/** 是否发送系统日志 **/
	private CheckBox sendSysLogCBox;

	/** 反馈内容 **/
	private EditText adviceContentEt;
	
	/** 标题栏 **/
	private RelativeLayout titleLayout;

	//logger 
	private Logger logger = Logger.getLogger("");

	// 发送时进度条等待
	private ProgressDialog pd;

	/**
	 * 输入框 滚动 到下面
	 */
	private ScrollView scrollView;
	/**
	 * Main-thread handler shared by the delayed scroll and the send thread. It is created in
	 * doOnCreate after initWidget, and the touch listener reads it only when the field is touched.
	 */
	private Handler handler;
	/** 标题栏menu **/
	private View titleMenu;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		logger.info("onCreate...");
		setContentView(R.layout.feedback);
		initWidget();
		initView();
		initListener();
		handler = new FeedBackHandler(getMainLooper());
		// Starts disabled because the field is empty; the text watcher enables it later.
		sendBtn.setEnabled(false);
	}

	private void initWidget() {
		goBackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		sendBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		softwarVersionTv = (TextView) findViewById(R.id.feedback_softwarVersionTv);
		mobilePlatformTv = (TextView) findViewById(R.id.feedback_mobilePlatformTv);
		networkTypeTv = (TextView) findViewById(R.id.feedback_networkTypeTv);
		languageEnvironmentTv = (TextView) findViewById(R.id.feedback_languageEnvironmentTv);
		sendSysLogCBox = (CheckBox) findViewById(R.id.feedback_sendSystemLogcatCBox);
		adviceContentEt = (EditText) findViewById(R.id.feedback_adviceEt);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		scrollView = (ScrollView) findViewById(R.id.feedbackSv);
		adviceContentEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolls after a 100 ms delay rather than at once, and scrolling to the view's
				// height moves toward the bottom of the form. Returning false lets the EditText
				// still handle the touch itself.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						scrollView.scrollTo(0, scrollView.getHeight());
					}
				}, 100);
				return false;
			}
		});
		initSkin();
		pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.feedback_sending));
		// Not cancelable, so the user cannot dismiss it while the send thread runs; only
		// FeedBackHandler closes it.
		pd.setCancelable(false);
		// The system log is attached by default unless the user unchecks it.
		sendSysLogCBox.setChecked(true);
	}

	/**
	 * 初始化换肤
	 */
	private void initSkin(){
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
		int bottom = sendBtn.getPaddingBottom(); //获取对应边距值
		int top = sendBtn.getPaddingTop();
		int right = sendBtn.getPaddingRight();
		int left = sendBtn.getPaddingLeft();
		sendBtn.setPadding(left, top, right, bottom);
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
	}
	
	private void initView() {

		goBackBtn.setText(R.string.goback);
		sendBtn.setText(R.string.send);
		titleTv.setText(R.string.feedback);
		// 版本号
		softwarVersionTv.setText(GlobalData.FEEDBACK_VERSION+GlobalData.ver+AboutActivity.ABOUT_VERSION_END);
		// 操作系统平台
		mobilePlatformTv.setText(GlobalData.FEEDBACK_PLATFORM);
		// 网络类型
		networkTypeTv.setText(SendMailUtil.getNetWork(this));
		// 语言环境
		languageEnvironmentTv.setText(Locale.getDefault().toString());
	}

	private void initListener() {
		// 返回按钮
		goBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});

		// 发送按钮
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果网络错误
				if (!ZzyUtil.isSystemNetAvailable(FeedBackActivity.this)) {
					AndroidUtil.showShortToast(FeedBackActivity.this, R.string.fail_to_connect);
				} else {
					// Trimmed, so whitespace-only text is rejected with a prompt instead of being
					// sent.
					final String content = adviceContentEt.getText().toString().trim();
					// 如果不为空
					if (content.length() > 0) {
						// The checkbox state and text are read here on the UI thread and captured
						// as finals, so the worker thread gets plain values instead of reading
						// views.
						final boolean flag = sendSysLogCBox.isChecked();
						showDialog();
						Thread thread = new Thread() {

							public void run() {
								SendMailUtil.sendMail(flag, FeedBackActivity.this, content, handler);
							}
						};
						thread.start();
					} else {
						AndroidUtil.showShortToast(FeedBackActivity.this, R.string.feedback_sendCue);
					}
				}
			}
		});

		adviceContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, "  " trims to length 0 and keeps send disabled, while "a" enables
				// it.
				if (s.toString().trim().length() > 0) {
					sendBtn.setEnabled(true);
				} else {
					sendBtn.setEnabled(false);
				}
			}
		});
	}

	// 显示dialog
	private void showDialog() {
		// The guard avoids calling show on a dialog that is already visible.
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	// 消除dialog
	private void dissmisDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 发送处理handler的类
	 */
	public class FeedBackHandler extends Handler {

		public FeedBackHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			logger.info("handleMessage:"+msg);
			super.handleMessage(msg);

			switch (msg.what) {
			// 发送邮件成功
			case 401:
				dissmisDialog();
				AndroidUtil.showShortToast(FeedBackActivity.this, R.string.feedback_success);
				FeedBackActivity.this.finish();
				break;
			// 发送邮件失败
			case 402:
				// 如果还在显示
				if (pd.isShowing()) {
					dissmisDialog();
					AndroidUtil.showShortToast(FeedBackActivity.this, R.string.feedback_failure);
				}
				break;
			}
		}
	}
}
