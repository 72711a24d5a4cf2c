/*
 * Searches contacts by the department name passed in the deptName extra and lists the members
 * found, page by page. initData queues one search message on the QServer send queue and sets
 * isSearching. The reply arrives through FindFriendNotice as loadfindfriend, which stores the list
 * and posts to FindHandler on the main looper; FindHandler then fills the adapter and closes the
 * progress dialog. Pull-to-load-more does not query again: onLoadMore only raises curPage, so the
 * adapter shows MAX_FRIEND_NUM_PER_PAGE more of the results already held.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.findfriend.FindDeptMemListAdapter;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendMessageCallback;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendNotice;
import com.ixvitro.bossmailQNew.custom.listview.FooterXListView;
import com.ixvitro.bossmailQNew.custom.listview.XListView;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactSelectMultipleTwo;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindDeptMemListActivity extends CoreActivity implements FindFriendNotice.IFindFriend
        , XListView.IXListViewListener {

    public static final int FIND_DEPT_MEM_SUCCESS = 1;// 查找成功
    public static final int FIND_RESULT_SHOW_MORE_DATA = 10;

    public static final int FIND_NO_DEPT_MEM = 0;// 没有查到数据

    private FindDeptMemListAdapter adapter;

    private FooterXListView deptMemLv;

    private TextView noItemTv;

    private Handler handler;

    private Button gobackBtn, rightBtn;

    private TextView titleTv;

    private RelativeLayout titleLayout;

    private Dialog pd;// 可以关闭

    /**
     * True only while a request is outstanding. loadfindfriend ignores notices that arrive while
     * it is false, and clears it on the first notice it takes.
     */
    private boolean isSearching = false;// 是否正在检索数据

    private String searchKey = "";

    private List<FindFriendItem> results = new ArrayList<FindFriendItem>();

    /**
     * Page counter starting at 1; curPage * MAX_FRIEND_NUM_PER_PAGE is the number of results the
     * adapter is told to show.
     */
    private int curPage = 1;

    /**
     * True only when more results are held than the current pages show; refreshView reads it to
     * enable pull-to-load.
     */
    private boolean isShowLoadMore = false;

    public static final int MAX_FRIEND_NUM_PER_PAGE = 30;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.find_dept_member_list_layout);
        // Read before initView because the title shows the search key.
        searchKey = getIntent().getStringExtra("deptName");
        initView();
        initListener();
        initData();
        // Registered after the request is queued and unregistered in onDestroy.
        FindFriendNotice.getInstance().addIFindFriend(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        gobackBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleTv = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

        deptMemLv = (FooterXListView) findViewById(R.id.find_dept_member_list);
        noItemTv = (TextView) findViewById(R.id.find_dept_no_member_tv);

        titleTv.setText(searchKey);

        gobackBtn.setText(R.string.goback);
        rightBtn.setVisibility(View.INVISIBLE);
        initSkin();
    }

    private void initListener() {
        BtnOnClickListener listener = new BtnOnClickListener();
        gobackBtn.setOnClickListener(listener);
        handler = new FindHandler(getMainLooper());
        deptMemLv.setXListViewListener(this);
        deptMemLv.setPullLoadEnable(false);
    }

    /**
     * An empty adapter hides the list, shows the no-member text and turns off load-more.
     * Otherwise, load-more follows isShowLoadMore.
     */
    public void refreshView() {
        if (adapter.getCount() < 1) {
            deptMemLv.setVisibility(View.GONE);
            noItemTv.setVisibility(View.VISIBLE);
            deptMemLv.setPullLoadEnable(false);
        } else {
            deptMemLv.setVisibility(View.VISIBLE);
            noItemTv.setVisibility(View.GONE);
            if (isShowLoadMore) {
                deptMemLv.setPullLoadEnable(true);
            } else {
                deptMemLv.setPullLoadEnable(false);
            }
        }
    }

    private void initData() {
        adapter = new FindDeptMemListAdapter(this, results);
        deptMemLv.setAdapter(adapter);
        deptMemLv.setPullLoadEnable(false);
        // When the network check fails, nothing is queued and the list stays empty.
        if (ZzyUtil.ToastForNetState(this, true)) {
            showDialog();
            // Set before queuing so the reply can pass the isSearching gate in loadfindfriend.
            isSearching = true;// 正在查询
            try {
                SMessageContactSelectMultipleTwo select = new SMessageContactSelectMultipleTwo(null,
                        null, searchKey, 0L, 1L, 0L, 10000L, curPage);
                select.setmCallback(new FindFriendMessageCallback(handler));
                BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(select);
            } catch (IOException e) {
                // Reset because no request went out, so any later notice is ignored.
                isSearching = false;
                adapter.refreshView();
                hideDialog();
                AndroidUtil.showShortToast(FindDeptMemListActivity.this, R.string.result_failure);
            }
        }
    }

    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn: // 返回
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private class FindHandler extends Handler {
        public FindHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FIND_NO_DEPT_MEM: { // 查询不到结果
                    adapter.refreshView();
                    hideDialog();
                    AndroidUtil.showShortToast_All(FindDeptMemListActivity.this,
                            R.string.find_friend_no_result);
                    deptMemLv.stopLoadMore();
                    break;
                }
                case FIND_DEPT_MEM_SUCCESS: { // 查询成功，关闭进度框
                    // Shows the first curPage pages. On the first reply curPage is 1, so up to 30
                    // rows are shown.
                    adapter.setDataCountShow(curPage * MAX_FRIEND_NUM_PER_PAGE);
                    adapter.addItems(results);
                    adapter.refreshView();
                    hideDialog();
                    deptMemLv.stopLoadMore();
                    break;
                }
                case 275: {// 查询失败
                    adapter.refreshView();
                    hideDialog();
                    AndroidUtil.showShortToast(FindDeptMemListActivity.this, R.string.result_failure);
                    deptMemLv.stopLoadMore();
                    break;
                }
                // Raised by onLoadMore; it widens the visible count without new data or a new
                // request.
                case FIND_RESULT_SHOW_MORE_DATA: // 上拉后展示更多数据
                    adapter.setDataCountShow(curPage * MAX_FRIEND_NUM_PER_PAGE);
                    deptMemLv.stopLoadMore();
                    adapter.refreshView();
                    break;
            }
        }
    }

    private void initSkin() {
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FindFriendNotice.getInstance().removeIFindFriend(this);
    }

    @Override
    public void loadfindfriend(int type, int searchType, int curpointer, List<FindFriendItem> list) {
        // Only the first notice after a request is used. Any later notice is dropped until a new
        // request sets the flag again.
        if (!isSearching) {// 不在搜索好友的阶段直接返回
            return;
        }
        isSearching = false;// 返回之后不在搜索
        results = list;
        if (results == null || results.size() == 0) {// 没有返回数据
            isShowLoadMore = false;
            handler.sendEmptyMessage(FIND_NO_DEPT_MEM);
        } else {
            // Load-more is offered only with more than one page: for example, 31 results sets it,
            // but exactly 30 does not.
            if (results.size() > MAX_FRIEND_NUM_PER_PAGE) {
                isShowLoadMore = true;
            } else {
                isShowLoadMore = false;
            }
            // UI changes go through the handler so they run on the main looper.
            handler.sendEmptyMessage(FIND_DEPT_MEM_SUCCESS);
        }
    }

    /**
     * 显示进度条
     */
    private void showDialog() {
        if (pd == null) {
            // Created once with the please-wait text and reused for later requests.
            pd = AndroidUtil.createCustomeDialogDisCancle(this, getResources().getString(R.string.please_wait));
        }
        pd.show();
    }

    /**
     * 隐藏进度条
     */
    private void hideDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        curPage++;
        // Turns load-more off once the shown count reaches the result count. For example, with 75
        // results, page 2 shows 60 and keeps load-more on, while page 3 shows 90 and turns it off.
        if ((curPage * MAX_FRIEND_NUM_PER_PAGE) >= adapter.getDataList().size()) {
            isShowLoadMore = false;
        }
        handler.sendEmptyMessage(FIND_RESULT_SHOW_MORE_DATA);
    }

}
