/*
 * Password fallback for the lock screen. It shows the current account's login name read-only,
 * checks the typed password against GlobalData.currentAccount.password, and reports the outcome
 * through LoginHandler messages. Click handling and the layout-size callbacks only post message
 * codes, and handleMessage does the UI work and changes the global state. On success it clears the
 * gesture code, resets the GlobalData lock flags and attempt counter that ScreenLockActivity also
 * uses, and calls ExitScreenLock.exit(). The activity registers with ExitScreenLock on creation
 * and removes itself on destruction.
 */
package com.ixvitro.bossmailQNew.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.login.ILayoutSizeChanged;
import com.ixvitro.bossmailQNew.activity.login.LoginLayout;
import com.ixvitro.bossmailQNew.activity.screenlock.ExitScreenLock;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

/**
 * 安全验证界面
 */
public class SafeLoginActivity extends CoreActivity implements ILayoutSizeChanged {
    private Logger logger = Logger.getLogger("");
    /**
     * 标题显示
     */
    private TextView titleTv;
    /**
     * 标题栏布局
     */
    private RelativeLayout titleLayout;
    /**
     * 返回按钮
     */
    private Button gobackBtn, rightBtn;
    /**
     * Logo图标
     */
    private ImageView loginLogoIv;
    /**
     * 账号
     */
    private TextView accountEt;
    /**
     * 密码
     */
    private EditText passwordEt;
    /**
     * 登录按钮
     */
    private Button loginBtn;
    /**
     * 界面改变监听者
     */
    private LoginLayout safeLoginLayout;
    /**
     * 句柄
     */
    private Handler handler;
    /**
     * 键盘管理器
     */
    private InputMethodManager inputMethod;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        logger.info(" onCreate...");
        setContentView(R.layout.safe_login);
        // Marked active on creation; it is cleared again by the left title button or by a
        // successful password check (message 103).
        GlobalData.isSafeLoginActive = true;
        // Paired with removeActivity in onDestroy, so the registration lasts exactly as long as
        // this activity.
        ExitScreenLock.getInstance().addActivity(this);
        initWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitScreenLock.getInstance().removeActivity(this);
    }

    private void initWidget() {
        safeLoginLayout = (LoginLayout) findViewById(R.id.loginLayout);
        loginLogoIv = (ImageView) findViewById(R.id.loginLogoIv);
        gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        accountEt = (TextView) findViewById(R.id.safe_login_AccountEt);
        passwordEt = (EditText) findViewById(R.id.safe_login_PasswordEt);
        loginBtn = (Button) findViewById(R.id.safe_login_loginBtn);
        safeLoginLayout.setListener(this);
        // Bound to the main looper, so the UI changes in handleMessage run on the UI thread
        // whichever thread posts the message.
        handler = new LoginHandler(getMainLooper());
        inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Requires GlobalData.currentAccount to be non-null; the field is display-only because
        // focus is disabled below.
        accountEt.setText(GlobalData.currentAccount.loginName);
        titleTv.setText(R.string.safe_login);
        gobackBtn.setText(R.string.unlock);
        titleTv.setTextColor(Color.BLACK);
        accountEt.setFocusable(false);
        rightBtn.setVisibility(View.INVISIBLE);
        // After five failed gestures, ScreenLockActivity.checkInputCount sets isDrawFiveTimes and
        // the left button is hidden, so the password is the only way forward; otherwise the user
        // may go back.
        if (GlobalData.isDrawFiveTimes) {
            gobackBtn.setVisibility(View.INVISIBLE);
        } else {
            gobackBtn.setVisibility(View.VISIBLE);
        }
        gobackBtn.setOnClickListener(clickListener);
        loginBtn.setOnClickListener(clickListener);
        titleLayout.setBackgroundResource(R.drawable.ic_title_background_cyan);
    }

    @Override
    public void bigger() {
        // Layout grew: message 101 makes the logo visible, while smaller() below posts 102 to
        // remove it from the layout.
        handler.sendEmptyMessage(101);

    }

    @Override
    public void smaller() {
        handler.sendEmptyMessage(102);

    }

    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.common_titlebar_leftBtn:
                    // Raises the screen-lock flag again before finishing, because
                    // ScreenLockActivity.toSafeLogin cleared it when it opened this screen.
                    GlobalData.isScreenLockActive = true;
                    finish();
                    GlobalData.isSafeLoginActive = false;
                    break;
                case R.id.safe_login_loginBtn:
                    // The match is tested before the empty case, so an empty entry gets message
                    // 109 only when it differs from the stored password; any other mismatch gives
                    // 106.
                    if (passwordEt.getText().toString().equals(GlobalData.currentAccount.password)) {
                        handler.sendEmptyMessage(103);
                    } else if (passwordEt.getText().toString().equals("")) {
                        handler.sendEmptyMessage(109);
                    } else {
                        handler.sendEmptyMessage(106);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 句柄
     *
     */
    public class LoginHandler extends Handler {
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            logger.info("handleMessage:" + msg);
            ZzyUtil.printMessage("handleMessage:" + msg);
            // Codes 101 and 102 come from the layout-size callbacks; 103, 106 and 109 come from
            // the login button.
            switch (msg.what) {
                // 软键盘显示
                case 101:
                    loginLogoIv.setVisibility(View.VISIBLE);
                    break;
                // 软键盘隐藏
                case 102:
                    loginLogoIv.setVisibility(View.GONE);
                    break;
                case 103:
                    // 屏幕解锁
                    ExitScreenLock.getInstance().exit();
                    // Removes the stored gesture code after a password unlock.
                    SystemSetting.getInstance().deleteGestureCode(getApplicationContext());
                    // 置空
                    GlobalData.isSafeLoginActive = false;
                    GlobalData.isScreenLockActive = false;
                    // 记录程序未停止
                    SystemSetting.getInstance().saveIsProgramStop(getApplicationContext(), false);
                    GlobalData.isDrawFiveTimes = false;
                    // Restores the five-attempt budget that ScreenLockActivity.checkInputCount
                    // counts down, and clears isDrawFiveTimes so the left button shows next time.
                    GlobalData.inputCount = 5;
                    // Hides the keyboard through the focused view's window token once unlocking is
                    // done.
                    if (inputMethod.isActive()) {
                        inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                case 106:
                    AndroidUtil.showShortToast(SafeLoginActivity.this, R.string.account_or_password_wrong);
                    break;
                case 109:
                    AndroidUtil.showShortToast(SafeLoginActivity.this, R.string.password_is_empty);
                    break;
                default:
                    break;
            }
        }
    }

    // 点击其他位置关闭键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN touches that no child view consumed reach here, and each one hides the
        // soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ZzyUtil.printMessage("down");
            // Both the focused view and its token are checked because either may be absent when
            // nothing holds focus.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key sends the app home through ZzyUtil.backToHome
        // instead of finishing this screen.
        NotificationHelper.notificationNetwork(this);
        ZzyUtil.backToHome(this);
    }
}
