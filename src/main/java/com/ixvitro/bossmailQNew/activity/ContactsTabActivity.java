/*
 * Contacts tab screen that hosts an organisation fragment declared in the layout, under a title
 * bar showing only the title and an add button that opens FindFriendActivity. Each resume
 * reapplies the skin, calls the fragment's onShow, and may launch ContactTabBootActivity as a
 * one-time guide.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organ.OrgFragment;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

public class ContactsTabActivity extends BaseActivity {

    private Button gobackBtn, rightBtn;

    private Button contactTabRightBtn;

    private TextView titleTv;

    private OrgFragment fragment;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // initView assigns titleLayout and the fragment, which onResume reads through initSkin and
        // fragment.onShow, so the order of these calls matters.
        super.doOnCreate(savedInstanceState);
        setContentView(R.layout.contacts_tab_structure);
        initView();
        initListener();
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSkin();

        fragment.onShow();

        // Trial and regular accounts have separate flags; the flag for the current account kind is
        // set to false before the guide is launched, so later resumes do not show it again.
        if (!GlobalData.isFreeTrialAccount && SystemSetting.getInstance().getContactTabState()) {
            SystemSetting.getInstance().setContactTabState(false);
            toFunDetail();
        } else if (GlobalData.isFreeTrialAccount
                && SystemSetting.getInstance().getTrialContactTabState()) {
            SystemSetting.getInstance().setTrialContactTabState(false);
            toFunDetail();
        }
    }

    private void toFunDetail() {
        startActivity(new Intent(this, ContactTabBootActivity.class));
    }

    private void initContent() {
        contactTabRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every resume so the current skin's title bar background is applied whenever the tab
     * comes back into view.
     */
    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        contactTabRightBtn.setBackgroundResource(R.drawable.top_add_btn_selector);
    }

    private void initView() {
        gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        contactTabRightBtn = (Button) findViewById(R.id.contactTabTitleRightIb);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        rootLayout = (RelativeLayout) findViewById(R.id.contact_tab_str_main);

        gobackBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        titleTv.setText(R.string.contacts);

        // The fragment is declared in the layout, so it is looked up by id after setContentView
        // rather than added by a transaction.
        fragment = (OrgFragment) getSupportFragmentManager().findFragmentById(R.id.contactTabFrament);
    }

    private void initListener() {
        MyClickListener clickListener = new MyClickListener();
        contactTabRightBtn.setOnClickListener(clickListener);
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.contactTabTitleRightIb:
                    Intent intent = new Intent(ContactsTabActivity.this, FindFriendActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

    }
}
