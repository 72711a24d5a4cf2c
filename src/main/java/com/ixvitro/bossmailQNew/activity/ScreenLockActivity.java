/*
 * Gesture unlock screen. ScreenLockView reports each drawn pattern to completeListener, which
 * compares it with the gestureCode stored in SystemSetting. A match finishes the activity and
 * resets the shared GlobalData lock flags and attempt counter. A mismatch or a view error goes
 * through checkInputCount, which counts GlobalData.inputCount down and switches to
 * SafeLoginActivity when it reaches zero. The forgot-password link opens that screen directly
 * without touching the counter.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.screenlock.ExitScreenLock;
import com.ixvitro.bossmailQNew.activity.screenlock.ScreenLockView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.NotificationHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

/**
 * 解锁界面
 */
public class ScreenLockActivity extends CoreActivity {
    private Logger logger = Logger.getLogger("");

    /**
     * 用户头像
     */
    private ImageView headPicIv;
    /**
     * 密码提示
     */
    private TextView tipTv;
    /**
     * 忘记密码
     */
    private TextView forgetPassWordTv;
    /**
     * 解锁界面
     */
    private ScreenLockView screenView;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        logger.info("ScreenLockActivity onCreate...");
        setContentView(R.layout.screen_lock);
        ExitScreenLock.getInstance().addActivity(this);
        GlobalData.isScreenLockActive = true;
        initWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitScreenLock.getInstance().removeActivity(this);
    }

    /**
     * <li/>功能描述：初始化控件
     */
    private void initWidget() {
        forgetPassWordTv = (TextView) findViewById(R.id.screen_lock_forget_codeTv);
        screenView = (ScreenLockView) findViewById(R.id.screenLockView);
        tipTv = (TextView) findViewById(R.id.screenLockInputTipTv);
        headPicIv = (ImageView) findViewById(R.id.screenLockAccountHearPicIv);
        setHeadPic();
        screenView.setNewScreenLock(false);
        screenView.setOnCompleteListener(completeListener);
        screenView.setOnErrorListener(errorListener);

        forgetPassWordTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toSafeLogin();
            }
        });
    }

    private void setHeadPic() {
        // Falls back to the app logo when there is no current account or person; onResume repeats
        // this so the picture is refreshed each time the screen returns.
        if (GlobalData.currentAccount != null && GlobalData.currentAccount.person != null) {
            headPicIv.setImageBitmap(GlobalData.currentAccount.person.getHeadPicWithBg(getApplicationContext()));
        } else {
            headPicIv.setImageResource(R.drawable.logo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeadPic();
    }

    /**
     * <li/>功能描述： 验证完成监听
     */
    private ScreenLockView.OnCompleteListener completeListener = new ScreenLockView.OnCompleteListener() {
        @Override
        public void onComplete(String password, int[] points) {
            // finish() only schedules closing, so the flag resets and the saved setting below
            // still run after it.
            if (SystemSetting.getInstance().gestureCode.equals(password)) {
                // 解锁成功，退出
                finish();
                GlobalData.isDrawFiveTimes = false;
                GlobalData.inputCount = 5;
                GlobalData.isScreenLockActive = false;
                GlobalData.isSafeLoginActive = false;
                // 记录程序未停止
                SystemSetting.getInstance().saveIsProgramStop(getApplicationContext(), false);
            } else {
                checkInputCount();
                // Clears the drawn pattern so the next attempt starts empty.
                screenView.clearPassword();
            }
        }
    };

    /**
     * <li/>功能描述： 验证失败监听
     */
    private ScreenLockView.OnErrorListener errorListener = new ScreenLockView.OnErrorListener() {
        @Override
        public void onError() {
            // A view-reported error costs an attempt just like a wrong pattern.
            checkInputCount();
        }
    };

    /**
     * <li/>功能描述：检查输入次数
     */
    private void checkInputCount() {
        // Example: starting from 5, failures give 4, 3, 2 and 1, each with a red hint showing the
        // remaining count. The fifth failure reaches 0, sets isDrawFiveTimes and opens
        // SafeLoginActivity, whose left button then stays hidden. A value already below zero
        // matches neither branch, so nothing further happens.
        GlobalData.inputCount--;
        // 不再提示
        if (GlobalData.inputCount == 0) {
            GlobalData.isDrawFiveTimes = true;
            // 切换到登录界面
            toSafeLogin();
        }
        // 仍然提示
        if (GlobalData.inputCount > 0) {
            // 显示剩余次数
            tipTv.setText(getString(R.string.code_input_wrong) + GlobalData.inputCount + getString(R.string.time));
            tipTv.setTextColor(Color.RED);
        }
    }

    /**
     * <li/>功能描述：安全验证界面
     */
    private void toSafeLogin() {
        // This activity is not finished here; only the screen-lock flag is cleared, and
        // SafeLoginActivity's left button sets it back.
        startActivity(new Intent(this, SafeLoginActivity.class));
        GlobalData.isScreenLockActive = false;
    }

    @Override
    public void onBackPressed() {

        // As in SafeLoginActivity, back goes home rather than finishing the lock screen.
        NotificationHelper.notificationNetwork(this);
        ZzyUtil.backToHome(this);
    }
}
