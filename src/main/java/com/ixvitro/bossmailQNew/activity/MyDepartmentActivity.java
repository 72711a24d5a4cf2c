/*
 * Shows the department contact list as a pull-to-refresh list. MyDeptModel builds the list,
 * OrganizationAdapterModel wraps it, and OrganizationAdapter draws it into the list view inside
 * the PullDownView. Both the model and any RefreshViewTask are given the same MyDeptHandler, so
 * they report back on the main thread with message codes; each code redraws, re-sorts or reloads
 * the list. doOnCreate must build the widgets before the listeners and the model. onResume
 * re-attaches the model to PersonCache each time the screen returns, and onDestroy detaches it and
 * cancels any running refresh task.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.mydept.MyDeptModel;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.refreshableListView.PullDownView;
import com.ixvitro.bossmailQNew.activity.refreshableListView.RefreshViewTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public class MyDepartmentActivity extends BaseActivity {
    private Logger logger = Logger.getLogger(MyDepartmentActivity.class);
    private MyDeptModel model;
    private Handler handler;
    private PullDownView mPullDownView;
    private ListView myDeptLv;
    private RefreshViewTask mRefreshTask;
    private OrganizationAdapterModel listModel;
    private OrganizationAdapter adapter;
    /**
     * Set from outside this class. onResume reloads the model when it is true and always clears it
     * afterwards; message 1000 clears it too.
     */
    public static boolean shouldReloadData = false;


    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        // Order matters: InitWidget assigns mPullDownView and myDeptLv, which InitListener and
        // initComponent use, and initComponent creates model, which onResume reads.
        setContentView(R.layout.mydept);
        InitWidget();
        InitListener();
        initComponent();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each register follows a remove of the same model, so every resume re-attaches the model.
        // onPause does not remove these listeners; only onDestroy does.
        PersonCache.removeIPersonChange(model);
        PersonCache.registerIPersonChange(model);
        PersonCache.removeIPersonOffline(model);
        PersonCache.registerIPersonOffline(model);
        PersonCache.setiMessageCallBack(model);
        // When online with IS_FRESH_DATA set, a pull-down refresh starts. Otherwise local data is
        // used: if shouldReloadData was set, the model reloads and listModel gets the new list; if
        // not, the existing list is only re-sorted.
        if (!GlobalData.currentAccount.isOfflineLogin
                && GlobalData.IS_FRESH_DATA) {
            if (mPullDownView != null) {
                mPullDownView.ChangeStateToRefreshing(2);
            }
        } else {
            if (shouldReloadData) {
                model.reload();
                listModel.setItemList(model.getStructList());
            } else {
                model.sortAll();
            }
        }
        // This runs whatever the branch above did, so when IS_FRESH_DATA is false the view also
        // goes to refresh state 3 after the local reload or sort.
        if (!GlobalData.IS_FRESH_DATA) {
            mPullDownView.ChangeStateToRefreshing(3);
        }
        shouldReloadData = false;
        // The redraw follows every path above, and the refresh bar colour is taken from the
        // current skin on each resume.
        adapter.notifyDataSetChanged();
        mPullDownView.setRefreshViewColor(getResources().getColor(skinManager.getiSkin().getRefreshBarBg()));
    }


    private void InitWidget() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        Button leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        Button rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        TextView titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleTv.setText(R.string.my_department);
        mPullDownView = (PullDownView) findViewById(R.id.user_list);
        // The list view belongs to the PullDownView; initComponent attaches the adapter to it.
        myDeptLv = mPullDownView.getListView();
        LayoutInflater flater = getLayoutInflater();
        View Layout = flater.inflate(R.layout.menu_refresh_popwin, null);
        TextView popTextView = (TextView) Layout.findViewById(R.id.menuRefreshMesTv);
        popTextView.setText(R.string.organ_refreshing);
    }

    private void InitListener() {
        PullDownListener pullDownListener = new PullDownListener();
        mPullDownView.setOnPullDownListener(pullDownListener);
    }

    private void initComponent() {
        handler = new MyDeptHandler();
        model = new MyDeptModel(handler, this);
        // listModel starts with the model's current list. After every model.reload(), onResume and
        // handler cases 104 and 1000 pass model.getStructList() to setItemList again.
        listModel = new OrganizationAdapterModel(model.getStructList());
        adapter = new OrganizationAdapter(listModel, this, myDeptLv, false, true);
        myDeptLv.setAdapter(adapter);
        // Fetch-more is off and the footer is hidden, so only the header pull-to-refresh is used,
        // which is why onMore is empty.
        this.mPullDownView.enableAutoFetchMore(false, 1);
        this.mPullDownView.setShowHeader();
        this.mPullDownView.setHideFooter();
        // Contact changes are registered once here and removed in onDestroy, unlike the person
        // listeners, which onResume re-registers.
        PersonCache.registerIContactChange(model);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PersonCache.removeIContactChange(model);
        PersonCache.removeIPersonChange(model);
        PersonCache.removeIPersonOffline(model);
        // Any running refresh task is cancelled and the field cleared, so the task is no longer
        // referenced once the screen is destroyed.
        if (mRefreshTask != null) {
            mRefreshTask.cancel(true);
            mRefreshTask = null;
        }
    }

    private void StartToRefresh() {
        // Acts only when the view reports refresh state 2. With no network, a toast is shown and
        // the refresh ends at once. Online value 0 starts a RefreshViewTask that reports through
        // handler; value 2 shows the offline-login toast and ends the refresh; any other value
        // leaves the view as it is.
        if (mPullDownView.getRefreshState() == 2) {
            if (!ZzyUtil.isSystemNetAvailable(this)) {
                AndroidUtil.showShortToast(this, R.string.fail_to_connect);
                mPullDownView.RefreshComplete();
            } else {
                if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
                    //执行后台刷新操作
                    mRefreshTask = new RefreshViewTask(MyDepartmentActivity.this,
                            mPullDownView, handler);
                    mRefreshTask.execute();
                } else if (GlobalData.IS_ACCOUNT_ONLINE == 2) {
                    AndroidUtil.showShortToast(this, R.string.offline_login_cue);
                    mPullDownView.RefreshComplete();
                }
            }
        }
    }

    private class PullDownListener implements PullDownView.OnPullDownListener {

        @Override
        public void onRefresh() {

            StartToRefresh();
        }

        @Override
        public void onMore() {
        }
    }

    private class MyDeptHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            logger.info("handleMessage:" + msg);
            super.handleMessage(msg);
            // Case 5 only ends the refresh animation. Case 6 restarts a pull-down refresh and
            // redraws, but only when IS_FRESH_DATA is false.
            switch (msg.what) {
                case 5:
                    mPullDownView.RefreshComplete();
                    break;
                case 6:
                    if (!GlobalData.IS_FRESH_DATA) {
                        if (mPullDownView != null) {
                            mPullDownView.ChangeStateToRefreshing(2);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // 101 only redraws, 102 and 103 re-sort, and 104 reloads and hands the list to
                // listModel again, like 1000.
                case 101:
                    adapter.notifyDataSetChanged();
                    break;
                case 102:
                    model.sortAll();
                    adapter.notifyDataSetChanged();
                    break;
                case 103:
                    model.sortAll();
                    adapter.notifyDataSetChanged();
                    break;
                case 104:
                    model.reload();
                    listModel.setItemList(model.getStructList());
                    adapter.notifyDataSetChanged();
                    break;
                case 105:
                    // Case 105 passes msg.arg1 to getItemByItem and uses the found item's id to
                    // get its position in listModel, then removes it. Empty departments are pruned
                    // even when no item was found.
                    IOrganItem itemView = adapter.getItemByItem(msg.arg1);
                    if (itemView != null) {
                        int pos = listModel.getItemPos((int) itemView.getId());
                        adapter.removeItem(pos);
                    }
                    adapter.removeZeroCountDept();
                    adapter.notifyDataSetChanged();
                    break;
                // Case 1000 does the full reload, then clears shouldReloadData and ends the
                // pull-down refresh, so the next onResume does not reload again.
                case 1000:
                    ZzyUtil.printMessage("my department reload......");
                    model.reload();
                    listModel.setItemList(model.getStructList());
                    adapter.notifyDataSetChanged();
                    shouldReloadData = false;
                    mPullDownView.RefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets other code put the pull-down view into state 2, the state StartToRefresh checks before
     * starting a task.
     */
    public void refreshPullDownState() {
        if (mPullDownView != null) {
            mPullDownView.ChangeStateToRefreshing(2);
        }
    }
}
