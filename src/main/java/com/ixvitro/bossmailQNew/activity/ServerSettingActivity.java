/*
 * Server settings screen; it only inflates the server_setting layout and attaches no behaviour in
 * code.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;

import com.ixvitro.bossmailQNew.R;

/**
 * 服务器设置界面
 *
 */
public class ServerSettingActivity extends CoreActivity {

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.server_setting);
    }

}
