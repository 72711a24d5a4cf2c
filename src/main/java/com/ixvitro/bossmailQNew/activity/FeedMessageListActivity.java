/*
 * Shows the feed message list and handles deleting, reading and trimming of those messages.
 * FeedMessageModel loads the list and reports changes through FeedMessageListHandler, which runs
 * on the main looper and refreshes the adapter, the clear-all button and the progress dialog.
 * Deleting one message runs on a background thread, and deleting all runs from the confirm dialog;
 * both report back as FEED_MESSAGE_DELETE_SUCCESS or FEED_MESSAGE_DELETE_FAILURE. On open, the
 * newest listed id is recorded as read. On back, the stored messages are cut down to
 * MAX_DATA_COUNT. Picture downloads arrive through the feed attachment notice, which is registered
 * in initContent and removed in onDestroy.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.FeedMessageModel;
import com.ixvitro.bossmailQNew.activity.feedmsg.FeedMessageAdapter;
import com.ixvitro.bossmailQNew.activity.iupdate.IFeedFileUpdater;
import com.ixvitro.bossmailQNew.custom.ZzyDialog;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageCache;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageManager;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedMessageListActivity extends CoreActivity implements IFeedFileUpdater {
    /**
     * 退出时保留的消息数量
     */
    public static final int MAX_DATA_COUNT = 100;

    private FeedMessageAdapter adapter;

    public ListView listView;

    private Button backBtn;

    private Button clearBtn;

    private TextView title;

    private Handler handler;

    /**
     * Created lazily by showProgressDialog and then reused. The handler's delete cases cancel it,
     * so every delete request must show it first.
     */
    private Dialog pd;

    /**
     * Built on the first clear click and shown again on later clicks.
     */
    private ZzyDialog dialog;

    private FeedMessageModel model;

    /**
     * Inflated and added only when initContent finds unread messages and more history; otherwise
     * it stays null.
     */
    private ViewGroup footerView;

    private View emptyView;

    private TextView emptyTipTv;

    private ImageView emptyTipIv;

    private ViewGroup titleLayout;

    /**
     * Views are looked up first, then listeners are attached, then initContent fills the list;
     * each later step uses fields set by the earlier ones.
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.feed_message_list_activity);
        initViews();
        initListeners();
        initContent();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.fmListLv);
        backBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        clearBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        title = (TextView) findViewById(R.id.common_titlebar_titleName);
        titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
        title.setText(R.string.message);
        backBtn.setText(R.string.goback);
        clearBtn.setText(R.string.check_friend_clearall);

        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());

        emptyView = findViewById(R.id.emptyViewLayout);
        emptyTipIv = (ImageView) emptyView.findViewById(R.id.emptyViewIv);
        emptyTipTv = (TextView) emptyView.findViewById(R.id.emptyViewTv);

        emptyTipIv.setBackgroundResource(R.drawable.feed_empty_list_icon);
        emptyTipTv.setText(R.string.feed_message_no_item);

        listView.setEmptyView(emptyView);
    }

    private void initListeners() {
        ClickListener listener = new ClickListener();
        backBtn.setOnClickListener(listener);
        clearBtn.setOnClickListener(listener);
    }

    private void initContent() {
        // The handler is made before the model because the model is constructed with it and posts
        // its results to it.
        handler = new FeedMessageListHandler();
        model = new FeedMessageModel(this, handler);
        model.initData();
        adapter = new FeedMessageAdapter(this);
        adapter.setItemList(model.getFmList());
        // The earlier-messages footer is offered only when there are unread messages, the loaded
        // list is non-empty and the model reports more history. For example, zero unread hides the
        // footer even if more history exists.
        if (FeedMessageCache.getInstance().getUnreadCount() > 0 && model.getFmList().size() > 0
                && model.isHasMoreMessage()) {
            footerView = (ViewGroup) ((ViewGroup) getLayoutInflater().inflate(R.layout.feed_message_list_footer, null)).findViewById(R.id.feedMessageListFootLayout);
            // Added before setAdapter, which ListView requires for footers on older Android
            // versions.
            listView.addFooterView(footerView);
            ClickListener listener = new ClickListener();
            footerView.setOnClickListener(listener);
        }
        listView.setAdapter(adapter);
        setClearAllBtnState();
        // Registered so that downloaded pictures reach downLoadFileSuccess and then the adapter;
        // removed again in onDestroy.
        AttachRecvManage.getFeedAttachInstance().registerFeedINotice(this); // 监听图片返回
        // Runs last, once the adapter holds the loaded list, because it reads adapter.getMaxId().
        clearUnread();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Trimming happens after the normal back handling. The title bar back button also comes
        // through here, so both back paths trim.
        clearUnreadCountAndData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AttachRecvManage.getFeedAttachInstance().removeFeedINotice(this);
    }

    public class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_titlebar_leftBtn: // 返回按钮
                    onBackPressed();
                    break;
                case R.id.common_titlebar_rightBtn: // 清空按钮
                    // The dialog and its confirm listener are built once and reused.
                    // adapter.getMaxId() is still read at the moment confirm is clicked, not when
                    // the dialog was built.
                    if (dialog == null) {
                        dialog = new ZzyDialog(FeedMessageListActivity.this);
                        dialog.setContentText(R.string.confirm_to_clear_msglist);
                        dialog.setConfirmBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete-all call runs directly on this thread, unlike the
                                // single delete. A DELETE_SUCCESS with arg1 0 is handled as this
                                // clear-all result.
                                dialog.cancel();
                                showProgressDialog();
                                // 删除所有
                                model.deleteAllFeedMessage(adapter.getMaxId());
                            }
                        });
                    }
                    dialog.show();
                    break;
                // Matches the footer because footerView was looked up by this id; the footer
                // exists only when initContent added it.
                case R.id.feedMessageListFootLayout:// 显示更早的消息
                    // 1、去掉底布
                    listView.removeFooterView(footerView);
                    // 2、显示所有消息
                    model.loadAllData();
                    // 3、是否显示清空按钮
                    setClearAllBtnState();
                    break;
                default:
                    break;
            }
        }
    }

    public class FeedMessageListHandler extends Handler {
        public FeedMessageListHandler() {
            super(getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GlobalConstant.FEED_MESSAGE_RESET_DATA: { // 刷新消息列表
                    // Re-reads the model's list instead of keeping the earlier reference, then
                    // re-checks whether clear-all has anything to clear.
                    adapter.setItemList(model.getFmList());
                    adapter.notifyDataSetChanged();
                    setClearAllBtnState();
                    break;
                }
                case GlobalConstant.FEED_MESSAGE_HIDE_DEL_BTN: { // 将长按后变长的按钮恢复
                    adapter.clearCurDel();
                    break;
                }
                // Requires pd to exist; both delete paths call showProgressDialog before sending
                // the request.
                case GlobalConstant.FEED_MESSAGE_DELETE_SUCCESS: { // 删除返回数据
                    if (msg.arg1 == 0) {// arg1为0表示全部清空
                        adapter.deleteAllItems();
                        adapter.notifyDataSetChanged();
                        AndroidUtil.showShortToast(FeedMessageListActivity.this, R.string.delete_success);
                    } else {
                        // arg1 carries the deleted message id, narrowed to int by
                        // FeedmsgSingleDeleteCallback.
                        adapter.deleteItem(msg.arg1);
                        adapter.notifyDataSetChanged();
                        AndroidUtil.showShortToast(FeedMessageListActivity.this, R.string.delete_success);
                    }
                    pd.cancel();
                    setClearAllBtnState();
                    break;
                }
                case GlobalConstant.FEED_MESSAGE_DELETE_FAILURE: { // 删除返回错误
                    pd.cancel();
                    AndroidUtil.showShortToast(FeedMessageListActivity.this, R.string.result_failure);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 点击单个删除按钮后触发
     *
     * @param delId
     */
    public void deleteSingleFeedmsg(final long delId) {
        // The dialog is shown on the calling thread; only the model call moves to the worker
        // thread.
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                model.deleteSingleFeedMessage(delId);
            }
        }.start();
    }

    /**
     * 设置清空按钮状态
     */
    public void setClearAllBtnState() {
        // Enabled exactly when the model's list holds at least one message. It is re-checked after
        // every load and delete.
        if (model.getFmList().size() > 0) {
            clearBtn.setEnabled(true);// 缓存中有数据才会生效
        } else {
            clearBtn.setEnabled(false);
        }
    }

    private void clearUnread() {
        new Thread() {
            @Override
            public void run() {
                // The highest id currently listed becomes the last-read marker stored in
                // FeedSetting.
                long curId = adapter.getMaxId();
                // 点进来之后保存当前feed消息的id，用于查看是否有新feed消息
                FeedSetting.getInstance().setLastReadFeedMessageMaxId(curId);
                FeedMessageCache.getInstance().setUnreadCount();// 消息列表显示一次后阅读后将缓存中再更新为0未阅读
                // The read receipt is sent only if the network check passes. The local marker and
                // the unread count are updated either way, and an IOException is only printed.
                if (ZzyUtil.ToastForFeedNetState(FeedMessageListActivity.this, false)) {
                    try {
                        new FeedMessageManager().sendFeedMsgRead(curId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 清空过多的消息
     */
    private void clearUnreadCountAndData() {
        new Thread() {
            @Override
            public void run() {
                // Keeps MAX_DATA_COUNT (100) messages, working off the UI thread while the
                // activity is closing.
                model.deleteOldFeedMessage(MAX_DATA_COUNT);
            }
        }.start();
    }

    /**
     * 单个删除请求的回调
     */
    public class FeedmsgSingleDeleteCallback implements IMessageCallBack {
        /**
         * Holds the single id in a list because executeDelMyFeedMsg takes a list of ids.
         */
        private List<Long> delIds;

        public FeedmsgSingleDeleteCallback(long id) {
            delIds = new ArrayList<Long>();
            delIds.add(Long.valueOf(id));
        }

        @Override
        public void doSendFailure() {
            handler.sendEmptyMessage(GlobalConstant.FEED_MESSAGE_DELETE_FAILURE);
        }

        @Override
        public void doSendSuccess(byte[] bytes) {

        }

        @Override
        public void handleResult(byte[] bytes) throws ConvertDataException {
            // A result of 0 means success and sends the id back as arg1. Any other value, like a
            // send failure, posts DELETE_FAILURE.
            long result = new FeedMessageManager().executeDelMyFeedMsg(bytes, delIds);
            if (result == 0) {
                handler.obtainMessage(GlobalConstant.FEED_MESSAGE_DELETE_SUCCESS, (int) delIds.get(0).longValue(), 0).sendToTarget();
            } else {
                handler.sendEmptyMessage(GlobalConstant.FEED_MESSAGE_DELETE_FAILURE);
            }
        }
    }

    private void showProgressDialog() {
        if (pd == null) {
            pd = AndroidUtil.createCustomeDialog(this, R.string.please_wait);
        }
        pd.show();
    }

    /**
     * Touching the view whose id is conversation_list collapses any delete button widened by a
     * long press. Returning false leaves the touch to the view's own handling.
     */
    public View.OnTouchListener ListOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.conversation_list:
                    handler.sendEmptyMessage(GlobalConstant.FEED_MESSAGE_HIDE_DEL_BTN);
                    break;

            }
            return false;
        }
    };

    @Override
    public void downLoadFileSuccess(long fileId, String pathName, short utype) {
        // Other utype values are ignored. The fileId and the saved pathName go to the adapter so
        // it can update the picture for that file.
        if (utype == 5) { // feed图片
            adapter.updateFeedPicView(fileId, pathName);
        }
    }

    @Override
    public void downLoadFileFailure(long fileId, short utype) {

    }

    @Override
    public void downLoadFeedBgSuccess(long fid) {

    }

    @Override
    public void downLoadProgressUpdate(long fileId, int progress, short utype) {

    }

    @Override
    public void sendFileSuccess(long mainId) {

    }

    @Override
    public void sendFileFailure(long mainId) {

    }

}
