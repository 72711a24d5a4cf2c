/*
 * Runs the login screen and the app's exit path. doOnCreate reads the intent flags first; when
 * they ask to jump to MainActivity or to exit, the login form is never built. Otherwise it builds
 * the form, fills it from the first saved account and shows the privacy notice until the user
 * accepts it. Results from LoginModel, the account popup and the layout-size listener all arrive
 * as what-codes on one LoginHandler bound to the main looper, which toggles the progress dialog,
 * navigates or finishes. isFromCache and currAccountName are shared between the text-field
 * listeners, getViewAccount and the handler to track what the fields actually hold.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.bossmailQ.csipsimple.inf.IExit;
import com.ixvitro.bossmailQ.csipsimple.service.SipService;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.activity.jump.ExtJumpAction;
import com.ixvitro.bossmailQNew.activity.jump.ExtJumpModel;
import com.ixvitro.bossmailQNew.activity.login.ILayoutSizeChanged;
import com.ixvitro.bossmailQNew.activity.login.LoginAccountPopwin;
import com.ixvitro.bossmailQNew.activity.login.LoginLayout;
import com.ixvitro.bossmailQNew.activity.login.LoginModel;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.SelftDefinePicManager;
import com.ixvitro.bossmailQNew.service.BossmailQService;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.data.MessageConstant;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class LoginActivity extends CoreActivity implements ILayoutSizeChanged,IExit{
	private LoginModel loginModel;
	private EditText userAccountEt;
	private EditText userPwdEt;
	private TextView loginTrialBtn;
	private TextView loginSetBtn;
	private Button loginBtn;
	private ImageView loginDownIv;
	private ImageView loginLogoIv;
	private LoginLayout loginLayout;
	private View loginInputLayout;
	private View accountInputLayout;
	private InputMethodManager inputMethod;
	private LoginAccountPopwin accountPopwin;
	private Handler handler;
	private Logger logger=Logger.getLogger("");
	private ExtJumpModel model;//跳转
	private Dialog pd;
	/**
	 * True while the fields hold a saved account. The first edit of the account text or touch of
	 * the password field clears the password and resets this flag.
	 */
	public boolean isFromCache=false;
	/**
	 * Full account text kept while the field shows a shortened form; getViewAccount prefers it
	 * whenever it is non-empty.
	 */
	private String currAccountName="";//刚进入时用户账号显示拼写
	/**
	 * Set by exit(boolean) and by message 110; message 110 only runs exitForTimeout while this is
	 * false, so the timeout teardown happens at most once.
	 */
	private boolean isExit=false;
	private Timer timer;
	private Dialog voipDialog;
	private boolean isJumpToPersonInfo=false;
	private boolean isFromUnbind=false;//是否从解绑操作中跳转，默认为false
	
	private boolean isGotoMain=false;
	private boolean isToExit=false;
	private String qrAccount="";
	
	/**
	 * Tells the enter button which notice it is acknowledging: on 1 it stores privacy and advances
	 * to 2, on 2 it stores policy.
	 */
	private int prviacyType=1;//1隐私，2政策
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		logger.info("onCreate...");
		// Must run first, because isGoToMain and isExit test the flags it sets.
		getIntentKeys();
		//回到主页面则不在走登录，直接到主页面
		if(!isGoToMain()&&!isExit()){
			setContentView(R.layout.login_act);
			// Runs before initView because LoginAccountPopwin is constructed with loginModel and
			// handler.
			initComponent();
			initView();
			ZzyUtil.printMessage(loginModel.getAccounts());
			initViewContent();
			// Runs after initViewContent, so a start from unbinding wipes the cached account that
			// was just filled in.
			isFromUnbind();
			Account.setHasLogined(true);
			isMainProcess();
			// Both flags are stored as strings with default "0"; only a privacy value of "0" opens
			// the dialog here.
			String isPrivacy=DataUtil.get(this, "privacy", "0").toString();
			String isPolicy=DataUtil.get(this, "policy", "0").toString();
			if(!isPrivacy.equals("1")||!isPolicy.equals("1")){
				if(isPrivacy.equals("0")){//隐私
					prviacyType=1;
					showPrivacy("privacy.txt","BQ隐私保护指引");
				}else if(isPrivacy.equals("1")){
					if(isPolicy.equals("0")){
					}
				}
			}
		}
    }
	
	
	 /***
     * 是否为主进程
     * @return
     */
    private boolean isMainProcess() {
        // Returns true only if a running process has this pid and a process name exactly equal to
        // the package name.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	 
	 public void showPrivacy(String name,String title){
		 // getString drops line terminators, so the asset text uses <br> and <tab> markers, which
		 // are turned back into newline and tab here.
		 String str=initAssets(name);
	str=str.replace("<br>", "\n");
	 str=str.replace("<tab>", "\t");
	 View view = LayoutInflater.from(this).inflate(R.layout.activity_privacy_policy, null);
	  TextView tv_title=(TextView) view.findViewById(R.id.tv_title);
	  tv_title.setText(title);
	  TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
	  tv_content.setText(str);
	  TextView btn_exit=(TextView) view.findViewById(R.id.btn_exit);
	  TextView btn_enter=(TextView) view.findViewById(R.id.btn_enter);
	  //创建出来的dialog
	  final Dialog dialog = new AlertDialog.Builder(this).setView(view).show();
	  // Not cancelable, so back cannot dismiss it; the user must press exit, which also finishes
	  // the activity, or enter.
	  dialog.setCancelable(false);
	  Display d = getWindowManager().getDefaultDisplay();//为获取屏幕宽、高
	  WindowManager.LayoutParams p = dialog.getWindow().getAttributes();//获取对话框当前的参数值 
	  p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
	  dialog.getWindow().setAttributes(p);     //设置生效
	  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	  btn_exit.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			finish();
			
		}
	});
	  btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The first acceptance stores privacy as "1" and moves the type to 2; a later
				// showPrivacy call would then store policy instead.
				if(prviacyType==1){
					prviacyType=2;
                	DataUtil.put(LoginActivity.this, "privacy", "1");
				}else if(prviacyType==2){
					DataUtil.put(LoginActivity.this, "policy", "1");
				}
			}
		});
	 }
	 /**
	  * Returns null if the asset cannot be opened; the stream is closed in finally on both paths.
	  */
	 public String initAssets(String fileName) {
			String jsonString = null;
			InputStream inputStream = null;
			try {
				inputStream = getAssets().open(fileName);
				jsonString = getString(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return jsonString;
		}
	 public static String getString(InputStream inputStream) {
			
			InputStreamReader inputStreamReader = null;
			try {
				// Bytes are decoded as GBK, so asset files must be stored in that encoding.
				inputStreamReader = new InputStreamReader(inputStream, "gbk");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuffer sb = new StringBuffer("");
			String line;
			try {
				// readLine strips terminators and lines are joined directly, so "a\nb" comes back
				// as "ab".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
					sb.append("");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return sb.toString();
		}
	private void getIntentKeys(){
		Intent intent=getIntent();
		if(null!=intent){
			isFromUnbind=intent.getBooleanExtra("start_from_unbind", false);
			isGotoMain=intent.getBooleanExtra("start_goto_main", false);
			isToExit=intent.getBooleanExtra("is_exit", false);
			isJumpToPersonInfo=intent.getBooleanExtra("isJumpToPersonInfo", false);
			// Becomes null when the extra is absent, replacing the "" default.
			qrAccount=intent.getStringExtra("personInfoAccount");
		}
	}
	private void isFromUnbind(){
		if(isFromUnbind) {
			userPwdEt.setText("");
			userAccountEt.setText("");
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(model!=null){
			FindFriendNotice.getInstance().removeIFindFriend(model);
		}
	}
	private boolean isGoToMain(){
		if(isGotoMain){
			// Shows a loading layout while MainActivity starts; this activity is not finished
			// here.
			setContentView(R.layout.bossmailq_act);
			findViewById(R.id.bossmailqLayout).setBackgroundResource(R.drawable.loading);
			//已加密，设置程序停止,离开程序首先需要手势密码
			if (SystemSetting.getInstance().isGestureCodeOpen) {
					SystemSetting.getInstance().saveIsProgramStop(this, true);
			}
			startActivity(new Intent(this, MainActivity.class));
			return true;
		}else return false;
		
	}
	private boolean isExit(){
		System.out.println("loginact isExit");
		if(isToExit){
			exit();
			return true;
		}else return false;
	}
	/**
	 * Back-press (and is_exit start) teardown. It registers this activity with SipService so the SIP side can call
	 * exit(boolean) back. If no callback arrives within 1500 ms, the daemon timer posts 110, which
	 * runs exitForTimeout instead.
	 */
	private void exit() {
		System.out.println("loginact exit");
		// Registered before the SIP disconnect so that SipService has a listener to call back
		// through exit(boolean).
		SipService.setiExit(this);
		GlobalData.disConnSip();
		//隐藏视频服务和关闭视频服务
		GlobalData.shutVoipVideoService();
		voipDialog=VoipDialog.createLoadingDialog(this, "正在退出");
		voipDialog.show();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				// On the is_exit start path initComponent never ran, so the handler is created
				// here on the main looper from the timer thread.
				if(handler==null){
					handler=new LoginHandler(getMainLooper());
				}
				handler.sendEmptyMessage(110);
			}
		};
		// Daemon timer with one task, fired once after 1500 ms.
		timer=new Timer(true);
		timer.schedule(task, 1500);
	}

	
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
			// Sends 2000 to the shared progress handler only when the named package is installed
			// and both the app context and its handler exist.
			if(ZzyUtil.isPackageExist("com.ixvitro.bossmailQ", this)){
				if(GlobalData.appContext!=null&&GlobalData.appContext.progressHandler!=null){
					GlobalData.appContext.progressHandler.sendEmptyMessage(2000);
				}
			}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back always runs the full teardown instead of just finishing this activity.
		exit();
		//不执行父类方法
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void bigger() {
		ZzyUtil.printMessage("显示图标：bigger");
		// Called by LoginLayout through setListener; posting 101 or 102 makes the view changes run
		// on the main looper.
		handler.sendEmptyMessage(101);
	}

	@Override
	public void smaller() {
		handler.sendEmptyMessage(102);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside the fields hides the soft keyboard; inputMethod is set in initView.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			ZzyUtil.printMessage("down");
			if(null!=getCurrentFocus()&&null!=getCurrentFocus().getWindowToken()){
				//关闭键盘
				inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	public void showDialog(){
		// Built once and reused; not cancelable, so only hideDialog closes it.
		if(pd==null){
			pd=new Dialog(this, R.style.myDialogTheme);
			LayoutInflater inflater=getLayoutInflater();
			View view=inflater.inflate(R.layout.menu_refresh_popwin, null);
			TextView menuRefreshMesTv=(TextView)view.findViewById(R.id.menuRefreshMesTv);
			menuRefreshMesTv.setText(R.string.logining);
			pd.setContentView(view);
			pd.setCancelable(false);
		}
		pd.show();
	}
	public void hideDialog(){
		if(pd!=null&&pd.isShowing()){
			pd.cancel();
		}
	}

	private void initComponent() {
		// One main-looper handler is shared by LoginModel, the account popup and ExtJumpModel, so
		// all their results reach LoginHandler.
		handler=new LoginHandler(getMainLooper());
		loginModel=new LoginModel(this,handler);
		if(isJumpToPersonInfo){
			// Registered only for the person-info jump; onDestroy removes it again.
			model=new ExtJumpModel(handler);
			FindFriendNotice.getInstance().addIFindFriend(model);
		}
	}

	private void initView() {
		loginLayout=(LoginLayout)findViewById(R.id.loginLayout);
		userAccountEt=(EditText)findViewById(R.id.userAccountEt);
		userPwdEt=(EditText)findViewById(R.id.userPwdEt);
		loginTrialBtn=(TextView)findViewById(R.id.loginTrialBtn);
		loginSetBtn=(TextView)findViewById(R.id.loginSetBtn);
		loginBtn=(Button)findViewById(R.id.loginBtn);
		loginDownIv=(ImageView)findViewById(R.id.loginDownIv);
		loginLogoIv=(ImageView)findViewById(R.id.loginLogoIv);
		loginInputLayout=findViewById(R.id.loginInputLayout);
		accountInputLayout=findViewById(R.id.accountInputLayout);
		//创建显示的Account的PopupWindow
		accountPopwin=new LoginAccountPopwin(this, loginModel, accountInputLayout, loginDownIv, handler);
		accountPopwin.inputText=userAccountEt;

		inputMethod=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		LoginClickListener el=new LoginClickListener();
		loginTrialBtn.setOnClickListener(el);
		loginSetBtn.setOnClickListener(el);
		loginBtn.setOnClickListener(el);
		loginDownIv.setOnClickListener(el);
		
		//判断当前是否弹出了键盘
		loginLayout.setListener(this);
		
		userAccountEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any change after a cached fill clears the password, so a saved password is never
				// submitted with a different name.
				if(isFromCache){
					isFromCache=false;
					userPwdEt.setText("");
				}
			}
		});
		
		//用户账号焦点监听
		userAccountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//如果获取焦点，显示正常用户账号
				if(userAccountEt.hasFocus()){
					if(!"".equals(currAccountName)){
						userAccountEt.setText(currAccountName);
					}
					
				}else{//如果失去焦点，显示省略后的账号
					// Once the trimmed text reaches 2000 characters, the full text is kept in
					// currAccountName and the field shows its first 17 characters plus "...".
					// Focus coming back restores the full text.
					if(null!=userAccountEt.getText()&&userAccountEt.getText().toString().trim().length()>=2000){
						currAccountName=userAccountEt.getText().toString();
						userAccountEt.setText(currAccountName.trim().subSequence(0, 17)+"...");
					}
				}
			}
		});
		
		userPwdEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears a cached password on the first touch; returning false lets normal touch
				// handling continue.
				if(isFromCache){
					isFromCache=false;
					userPwdEt.setText("");
					userPwdEt.requestFocus();
				}
				return false;
			}
		});
	}
	
	private void initViewContent() {
		//read从SP中读取的数据
		loginModel.readAccountFromSp();
		//获取SP中的账号
		List<Account> accounts = loginModel.getAccounts();		
		// The first entry read from preferences is shown. isFromCache is set after setText so the
		// text watcher does not clear the password just filled.
		if(accounts.size()>0){
			setCurrentShowAccount(accounts.get(0));
			isFromCache=true;
		}
		//隐藏试用按钮
		loginTrialBtn.setVisibility(View.GONE);
	}
	
	//设置文本框显示账号
	private void setCurrentShowAccount(Account account){
		userAccountEt.setText(account.loginName);
		// The password is filled only when the account was saved with isRemPwd.
		if(account.isRemPwd){
			userPwdEt.setText(account.password);
		}else{
			userPwdEt.setText("");
		}
	}
	
	private Account getViewAccount(){
		String loginName="";
		//拼写展示
		if(!"".equals(currAccountName)){
			loginName = currAccountName.trim().toLowerCase();
		}else{//完整展示
			loginName = userAccountEt.getText().toString().trim().toLowerCase();
		}
		ZzyUtil.printMessage("accounts:"+loginModel.getAccounts());		
		Account res=new Account();
		res.loginName=loginName;
		res.isRemPwd=true;
		res.password=userPwdEt.getText().toString();
		logger.info("login account:"+res);
		return res;
	}

	private class LoginDeleteClickListener implements View.OnClickListener{
		
		private Account account;
		public LoginDeleteClickListener(Account account) {
			this.account=account;
		}
		
		@Override
		public void onClick(View v) {
			// Reads isDeleteAllChb at click time, so the box state in the shared dialog decides
			// whether every account is deleted.
			loginModel.deleteAccount(account,isDeleteAllChb.isChecked());
			dialog.dismiss();
		}
	}	
	
	public class LoginHandler extends Handler{

		public LoginHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			logger.info("handleMessage:" + msg);
			ZzyUtil.printMessage("handleMessage:" + msg);
			// 11 opens the found person, 20 finishes, 103 is login success, 10, 12 and the
			// find-friend failure report a load failure, 101 and 102 follow keyboard size, 110 is
			// the exit timeout, and 150 and 151 handle the trial account.
			switch(msg.what){
				case 11:
					hideDialog();
					// Expects model to exist and to hold at least one result; model is created
					// only when isJumpToPersonInfo is set.
					ExtJumpAction.toPersonInfo(LoginActivity.this,model.getResults().get(0).getId());
					finish();
				break;	
				//关闭当前activity,粗暴了一点
				case 20:
					finish();
		       	break;
				case 103:
					// Skip-login is stored only for non-trial accounts.
					if(!GlobalData.isFreeTrialAccount){
						SystemSetting.getInstance().setSkipLogin(true);
					}
					if(!isJumpToPersonInfo){
						hideDialog();
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						logger.info("login ok...goto MainActivity...");
						startActivity(intent);
					}else{
						// For the person-info jump the dialog stays up; handler is passed so the
						// lookup result comes back here.
						ExtJumpAction.toFindPersonInfo(LoginActivity.this, qrAccount,handler);
					}
				break;
				//加载失败
				case 10:
				case 12:
				case GlobalConstant.FIND_FRIEND_FAILURE:
					hideDialog();
					doLoadFailure();
				break;
				case 101:
					ZzyUtil.printMessage("显示图标，关闭popView");
					loginLogoIv.setVisibility(View.VISIBLE);
					loginLayout.setBackgroundResource(R.drawable.login_bg);
					if(null!=accountPopwin){
						accountPopwin.close();
					}
					break;
				case 102:
					loginLogoIv.setVisibility(View.GONE);
					loginLayout.setBackgroundColor(Color.parseColor("#44a0dc"));
					break;
				//从PopWindow中返回的账号
				case MessageConstant.LOGIN_SELECT_ACCOUNT:
					// isFromCache is set after setText so the watcher keeps the password;
					// currAccountName is cleared so getViewAccount reads the field.
					setCurrentShowAccount(loginModel.getCurrentAccount());
					isFromCache=true;
					currAccountName="";
					if(!userAccountEt.requestFocus()){
						userAccountEt.requestFocus();
					}
					if(null!=userAccountEt.getText()){
						// Moves the cursor to the end of the trimmed name.
						userAccountEt.setSelection(userAccountEt.getText().toString().trim().length()); 
					}
					accountPopwin.close();
					break;
				//弹出删除账号号码确认框
				case MessageConstant.LOGIN_DELETE_ACCOUNT:
					if(null!=accountPopwin){
						accountPopwin.close();
					}
					// arg1 is the index of the chosen account in loginModel's list.
					deleteAccountDialog(loginModel.getAccounts().get(msg.arg1));
					break;
				case 106:
					hideDialog();
					((CrashApplication)GlobalData.appContext.getApplication()).sendShowToastMessage(msg.what, msg.arg1);
					break;
				case 110:
					if(!isExit){
						exitForTimeout();
						isExit=true;
					}
					break;
				//没有试用账号
				case 150:
					hideDialog();
					AndroidUtil.showShortToast_All(LoginActivity.this,R.string.no_trial_account);
					break;
				//登录试用账号
				case 151:
					// msg.obj carries the trial account; if it is null, only the progress dialog
					// is hidden.
					Account trialAccount=(Account)msg.obj;
					if(null!=trialAccount){
						SystemSetting.getInstance().setLoginState1(0,LoginActivity.this);
						loginModel.login(trialAccount);
						trialAccount.isOfflineLogin=false;
					}else{
						hideDialog();
					}
					break;
			}
		}
	}
	//加载失败
	private void doLoadFailure(){
		AndroidUtil.showShortToast_All(this, R.string.load_more_failure);
		finish();
		
	}
	
	//退出
	private void exitForTimeout(){
		// Same teardown as exit(true), but run when no SipService callback arrived in time.
		if(null!=voipDialog){
			voipDialog.dismiss();
			voipDialog=null;
		}
		if(null!=timer){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		stopService(new Intent(this,BossmailQService.class));
		if(null!=GlobalData.currentAccount){
			ZzyUtil.closeDatabase();
		}
		finish();
		SelftDefinePicManager.updatePicTime();
		logger.warn("exitForTimeout()");
		
		// Unregisters so that SipService no longer calls back into this finished activity.
		SipService.setiExit(null);
		//关闭所有正在运行的进程
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager activityManger = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManger.killBackgroundProcesses(this.getPackageName());
	}
	
	private ZzyDialog dialog; 
	private CheckBox isDeleteAllChb;
	private LinearLayout checkLayout;
	private void deleteAccountDialog(Account account){
		// Dialog, checkbox and row are built once; later calls reuse them.
		if(dialog==null){
			LayoutInflater inflater=LayoutInflater.from(this);
			View v=inflater.inflate(R.layout.del_account_cache_confirm, null);
			dialog=new ZzyDialog(this);
			isDeleteAllChb=(CheckBox)v.findViewById(R.id.del_account_cache_checkbox);
			checkLayout=(LinearLayout)v;
			dialog.setContentLayout(v);
			dialog.setCancelBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Tapping anywhere on the row toggles the checkbox.
		checkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isDeleteAllChb.isChecked()){
					isDeleteAllChb.setChecked(false);
				}else{//选中之后，所有账号信息都删除
					isDeleteAllChb.setChecked(true);
				}
			}
		});
		// The confirm listener is replaced on each call so it captures the account now being
		// deleted.
		dialog.setConfirmBtnListener(new LoginDeleteClickListener(account));
		// Reset on each show so "delete all" is never carried over from a previous dialog.
		isDeleteAllChb.setChecked(false);
		dialog.setContentText(getResources().getString(R.string.del_account_cache_title)+" "+account.loginName+"?");
		dialog.show();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				//登录按钮
				case R.id.loginBtn:
					// Clears the trial flag before a normal login so message 103 stores
					// skip-login.
					GlobalData.isFreeTrialAccount=false;
					if (!ZzyUtil.isSystemNetAvailable(LoginActivity.this)) {
						Toast toast=Toast.makeText(LoginActivity.this, R.string.fail_to_connect, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,AndroidUtil.dip2px(LoginActivity.this, 50));
						toast.show();
					}else{
						//判断登录顺序
						SystemSetting.getInstance().setLoginState1(0,LoginActivity.this);
						login();
					}
					break;
				case R.id.loginSetBtn://设置
					Intent intent=new Intent(LoginActivity.this, MoreOptionsActivity.class);
					String accountName = userAccountEt.getText().toString().trim().toLowerCase();
					// containsAccount gives the saved account's index, or a negative value when
					// there is none; the matching account or null is passed along with the typed
					// name.
					int currIndex = loginModel.containsAccount(accountName);
					if(currIndex>=0){
						intent.putExtra(GlobalConstant.SP_ACCOUNT, (Serializable)loginModel.getAccounts().get(currIndex));
					}else{
						intent.putExtra(GlobalConstant.SP_ACCOUNT, (Serializable)null);
					}
					intent.putExtra(GlobalConstant.SP_ACCOUNT_NAME, accountName);
					// Request code 13; onActivityResult only delegates to the superclass.
					startActivityForResult(intent, 13);
					break;
				//试用按钮
				case R.id.loginTrialBtn:
					if (!ZzyUtil.isSystemNetAvailable(LoginActivity.this)) {
						Toast toast=Toast.makeText(LoginActivity.this, R.string.fail_to_connect, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,AndroidUtil.dip2px(LoginActivity.this, 50));
						toast.show();
					}else{
						showDialog();
						GlobalData.isFreeTrialAccount=true;
						loginModel.GetTrialAccount(LoginActivity.this);
					}
					break;
				//显示下拉列表
				case R.id.loginDownIv:
					// The popup opens only when saved accounts exist; getState true means it is
					// open, so the icon toggles it, opening at the input layout's width.
					if(loginModel.getAccounts().size()>0){
						if(!accountPopwin.getState()){
							int width=loginInputLayout.getWidth();
							accountPopwin.open(width);
							ZzyUtil.printMessage("loginDownIv is up");
						}else{
							accountPopwin.close();
							ZzyUtil.printMessage("loginDownIv is down");
						}
					}
					break;
			}
		}

		private void login() {
			
			// Any exception from hiding the keyboard, such as having no focused view, shows the
			// input prompt toast, but the login still continues.
			if(inputMethod.isActive()){
				try {
					inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					
				} catch (Exception e) {
					e.printStackTrace();
					AndroidUtil.showShortToast(LoginActivity.this,R.string.tip_please_input_account_or_pwd);
				}
			}
			Account validAccount=getViewAccount();
			// Both values must be non-empty; the password is not trimmed, so a single space
			// passes.
			if(validAccount.loginName.length()<1 || 
					validAccount.password.length()<1){
				AndroidUtil.showShortToast(LoginActivity.this,R.string.tip_please_input_account_or_pwd);
			}else{
				showDialog();
				loginModel.login(validAccount);
				validAccount.isOfflineLogin=false;
			}
		}
	}

	@Override
	public void exit(boolean isExit1) {
		// Callback from SipService. Dismissing the dialog and cancelling the timer here keeps
		// message 110 from running the timeout teardown.
		isExit=isExit1;
		if(null!=voipDialog){
			voipDialog.dismiss();
			voipDialog=null;
		}
		if(null!=timer){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		SipService.setiExit(null);
		// Only true stops the service and ends the process; false just closes the exit dialog and
		// leaves the activity open.
		if(isExit1){
			stopService(new Intent(this,BossmailQService.class));
			//isExist:false-已注销 true-正常退出，需要杀死进程
			if(null!=GlobalData.currentAccount){
				ZzyUtil.closeDatabase();
			}
			finish();
			SelftDefinePicManager.updatePicTime();
			logger.warn("isExist:"+isExit);
			//关闭所有正在运行的进程
			System.exit(0);
		}
	}
}
