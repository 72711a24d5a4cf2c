/*
 * Drives a screen that binds or unbinds a phone number or email on the current account, with its
 * mode picked by the BIND_KEY intent extra. initContent lays out the widgets for that mode. Button
 * clicks go through bind(), which validates the input and either asks for confirmation in
 * ZzyDialogActivity or shows a loading dialog and runs requestUnbindOrBind on a background thread.
 * That worker stores the server result in the shared field code and posts a response code to
 * GetKeyHandler, which reads code on the main thread and navigates, shows a toast or restarts a
 * countdown. Binding a new phone spans two instances of this activity: one requests an SMS code
 * and the next takes the code, while 60-second countdowns gate the resend buttons through
 * handler-posted TimeCountThread runnables.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.bind.BindResponse;
import com.ixvitro.bossmailQNew.activity.bind.EmailBindModel;
import com.ixvitro.bossmailQNew.activity.bind.TelBindModel;
import com.ixvitro.bossmailQNew.activity.login.LoginOutModel;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class BindTelOrEmailActivity extends CoreActivity {
	
	/**
	 * Intent extra holding one of the mode constants below; doOnCreate reads it into type,
	 * defaulting to NEW_BIND_TEL.
	 */
	public static final String BIND_KEY = "bind_type"; 

	public static final int NEW_BIND_TEL = 0;// 绑定新手机号
	public static final int NEW_BIND_TEL_AUTH_CODE = 1; // 绑定新手机号,在发送验证码后
	public static final int CUR_BIND_TEL = 2;// 解绑当前手机号

	public static final int NEW_BIND_EMAIL = 3;// 绑定新邮箱
	public static final int LAST_BIND_FAIL_EMAIL = 4;// 上次绑定的邮箱没有完成
	public static final int CUR_BIND_EMAIL = 5;// 解绑当前邮箱

	/**
	 * Entry-only mode: initContent prefills the number from CUR_TEL and then switches type to
	 * NEW_BIND_TEL.
	 */
	public static final int AUTH_CODE_INPUT_RETURN = 6;// 输入验证码回退到绑定手机号码
	
	/**
	 * Countdown length in seconds; TimeCountThread subtracts the elapsed whole seconds from it.
	 */
	private static final int LOCAL_TIMOUT_COUNT = 60;//1分钟
	
	/**
	 * 当前验证的手机号码
	 */
	public static final String CUR_TEL = "cur_tel";	
	
	/**
	 * Current mode, read by initContent, bind, requestUnbindOrBind, the handler and the countdown,
	 * so changing it changes every later branch.
	 */
	private int type = NEW_BIND_TEL;
	private TextView curBindHintTv;
	private EditText bindInfoEt;
	private TextView bindInputHintTv;
	private Button authCodeSendAgainBtn;	
	private Button bindOrUnbindBtn;
	
	private RelativeLayout titleLayout;
	private Button gobackBtn;
	private Button rightBtn;
	private TextView titleTv;
	
	private Button changeBindBtn;//修改邮箱

	/**
	 * 验证码
	 */
	private String authCode;
	
	/**
	 * 是否重新请求验证码
	 */
	private boolean isRequestAuthCode = false;
	
	/**
	 * 邮箱账号
	 */
	private String email;
	/**
	 * 电话
	 */
	private String mobile;
	
	/**
	 * Main-looper handler that receives every response and countdown message; initListener always
	 * creates it, and other paths create one only if it is still null.
	 */
	private GetKeyHandler handler;
	/**
	 * Loading dialog shown while a request is in flight.
	 */
	private Dialog getKidDialog;
	
	/**
	 * 软键盘控制器
	 */
	private InputMethodManager inputMethod;
	
	/**
	 * Message codes posted by requestUnbindOrBind after it has stored the server result in code,
	 * one per request kind so the handler knows how to act on it.
	 */
	public static final int BIND_TEL_RESP = 100;
	public static final int BIND_TEL_AUTH_RESP = 101;
	public static final int BIND_EMAIL_RESP = 102;		
	public static final int UNBIND_TEL_RESP = 103;
	public static final int UNBIND_EMAIL_RESP = 104;	
	
	/**
	 * Countdown tick codes; unlike the response codes, they leave the loading dialog open.
	 */
	public static final int BIND_TEL_AUTH_CODE_TIMEOUT = 11;
	public static final int BIND_EMAIL_TIMEOUT = 12;

	private Logger logger = Logger.getLogger("");
	/**
	 * Last server result, written on the worker thread just before the matching message is sent
	 * and read by GetKeyHandler on the main thread.
	 */
	private BindResponse code;
	
	/**
	 * 倒计时开始时间
	 */
	private long startTime;
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bind_tel_layout);
        // getExtras() is dereferenced directly, so every launch must carry extras; the mode must
        // be known before initContent builds the layout.
        type = getIntent().getExtras().getInt(BIND_KEY,NEW_BIND_TEL);
        initView();
        initContent();	
        initSkin();
        // initContent may already have created the handler and queued a tick; this replaces the
        // handler field, and the queued message is still delivered because both handlers use the
        // main looper.
        initListener();		
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {		
		gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
		rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
		titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		
		curBindHintTv = (TextView) findViewById(R.id.curBindHintTv);
		bindInfoEt = (EditText) findViewById(R.id.bindInfoEt);
		bindInputHintTv = (TextView) findViewById(R.id.bindInputHintTv);
		authCodeSendAgainBtn = (Button) findViewById(R.id.authCodeSendAgainBtn);
		bindOrUnbindBtn = (Button) findViewById(R.id.bindOrUnbindBtn);
		changeBindBtn = (Button) findViewById(R.id.changeBindBtn);
		
		gobackBtn.setText(R.string.goback);
		rightBtn.setVisibility(View.INVISIBLE);
		titleTv.setText(R.string.bind_tel_title);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * 初始化页面内容
     */
	private void initContent() {
		// Each case sets the visibility of all five content widgets itself; changeBindBtn is only
		// made visible in LAST_BIND_FAIL_EMAIL.
		switch(type){
		case NEW_BIND_TEL:
			curBindHintTv.setVisibility(View.GONE);
			authCodeSendAgainBtn.setVisibility(View.GONE);
			bindInfoEt.setVisibility(View.VISIBLE);
			bindInputHintTv.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.green_btn_selector);

			titleTv.setText(R.string.bind_tel_title);
			bindInfoEt.setHint(R.string.bind_tel_input_hint);
			bindInfoEt.setFocusable(true);
			bindInfoEt.requestFocus();
			bindInfoEt.setInputType(InputType.TYPE_CLASS_PHONE);
			showSoftInput();
			

			bindInputHintTv.setText(R.string.bind_tel_hint);
			bindOrUnbindBtn.setText(R.string.bind_tel_next);
			
			break;
		case NEW_BIND_TEL_AUTH_CODE:
			curBindHintTv.setVisibility(View.GONE);
			authCodeSendAgainBtn.setVisibility(View.VISIBLE);
			bindInfoEt.setVisibility(View.VISIBLE);
			bindInputHintTv.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.green_btn_selector);

			// Number the SMS code was sent to, passed in by toBindTelNext; bind, back navigation
			// and toMyAccount all reuse it.
			curCheckSmsTel = getIntent().getStringExtra(CUR_TEL);
			
			titleTv.setText(R.string.auth_code_title);
			bindInfoEt.setHint(R.string.auth_code_input_hint);
			bindInfoEt.setFocusable(true);
			bindInfoEt.requestFocus();
			bindInfoEt.setInputType(InputType.TYPE_CLASS_PHONE);
			showSoftInput();
			

			bindInputHintTv.setText(R.string.auth_code_hint);
			bindOrUnbindBtn.setText(R.string.auth_code_ok);
			
			
			// The previous instance has just requested the code, so the resend countdown starts as
			// this screen opens.
			startTime = System.currentTimeMillis();           
			
            if(handler == null){
            	handler = new GetKeyHandler(getMainLooper());            	
            }	
            handler.sendEmptyMessage(BIND_TEL_AUTH_CODE_TIMEOUT);
            
			break;
		case CUR_BIND_TEL:
			curBindHintTv.setVisibility(View.VISIBLE);
			authCodeSendAgainBtn.setVisibility(View.GONE);
			bindInfoEt.setVisibility(View.VISIBLE);
			// Shows the bound number read-only; the unbind request sends no input, but onClick
			// still copies this text into mobile for the login-name check after unbinding.
			bindInfoEt.setFocusable(false);
			bindInputHintTv.setVisibility(View.GONE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.red_btn_selector);

			titleTv.setText(R.string.bind_tel_title);
			curBindHintTv.setText(R.string.bind_tel_cur);
			bindInfoEt.setText(GlobalData.currentAccount.person.bindMobile);		
			bindOrUnbindBtn.setText(R.string.unbind_tel_btn);
			break;
		case NEW_BIND_EMAIL:
			curBindHintTv.setVisibility(View.GONE);
			authCodeSendAgainBtn.setVisibility(View.GONE);
			bindInfoEt.setVisibility(View.VISIBLE);
			bindInputHintTv.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.green_btn_selector);

			titleTv.setText(R.string.bind_email_title);
			bindInputHintTv.setText(R.string.bind_email_hint);
			bindInfoEt.setHint(R.string.bind_email_input_hint);
			bindOrUnbindBtn.setText(R.string.bind_email_finish);
			break;
		case LAST_BIND_FAIL_EMAIL:
			curBindHintTv.setVisibility(View.GONE);
			authCodeSendAgainBtn.setVisibility(View.GONE);
			bindInfoEt.setVisibility(View.VISIBLE);
			// The remembered email can't be edited here; changeBindBtn opens a dialog instead.
			bindInfoEt.setEnabled(false);
			bindInputHintTv.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			changeBindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.blue_btn_selector);

			bindInputHintTv.setText(R.string.bind_email_not_finish);
			bindInputHintTv.setTextColor(Color.RED);
			titleTv.setText(R.string.bind_email_title);
			// Email saved by bind() before the earlier request; it becomes the value sent again.
			email = SystemSetting.getInstance().getLastEmailToBind(); 
			bindInfoEt.setText(email);
			
			bindOrUnbindBtn.setText(R.string.bind_email_send_again);
			break;
		case CUR_BIND_EMAIL:
			curBindHintTv.setVisibility(View.VISIBLE);
			authCodeSendAgainBtn.setVisibility(View.GONE);
			bindInfoEt.setVisibility(View.VISIBLE);
			bindInfoEt.setFocusable(false);
			bindInputHintTv.setVisibility(View.GONE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.red_btn_selector);
			
			titleTv.setText(R.string.bind_email_title);
			curBindHintTv.setText(R.string.bind_email_cur);
			bindInfoEt.setText(GlobalData.currentAccount.person.bindEmail);		
			bindOrUnbindBtn.setText(R.string.unbind_email_btn);		
			break;
	    case AUTH_CODE_INPUT_RETURN:
			curBindHintTv.setVisibility(View.GONE);
			authCodeSendAgainBtn.setVisibility(View.GONE);
			bindInfoEt.setVisibility(View.VISIBLE);
			bindInputHintTv.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setVisibility(View.VISIBLE);
			bindOrUnbindBtn.setBackgroundResource(R.drawable.green_btn_selector);

			titleTv.setText(R.string.bind_tel_title);
			bindInfoEt.setHint(R.string.bind_tel_input_hint);
			bindInfoEt.setText(getIntent().getStringExtra(CUR_TEL));
			bindInfoEt.setFocusable(true);
			bindInfoEt.requestFocus();
			bindInfoEt.setInputType(InputType.TYPE_CLASS_PHONE);
			showSoftInput();
			

			bindInputHintTv.setText(R.string.bind_tel_hint);
			bindOrUnbindBtn.setText(R.string.bind_tel_next);
			// Switched after the layout so later clicks, the back key and requests follow the
			// new-phone path.
			type = NEW_BIND_TEL;
			break;			
		}
	}
	
	private void showSoftInput(){
		// Runs 200 ms later on a Timer thread instead of at once, and lazily fetches the same
		// InputMethodManager that hideInput uses.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if(inputMethod == null){
					inputMethod = ((InputMethodManager) BindTelOrEmailActivity.this.getSystemService("input_method"));
				}
				
				inputMethod.showSoftInput(bindInfoEt, 2);
				inputMethod.toggleSoftInput(0,1);
			}
		}, 200);
	}
	
	/**
	 * 初始化事件响应
	 */
	private void initListener(){
		handler = new GetKeyHandler(this.getMainLooper());
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		gobackBtn.setOnClickListener(btnOnClickListener);
		bindOrUnbindBtn.setOnClickListener(btnOnClickListener);
		changeBindBtn.setOnClickListener(btnOnClickListener);
		authCodeSendAgainBtn.setOnClickListener(btnOnClickListener);	
	
	}

	
	private void initSkin(){	
		//标题栏
		titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());		
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the code step reopens the first step with the number prefilled; any other mode
		// returns to the account screen with type 0. Returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(type == NEW_BIND_TEL_AUTH_CODE){
				Intent intent = new Intent(this,BindTelOrEmailActivity.class);
				intent.putExtra(CUR_TEL, curCheckSmsTel);
				intent.putExtra(BIND_KEY, AUTH_CODE_INPUT_RETURN);
				startActivity(intent);
			}else{
				toMyAccount(0);
			}
			hideInput();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 确认是否解绑当前手机号码或邮箱
	 * @param hint
	 */
	private void showUnbindDialog(String hint){
		// The answer arrives in onActivityResult under request code 123; only result code 124 with
		// non-null data goes on to the unbind request.
		Intent intent = new Intent(this, ZzyDialogActivity.class);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 7);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT, hint);
		startActivityForResult(intent, 123);
	}
	
	/**
	 * Started without a request code, so no result comes back to this activity.
	 */
	public void showUpdateBindEmailDialog(String hint) {
		Intent intent = new Intent(this,ZzyDialogActivity.class);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 9);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT, hint);	
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * 确认是否绑定/解绑
	 */
	private void bind(){
		// The code step checks the number carried over from the first step, not the field. The
		// current-bound modes ask for confirmation first. New phone and the email modes check the
		// text onClick copied from bindInfoEt.
		if(type == NEW_BIND_TEL || type == NEW_BIND_TEL_AUTH_CODE|| type == CUR_BIND_TEL){	
			if(type == NEW_BIND_TEL_AUTH_CODE){
				if(curCheckSmsTel == null || !TelBindModel.isMobileNO(curCheckSmsTel)){
					logger.error("curCheckSmsTel is null");
					return;					
				}
				// onClick filled mobile with the typed code; overwriting it here makes a resend
				// request in requestUnbindOrBind target the carried number.
				mobile = curCheckSmsTel;
				//如果已经获取了手机验证码，直接去绑定手机
				beginBindOrUnbind();
			}else if(type == CUR_BIND_TEL){
				showUnbindDialog(getString(R.string.unbind_tel_hint));
			}else{
				if(mobile == null || !TelBindModel.isMobileNO(mobile)){
					AndroidUtil.showShortToast(this,R.string.bind_tel_input_error_hint);
					return;
				}
				beginBindOrUnbind();
			}
		}else if(type == CUR_BIND_EMAIL){
			showUnbindDialog(getString(R.string.unbind_email_hint));
		}else{
			if(email == null || !EmailBindModel.validateEmail(email)){
				AndroidUtil.showShortToast(this,R.string.bind_email_input_error);
				return;
			}
			// Saved before sending so a later LAST_BIND_FAIL_EMAIL screen can offer it again; the
			// handler clears it on ret 2000 or 2001 and after a successful email unbind.
			SystemSetting.getInstance().setLastEmailToBind(email);
			beginBindOrUnbind();
		}
		
	}
	
	private void beginBindOrUnbind(){
		// Dialog first, then the worker; the handler hides the dialog when the response message
		// arrives.
		showGetKidDialog();
		request();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("onActivityResult:",""+requestCode+"-="+resultCode);
		// 123 is the request code used by showUnbindDialog.
		if(requestCode == 123 ){
			if(resultCode==124){
				if(data!=null){
					beginBindOrUnbind();	
				}
			}	
		}
	}
	
	/**
	 * 绑定/解绑请求
	 */
	private void requestUnbindOrBind(){
        // Resend branch, reached only in the code step, where bind() has set mobile to the carried
        // number; its BIND_TEL_RESP restarts the countdown instead of opening the next step.
        if(isRequestAuthCode && type == NEW_BIND_TEL_AUTH_CODE){
        	logger.debug("requestUnbindOrBind():"+isRequestAuthCode);
        	//重新发送验证码
    		code = TelBindModel.bindForAuthCode(mobile);
    		handler.sendEmptyMessage(BIND_TEL_RESP);  
    		return;
        }
		switch (type) {
		case NEW_BIND_TEL:// 绑定新手机号
			code = TelBindModel.bindForAuthCode(mobile);
			handler.sendEmptyMessage(BIND_TEL_RESP);
			break;
		case NEW_BIND_TEL_AUTH_CODE:{ 
			// Reads the widget from the worker thread started by request().
			authCode = bindInfoEt.getText().toString();
			// Example: " 12345 " trims to 5 characters and is rejected, "123456" passes. The toast
			// uses the not-on-UI variant and the dialog is hidden via handler.post because this
			// runs off the main thread.
			if(authCode == null || authCode.trim().equals("") || authCode.trim().length() != 6){
				AndroidUtil.showShortToastNotUi(R.string.auth_code_error);
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideGetKidDialog();
					}
				});
				return;			
			}
			// Sends the number from the intent, not mobile.
			code = TelBindModel.bindWithAuthCode(authCode, curCheckSmsTel);
			handler.sendEmptyMessage(BIND_TEL_AUTH_RESP);
		}break;
		case CUR_BIND_TEL:// 解绑当前手机号
			code = TelBindModel.unBind();
			handler.sendEmptyMessage(UNBIND_TEL_RESP);
			break;
		case NEW_BIND_EMAIL:// 绑定邮箱账号
			code = EmailBindModel.bind(email);
			handler.sendEmptyMessage(BIND_EMAIL_RESP);
			break;
		case LAST_BIND_FAIL_EMAIL:
			code = EmailBindModel.bind(email);
			handler.sendEmptyMessage(BIND_EMAIL_RESP);
			break;
		case CUR_BIND_EMAIL:// 解绑邮箱账号
			code = EmailBindModel.unBind();
			handler.sendEmptyMessage(UNBIND_EMAIL_RESP);
			break;
		}	
	}
	/**
	 * Every click copies the field into both mobile and email, whatever the mode, so bind() and
	 * the unbind response handling see the current text.
	 */
	private class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			mobile = bindInfoEt.getText().toString();
			email =bindInfoEt.getText().toString();
			switch(v.getId()){
			case R.id.common_titlebar_leftBtn:		
				 // Same navigation as the back key in onKeyDown.
				 if(type == NEW_BIND_TEL_AUTH_CODE){
						Intent intent = new Intent(BindTelOrEmailActivity.this,BindTelOrEmailActivity.class);
						intent.putExtra(CUR_TEL, curCheckSmsTel);
						intent.putExtra(BIND_KEY, AUTH_CODE_INPUT_RETURN);
						startActivity(intent);
					}else{
						toMyAccount(0);
					}
				hideInput();
				finish();
				break;
			//重新发送验证码
			case R.id.authCodeSendAgainBtn:{	
				// Must be set before bind() so requestUnbindOrBind takes the resend branch; the
				// BIND_TEL_RESP handling resets it on the expired-code, resend-success and failure
				// outcomes.
				isRequestAuthCode = true;
				bind();
			}break;
			case R.id.bindOrUnbindBtn:{				
				bind();
			}break;
			case R.id.changeBindBtn:
				showUpdateBindEmailDialog(getString(R.string.change_bind_hint));
				break;
			}		
		}	
	}
	/**
	 * 获取Kid处理器
	 *
	 */
    private class GetKeyHandler extends Handler{
    	public GetKeyHandler(Looper looper) {
			super(looper);
		}
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Runs for every response message, so any open loading dialog is closed. Countdown
    		// ticks leave it open.
    		if(msg.what != BIND_TEL_AUTH_CODE_TIMEOUT && msg.what != BIND_EMAIL_TIMEOUT){
    			hideGetKidDialog();
    		}
    		switch(msg.what){ 	
    		case BIND_TEL_RESP:
    			// Ret 2007 opens the expired-code dialog and skips any navigation.
    			if(code.getRet() == 2007){
    				isRequestAuthCode = false;
    				showAuthCodeOver();
    				return;
    			}
    			if(code.getRet() == 0){
    				// A successful resend stays on this screen and restarts the 60 s countdown
    				// from now; a first request opens the code-entry instance via toBindTelNext.
    				if(isRequestAuthCode && type == NEW_BIND_TEL_AUTH_CODE){//再次获取验证登陆
    					isRequestAuthCode = false;
							//开始按钮时间
    					startTime = System.currentTimeMillis();           
    		            if(handler == null){
    		            	handler = new GetKeyHandler(BindTelOrEmailActivity.this.getMainLooper());            	
    		            }	
    		            handler.sendEmptyMessage(BIND_TEL_AUTH_CODE_TIMEOUT);
    					return;
    				}
    				toBindTelNext();
    			}else{
    				isRequestAuthCode = false;
    				AndroidUtil.showShortToastNotUi(code.getMsg() != null?code.getMsg():getString(R.string.bind_error));
				}
    			break;
    		case BIND_TEL_AUTH_RESP:
    			if(code.getRet() == 2007){
    				showAuthCodeOver();
    				return;
    			}
    			if(code.getRet() == 0){
    				AndroidUtil.showShortToastNotUi(R.string.bind_tel_success);
    				// After binding, the account screen is opened with type 3.
    				toMyAccount(3);
    			}else{
    				AndroidUtil.showShortToastNotUi(code.getMsg() != null?code.getMsg():getString(R.string.bind_error));
				}
    			break;
    		case BIND_EMAIL_RESP:
    			if(code.getRet() == 0){
    				AndroidUtil.showShortToastNotUi(R.string.bind_email_send_succ);
    				// A resend from LAST_BIND_FAIL_EMAIL keeps this screen and locks the send
    				// button for 60 s; a first email bind returns to the account screen.
    				if(type == LAST_BIND_FAIL_EMAIL){
    					startTime = System.currentTimeMillis();           
    		            if(handler == null){
    		            	handler = new GetKeyHandler(BindTelOrEmailActivity.this.getMainLooper());            	
    		            }	
    		            handler.sendEmptyMessage(BIND_EMAIL_TIMEOUT);
    					return;
    		        }
    				toMyAccount(0);
    			}else{
    				// Ret 2000 and 2001 also drop the remembered email, so LAST_BIND_FAIL_EMAIL
    				// will no longer prefill it.
    				if(code.getRet() == 2001 || code.getRet() == 2000){
    					SystemSetting.getInstance().setLastEmailToBind(null);
    				}
    				AndroidUtil.showShortToastNotUi(code.getMsg() != null?code.getMsg():getString(R.string.bind_error));
				}
    			break;    			
    		case UNBIND_TEL_RESP:
    			if(code.getRet() == 0){
    				AndroidUtil.showShortToastNotUi(getString(R.string.unbind_tel_success));
    				// Local copy cleared first; if the unbound number was also the login name,
    				// with mobile holding the field text from onClick, the session is ended via
    				// toLogin.
    				GlobalData.currentAccount.person.bindMobile = "";	
    				if(GlobalData.currentAccount.loginName.equals(mobile)){
    					toLogin();
    				}else{
    					toMyAccount(1);
    				}			
    			}else{
    				AndroidUtil.showShortToastNotUi(code.getMsg() != null?code.getMsg():getString(R.string.bind_error));
				}
    			break;
    		case UNBIND_EMAIL_RESP:
    			if(code.getRet() == 0){
    				AndroidUtil.showShortToastNotUi(R.string.unbind_tel_success);
    				GlobalData.currentAccount.person.bindEmail = "";
    				SystemSetting.getInstance().setLastEmailToBind(null);
    				// Same login-name check as for the phone, using the email text copied in
    				// onClick.
    				if(GlobalData.currentAccount.loginName.equals(email)){
    					toLogin();
    				}else{
    					toMyAccount(2);
    				}
    				
    			}else{
    				AndroidUtil.showShortToastNotUi(code.getMsg() != null?code.getMsg():getString(R.string.bind_error));
				}
    			break;    			
    		case BIND_TEL_AUTH_CODE_TIMEOUT:{
    			// Each tick is a new TimeCountThread used only as a Runnable: postDelayed runs it
    			// on the main looper after 1000 ms, which lets it update the buttons; it is never
    			// started as a thread.
    			thread = new TimeCountThread();
                handler.postDelayed(thread, 1000);
    		}break;
    		case BIND_EMAIL_TIMEOUT:{
    			thread = new TimeCountThread();
                handler.postDelayed(thread, 1000);
    		}break;
    		}		
    	}
    }
  
	/**
	 * Computes the seconds left from wall time rather than counting ticks. Example: 15400 ms after
	 * startTime, time is 15 and leftTime 45, shown as (45秒); at 60 s or more leftTime is ≤ 0 and
	 * the button is enabled again. While time remains, each run sends another tick message, so the
	 * chain stops at zero or when onDestroy clears the handler.
	 */
	private class TimeCountThread extends Thread {
		
		@Override
		public void run() {		
			// 当前时间
			long currentTime = System.currentTimeMillis();		
			// 倒计时时间
			long time =  (currentTime - startTime) / 1000;
			long leftTime = LOCAL_TIMOUT_COUNT - time;
			if (leftTime <= 0) {
				// 按钮可用
				if(type == LAST_BIND_FAIL_EMAIL){
					bindOrUnbindBtn.setEnabled(true);
					bindOrUnbindBtn.setBackgroundResource(R.drawable.blue_btn_selector);
					bindOrUnbindBtn.setText(getString(R.string.bind_email_send_again));
				}else{
					authCodeSendAgainBtn.setEnabled(true);	
					authCodeSendAgainBtn.setBackgroundResource(R.drawable.blue_btn_selector);
					authCodeSendAgainBtn
						.setText(getString(R.string.send_auth_code_again));
				}
			} else {
				if(type == LAST_BIND_FAIL_EMAIL){
					bindOrUnbindBtn.setText(getString(R.string.bind_email_send_again_time)+ "(" + leftTime
							+ "秒)");
					bindOrUnbindBtn.setBackgroundResource(R.drawable.blue_btn_gray);
					bindOrUnbindBtn.setEnabled(false);
					
		            if(handler == null){
		            	handler = new GetKeyHandler(BindTelOrEmailActivity.this.getMainLooper());            	
		            }	
		            handler.sendEmptyMessage(BIND_EMAIL_TIMEOUT);					
				}else{
					//按钮不可用
					authCodeSendAgainBtn.setText(getString(R.string.send_auth_code_again) + "(" + leftTime
							+ "秒)");
					authCodeSendAgainBtn.setBackgroundResource(R.drawable.blue_btn_gray);
					authCodeSendAgainBtn.setEnabled(false);	
					 if(handler == null){
					    	handler = new GetKeyHandler(BindTelOrEmailActivity.this.getMainLooper());            	
					  }	
					handler.sendEmptyMessage(BIND_TEL_AUTH_CODE_TIMEOUT);					
				}
			}
		}		
	}
	TimeCountThread thread;
	
	List<String> keys = new ArrayList<String>();
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
			hideInput();		
		return super.onTouchEvent(event);
	}	
	@Override
	protected void onPause() {
		super.onPause();
		hideInput();
	}
	@Override
	protected void onStop() {
		super.onStop();
		hideInput();
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideInput() {	
		// Lazily fetched and shared with showSoftInput.
		if(inputMethod == null){
			inputMethod = ((InputMethodManager) this.getSystemService("input_method"));
		}
		// Needs a focused view for its window token; with none, the keyboard is left as it is.
		if (getCurrentFocus() != null) 		
			inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideInput();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideInput();
		// Drops pending responses and countdown ticks so none of them runs after destroy.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
    /**
     * 显示验证码过期
     */
    private void showAuthCodeOver(){
    	// Started with FLAG_ACTIVITY_NEW_TASK; this screen stays open behind it.
    	Intent intent = new Intent(this,ZzyDialogActivity.class);
        intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 3);
        intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT, getString(R.string.auth_code_over));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    private void request(){
		// Each request runs on a new plain thread; its result comes back only through handler
		// messages.
		new Thread(){
			@Override
			public void run() {
				logger.debug("requestBind");
				requestUnbindOrBind();
			}
		}.start();	
    }
	/**
	 * 账号信息发生改变，需要重新登陆
	 */
	public void toLogin() {
		 // Goes offline, removes the stored account and, when the app is not on top, posts a
		 // notification; an IOException is only printed, and the re-login dialog is shown either
		 // way.
		 try {
			LoginOutModel.toOffLine(false);
			if(GlobalData.currentAccount != null){
				GlobalData.currentAccount.deleteAccountFromSp(BindTelOrEmailActivity.this,true);
			}
			if(!ZzyUtil.isClientRunTop(BindTelOrEmailActivity.this)){
				NotificationHelper.notificationNetwork(BindTelOrEmailActivity.this);
			}
         } catch (IOException e) {
            e.printStackTrace();
         }
		showDialogForLoginAgain();
	}	
	
	private void showDialogForLoginAgain(){
		Intent intent = new Intent(this,ZzyDialogActivity.class);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_TYPE, 8);
		intent.putExtra(ZzyDialogActivity.INTENT_DIALOG_CONTENT, getString(R.string.login_info_change_hint));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);		
	}	
	
	/**
	 * The parameter shadows the field type and tells MyAccountActivity what led there: 0 for back
	 * or email send, 1 phone unbound, 2 email unbound, 3 phone bound. curCheckSmsTel is null
	 * unless this instance is the code step.
	 */
	public void toMyAccount(int type){
		Intent intent = new Intent(this,MyAccountActivity.class);
		intent.putExtra("value", curCheckSmsTel);
		intent.putExtra("type", type);
		startActivity(intent);
		hideInput();
		finish();
	}
	
	private  String  curCheckSmsTel;
	/**
	 * Moves to the code step in a new instance, passes the number in CUR_TEL and finishes this
	 * one.
	 */
	public void toBindTelNext(){
    	Intent intent = new Intent(this,BindTelOrEmailActivity.class);
    	intent.putExtra(BIND_KEY, NEW_BIND_TEL_AUTH_CODE);
    	intent.putExtra(CUR_TEL, mobile);
    	startActivity(intent);
    	finish();
	}
	
	/**
	 * 显示loading框
	 */
	private void showGetKidDialog(){
		// Built once and reused; it can't be cancelled by the user, so it stays until a response
		// message or the code-length check hides it.
		if(getKidDialog == null){
			getKidDialog = new Dialog(this, R.style.myDialogTheme);
		    View view = getLayoutInflater().inflate(R.layout.menu_refresh_popwin, null);
		    TextView comfirmTv = (TextView)view.findViewById(R.id.menuRefreshMesTv);
		    comfirmTv.setText(R.string.chat_is_loading);
		    getKidDialog.setContentView(view);
		    getKidDialog.setCancelable(false);
		}
		if(!getKidDialog.isShowing()){
			getKidDialog.show();
		}
	}
	
	/**
	 * Depends on handler, which initListener sets during doOnCreate.
	 */
	public Message getHandlerMessage(){
		return handler.obtainMessage();
	}
	/**
	 * 隐藏loading框
	 */
	private void hideGetKidDialog(){
		if(getKidDialog != null &&  getKidDialog.isShowing()){
			getKidDialog.cancel();
		}
	}

}
