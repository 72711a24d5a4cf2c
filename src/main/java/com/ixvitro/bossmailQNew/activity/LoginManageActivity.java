/*
 * Shows the login management screen: explanatory text, a client version line and a PC session
 * panel that appears only when told to by a handler message. In onStart, when
 * GlobalData.IS_ACCOUNT_ONLINE is 0, it puts this screen's handler in GetSelfOnlineListManager's
 * static field and requests the online list. onStop clears that field again. Message 200 shows the
 * PC panel and 201 hides it. The PC logout button sends a ForceLoginManager request and then asks
 * for the online list again.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.ForceLoginManager;
import com.ixvitro.bossmailQNew.manage.GetSelfOnlineListManager;

import java.io.IOException;

import org.apache.log4j.Logger;

public class LoginManageActivity extends CoreActivity {
    private Logger logger = Logger.getLogger("");
    private Button leftBtn, rightBtn;
    private TextView titleName;
    private TextView loginManagerTitleMsg;
    private TextView login_manage_client_tv;
    public Button pcBtn;
    private RelativeLayout relativeLayout, relativeLayout_client;
    private LinearLayout relativeLayout_word;

    private RelativeLayout titleLayout;

    // **************登录管理界面的UI操作初始化 开始***************
    private View.OnClickListener LoginManageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn:
                    finish();
                    break;
                // Both requests are attempted in order. An IOException from the first is only
                // printed, so the online-list request still runs after a failed logout request.
                case R.id.login_manage_pc_logout:
                    ForceLoginManager manager = new ForceLoginManager();
                    try {
                        manager.request();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    GetSelfOnlineListManager getOnlineManager = new GetSelfOnlineListManager();
                    try {
                        getOnlineManager.requestOnlistList(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_manage);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The handler is stored in the static field before the request, so a reply can reach this
        // screen. No request is made when IS_ACCOUNT_ONLINE is non-zero.
        if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
            GetSelfOnlineListManager getOnlineManager = new GetSelfOnlineListManager();
            GetSelfOnlineListManager.handler = handler;
            try {
                getOnlineManager.requestOnlistList(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler field is static and shared. Clearing it on stop keeps later replies from
        // updating this screen while it is not started.
        if (GetSelfOnlineListManager.handler != null) {
            GetSelfOnlineListManager.handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);

        loginManagerTitleMsg = (TextView) findViewById(R.id.login_manage_title_mes);
        loginManagerTitleMsg.setText(getResources().getString(
                R.string.login_manage_explain01)
                + " "
                + getString(R.string.login_manage_explain02));
        login_manage_client_tv = (TextView) findViewById(R.id.login_manage_client_tv);
        // Builds the line as text + GlobalData.ver + AboutActivity.ABOUT_VERSION_END + a space +
        // the second string.
        login_manage_client_tv.setText(getResources().getString(
                R.string.about_android_client_login)
                + GlobalData.ver
                + AboutActivity.ABOUT_VERSION_END
                + " "
                + getResources().getString(R.string.about_android_client_login2));

        leftBtn.setText(R.string.goback);
        titleName.setText(R.string.loginmanage);
        rightBtn.setVisibility(View.INVISIBLE);

        pcBtn = (Button) findViewById(R.id.login_manage_pc_logout);
        relativeLayout = (RelativeLayout) findViewById(R.id.login_manage_pc);
        relativeLayout_client = (RelativeLayout) findViewById(R.id.login_manage_client);
        relativeLayout_word = (LinearLayout) findViewById(R.id.system_setting_alert);

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setBackgroundResource(skinManager.getiSkin()
                .getTitleBarBg());

        // The PC panel starts hidden and becomes visible only when message 200 arrives.
        relativeLayout.setVisibility(View.INVISIBLE);

        // When the account flag is anything other than 0, the client and alert sections are hidden
        // as well.
        if (GlobalData.IS_ACCOUNT_ONLINE != 0) {
            relativeLayout_client.setVisibility(View.INVISIBLE);
            relativeLayout_word.setVisibility(View.INVISIBLE);
        }

        leftBtn.setOnClickListener(LoginManageClickListener);
        pcBtn.setOnClickListener(LoginManageClickListener);

        // The handler is bound to the main looper, so handleMessage runs on the UI thread and may
        // change views.
        handler = new LoginManageHandler(getMainLooper());
    }

    private Handler handler;

    public class LoginManageHandler extends Handler {
        public LoginManageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            logger.info("handleMessage:" + msg);
            // Only codes 200 and 201 change the UI; any other code is logged and ignored.
            switch (msg.what) {
                case 200:
                    relativeLayout.setVisibility(View.VISIBLE);
                    break;
                case 201:
                    relativeLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
