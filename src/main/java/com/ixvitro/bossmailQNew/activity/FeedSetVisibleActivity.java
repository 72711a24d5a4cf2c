/*
 * Lets the user pick which departments can see a feed post before returning to the publish screen.
 * FeedSetVisibleModel supplies one data list that both FeedVisibleAdapterModel and
 * FeedSetVisibleAdapter work from, while the checked state lives in the static DepartmentCache.
 * Confirming needs at least one checked department; it hands the choice to
 * PublishFeedMsgActivity.instance and closes. onDestroy clears the checked department and
 * domain-group caches.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleModel;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

/**
 * 设置FEED可见部门时的主界面
 *
 */
public class FeedSetVisibleActivity extends CoreActivity {

    private FeedVisibleAdapterModel listModel;
    private ListView visibleOrgLv;
    private Button backBtn, confirmBtn;
    private TextView titleTv;
    private FeedSetVisibleModel model;
    private FeedSetVisibleAdapter adapter;
    public RelativeLayout titleLayout;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feed_set_visible_layout);
        initView();
        initListener();
        initContent();
    }

    private void initView() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        confirmBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        visibleOrgLv = (ListView) findViewById(R.id.feed_visible_org_lv);

        backBtn.setText(R.string.goback);
        confirmBtn.setText(R.string.loginout_dialog_confirm);
        titleTv.setText(R.string.publish_feed_visible_org);
        initSkin();
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    private void initListener() {
        BtnOnClickListener listener = new BtnOnClickListener();
        backBtn.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);
    }

    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn: // 返回
                    finish();
                    break;
                case R.id.common_titlebar_rightBtn: // 点击确定
                    // setVisibleOrgIds runs before finish(), so it runs while DepartmentCache
                    // still holds the selection that onDestroy later clears.
                    // PublishFeedMsgActivity.instance must still be set at this point.
                    if (DepartmentCache.isHadCheckedDept()) {
                        PublishFeedMsgActivity.instance.setVisibleOrgIds();
                        finish();
                    } else {
                        AndroidUtil.showShortToast_All(FeedSetVisibleActivity.this,
                                R.string.publish_feed_visible_not_choose);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 刷新页面的整体状态
     */
    public void refreshView() {
        // Enables confirm exactly when at least one department is checked. The click handler
        // repeats the same check, so the toast covers the case where this was not called.
        if (DepartmentCache.isHadCheckedDept()) {
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setEnabled(false);
        }
    }

    private void initContent() {
        // The model is built first because the adapter model, the adapter and setItemList all take
        // its same data list.
        model = new FeedSetVisibleModel(this);
        listModel = new FeedVisibleAdapterModel(model.getDataList());
        adapter = new FeedSetVisibleAdapter(this, listModel, visibleOrgLv);
        // The adapter is attached before its items are set, and then refreshListView redraws the
        // list with the data.
        visibleOrgLv.setAdapter(adapter);
        adapter.setItemList(model.getDataList());
        adapter.refreshListView();
    }

    /**
     * Clearing here also runs on back without confirm, so an abandoned selection does not carry
     * into the next visit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DepartmentCache.clearCheckDept(); // 选择可见范围之后清空选择的部门缓存id和选择标志
        DomainGroupCache.clearCheckDomain(); // 同样清空所选的域组数据
    }

}
