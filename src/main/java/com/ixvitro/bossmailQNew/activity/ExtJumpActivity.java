/*
 * Handles an external link by extracting an account from the intent data and opening that person's
 * info screen. If no account is logged in, it either logs in the first saved account automatically
 * when skip-login is set, or hands the target account to LoginActivity and closes. Login and
 * lookup results come back as messages on JumpHandler, which is passed to ExtJumpModel and to the
 * ExtJumpAction calls. The model stays registered with FindFriendNotice until onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.activity.jump.ExtJumpAction;
import com.ixvitro.bossmailQNew.activity.jump.ExtJumpModel;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.service.AlarmReceiver;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.List;

/**
 * 外部跳转的 activity
 */

public class ExtJumpActivity extends Activity {

    /**
     * Runs on the main looper. It is created before initData so it can be handed to the
     * ExtJumpAction calls.
     */
    private Handler handler;
    private ExtJumpModel model; // 跳转 Observer
    // 记录当前二维码的账号
    private String qrAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        // 注册、初始化 listener
        initListener();
        // Runs after initListener because the login and lookup calls it makes take handler and
        // rely on model being registered.
        initData();
    }

    /**
     * 初始化 listener handler Observer
     */
    private void initListener() {
        // Handler 处理 Observer 提供的数据
        handler = new JumpHandler();
        // 自定义 Observer，提供查找结果给上面的 handler
        model = new ExtJumpModel(handler);
        // 将自定义的 Observer 注册到 FindFriendNotice 中
        FindFriendNotice.getInstance().addIFindFriend(model);
    }

    /**
     * 处理外部数据
     */
    private void initData() {
        // 获取外来参数
        Intent intent = getIntent();
        // Needs a non-empty action and a data string. Otherwise the failure toast is shown and the
        // activity closes.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getDataString() != null) {
            try {
                qrAccount = StringUtil.getQRCodeAccount(intent.getDataString());
            } catch (Exception e) {
                e.printStackTrace();
                // If the account cannot be parsed from the data, "0" is used as the account to
                // look up.
                qrAccount = "0";
            }

            // 判断是否登录
            if (GlobalData.currentAccount == null) {
                // 登录并跳转到二维码中的 个人信息 界面
                ExtJumpAction.initService(this);
                ExtJumpAction.loadSystemSetting(this);
                AlarmReceiver.stopAlarm(getApplicationContext());

                List<Account> list = SystemSetting.getInstance().readAccountFromSp(this);
                // Auto-login uses the first saved account only when skip-login is on and at least
                // one account is stored. Its result arrives at JumpHandler.
                if (SystemSetting.getInstance().isSkipLogin && list.size() > 0) {
                    Account account = list.get(0);
                    ExtJumpAction.loginAccount(this, handler, account);

                } else {
                    Intent intent2 = new Intent(this, LoginActivity.class);
                    intent2.putExtra("isJumpToPersonInfo", true);
                    intent2.putExtra("personInfoAccount", qrAccount);
                    startActivity(intent2);
                    this.finish();
                }
            } else {
                // 跳转到个人信息界面
                ExtJumpAction.toFindPersonInfo(this, qrAccount, handler);
            }
        } else {
            doLoadFailure();
        }
    }

    /**
     * 加载二维码个人信息失败
     */
    private void doLoadFailure() {
        AndroidUtil.showShortToast_All(this, R.string.load_more_failure);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the model added in initListener so FindFriendNotice no longer delivers
        // results to this destroyed activity.
        FindFriendNotice.getInstance().removeIFindFriend(model);
    }


    /**
     * 处理登录与查找联系人结果的 Handler
     */
    private class JumpHandler extends Handler {
        public JumpHandler() {
            super(getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 103 starts the person lookup for qrAccount, codes 10, 12, 106 and 275 take the
            // failure path, 11 opens the first lookup result and closes, and 20 just closes. Other
            // codes are ignored.
            switch (msg.what) {
                case 103:
                    // 跳转到当前账号的 个人信息 界面
                    ExtJumpAction.toFindPersonInfo(ExtJumpActivity.this, qrAccount, handler);
                    break;

                case 10:
                case 12:
                case 106:
                case 275:
                    ExtJumpActivity.this.doLoadFailure();
                    break;

                case 11:
                    // 跳转到查找到的联系人信息界面
                    ExtJumpAction.toPersonInfo(ExtJumpActivity.this, model.getResults().get(0).getId());
                    ExtJumpActivity.this.finish();
                    break;

                case 20:
                    ExtJumpActivity.this.finish();
                    break;
            }
        }
    }
}
