/*
 * Hosts two CoreFragment pages in a ViewPager, tied to the organPageOrganRbtn and organPageAllRbtn
 * radio buttons, so a page can be chosen by swiping or by tapping. Both paths end in showFragment
 * and hideFragment. These call onShow or onHide on the fragment from OrganPersonPagerAdapter and
 * store the shown index with setOrganTab, so initContent can reopen that tab through getOrganTab.
 * The lifecycle callbacks pass onShow, onHide and onStop on to the fragments, and the skin is
 * reapplied on each resume. A title button, hidden unless GlobalData.serverMode is set, opens
 * FindFriendActivity.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organ.CoreFragment;
import com.ixvitro.bossmailQNew.activity.organ.OrganPersonPagerAdapter;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Person;

public class OrganizationStructureActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static final int TO_SEARCH_DATA = 10;
    public static final int TO_SHOW_POPVIEW = 11;
    private OrganPersonPagerAdapter adapter;
    private ViewPager organVp;
    private ImageButton titleRightIb;
    private RadioGroup radioGroup;
    private RadioButton orgBtn;
    private RadioButton allBtn;
    public RelativeLayout titleLayout;
    public RelativeLayout rootLayout;
    public SearchResultDialog dialog;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // findViewById must run first because initListener and initContent use the views it
        // assigns. initContent creates the pager adapter that onResume, onPause and onStop rely
        // on.
        setContentView(R.layout.organization_structure);
        findViewById();
        initListener();
        initContent();
    }

    public void showSearchDialog() {
    }

    private void initSkin() {
        // Called from onResume before super.onResume, so a skin change made while the screen was
        // away is applied each time it returns.
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        titleRightIb.setBackgroundResource(skinManager.getiSkin().getTitleBarRightIbBg());
        orgBtn.setBackgroundResource(skinManager
                .getiSkin().getOrganStruTabLeftBg());
        allBtn.setBackgroundResource(skinManager
                .getiSkin().getOrganStruTabRightBg());
    }

    private void initContent() {
        // 默认选中组织架构，如果从上次地方跳过来的，则要注意
        switchNavbarBtn(0);
        adapter = new OrganPersonPagerAdapter(getSupportFragmentManager());
        organVp.setAdapter(adapter);
        if (!GlobalData.serverMode) {
            titleRightIb.setVisibility(View.GONE);
        }
        // getOrganTab returns the index last stored by showFragment. For 1, the page listener
        // checks the second button and shows that fragment; for 0, the pager stays on its first
        // page.
        organVp.setCurrentItem(GlobalData.currentAccount.getOrganTab());
    }

    private void findViewById() {
        organVp = (ViewPager) findViewById(R.id.organVp);
        radioGroup = (RadioGroup) findViewById(R.id.organ_page_radio_group);
        orgBtn = (RadioButton) findViewById(R.id.organPageOrganRbtn);
        allBtn = (RadioButton) findViewById(R.id.organPageAllRbtn);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        rootLayout = (RelativeLayout) findViewById(R.id.org_str_main);
        titleRightIb = (ImageButton) findViewById(R.id.organTitleRightIb);
    }

    private void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
        organVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Swiping keeps the radio buttons in step with the page and shows the new fragment
                // before hiding the other; positions other than 0 and 1 are ignored.
                if (pos == 0) {
                    orgBtn.setChecked(true);
                    allBtn.setChecked(false);
                    showFragment(0);
                    hideFragment(1);
                } else if (pos == 1) {
                    orgBtn.setChecked(false);
                    allBtn.setChecked(true);
                    showFragment(1);
                    hideFragment(0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        MyClickListener btnClickListener = new MyClickListener();
        titleRightIb.setOnClickListener(btnClickListener);
    }

    @Override
    protected void onResume() {
        initSkin();
        super.onResume();
        // The visible fragment is told it is shown only when it exists and is attached to the
        // activity.
        CoreFragment cf = adapter.getFragmentByPos(organVp.getCurrentItem());
        if (cf != null && cf.isAdded()) {
            cf.onShow();
        }
    }

    @Override
    protected void onPause() {
        CoreFragment cf = adapter.getFragmentByPos(organVp.getCurrentItem());
        cf.onHide();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes onStop on to every fragment the adapter holds, not just the visible one, skipping
        // positions that have no fragment.
        for (int i = 0; i < adapter.getCount(); i++) {
            CoreFragment cf = adapter.getFragmentByPos(i);
            if (cf != null) {
                cf.onStop();
            }
        }
    }

    @Override
    public void viewPersonInfo(Person person) {
        super.viewPersonInfo(person);
    }

    public void showSelectState() {
    }

    /**
     * Sets only the pressed and focusable state for index 0 or 1; the checked state is handled by
     * setChecked in the page listener.
     */
    private void switchNavbarBtn(int type) {
        switch (type) {
            case 0:
                this.orgBtn.setFocusable(true);
                this.orgBtn.setPressed(true);
                this.allBtn.setFocusable(false);
                this.allBtn.setPressed(false);
                break;
            case 1:
                this.orgBtn.setFocusable(false);
                this.orgBtn.setPressed(false);
                this.allBtn.setFocusable(true);
                this.allBtn.setPressed(true);
                break;
            default:
                break;
        }
    }

    private void showFragment(int position) {
        CoreFragment cf = adapter.getFragmentByPos(position);
        // The position is stored on the current account before the null check, so it is saved even
        // when no fragment exists yet at that position.
        GlobalData.currentAccount.setOrganTab(position);
        if (cf != null) {
            cf.onShow();
        }
    }

    private void hideFragment(int position) {
        CoreFragment cf = adapter.getFragmentByPos(position);
        if (cf != null) {
            cf.onHide();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tapping a button also moves the pager; when the page changes, onPageSelected runs as
        // well and repeats the show and hide for the same positions.
        switch (checkedId) {
            case R.id.organPageOrganRbtn:
                organVp.setCurrentItem(0);
                showFragment(0);
                hideFragment(1);
                break;
            case R.id.organPageAllRbtn:
                organVp.setCurrentItem(1);
                hideFragment(0);
                showFragment(1);
                break;
            default:
                break;
        }
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.organTitleRightIb:
                    // Opens FindFriendActivity; the button is only visible in server mode, as set
                    // in initContent.
                    Intent i = new Intent(OrganizationStructureActivity.this, FindFriendActivity.class);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }

    }


}
