/*
 * Clears stored chat traces for the current account, either those older than thirty days or all of
 * them. Tapping one of the two clean rows opens a bottom popup, and cleanThirtyTrace or
 * cleanAllTrace then shows a non-cancelable progress dialog and runs the matching delete method on
 * a new thread. Each delete method removes stored files by folder name, then clears the in-memory
 * chat cache, then deletes database rows inside a transaction begun on singleChatDb. Results go
 * back as message codes to a Handler bound to the main looper, which hides the dialog and shows a
 * toast.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.clean.CleanAllBottomPopwin;
import com.ixvitro.bossmailQNew.activity.clean.CleanThirtyBottomPopwin;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.database.AfficheAttachDB;
import com.ixvitro.bossmailQNew.database.AfficheContentDB;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.database.FileTranslationDB;
import com.ixvitro.bossmailQNew.database.InformationDB;
import com.ixvitro.bossmailQNew.database.OAMessageDB;
import com.ixvitro.bossmailQNew.database.ReceiptRemindDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedBGDataDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class CleanTraceActivity extends CoreActivity {

    /**
     * Message codes posted from the worker thread to CleanTraceHandler; success and database
     * failure both close the progress dialog, while file failure only shows a toast.
     */
    public static final int CLEAN_TRACE_OVER_SUCCESS = 1;

    public static final int CLEAN_TRACE_FAILD = 2;

    public static final int CLEAN_FILE_FAILD = 3;

    private Logger logger = Logger.getLogger("");

    private RelativeLayout titleLayout;

    private TextView titleName;

    private Button leftBtn, rightBtn;

    private View cleanThirtyDaysBeforeLinear;

    private View cleanAllTraceLinear;

    private View cleanPerFileLinear;

    private View cleanSettingLinear;

    private CleanAllBottomPopwin cleanAllPopwin;

    private CleanThirtyBottomPopwin cleanThirtyPopwin;

    private Dialog pd;

    private View mainView;

    private Handler handler;

    private SingleChatDb singleChatDb;

    private BroadCastDB broadcastDb;

    private InformationDB infoDb;

    private CallRecordDB callRecordDB;

    private FeedBGDataDB feedBgDataDB;

    private SysChatDB syschatDb;

    private OAMessageDB oaMessageDB;

    private FeedCommentDB feedCommentDB;

    private BaseChatDB basechatDb;

    private FileTranslationDB filetransDB;

    private AfficheDB afficheDB;

    private AfficheContentDB afficheContentDB;

    private AfficheAttachDB afficheAttachDB;

    private ReceiptRemindDB receiptRemindDB;

    /**
     * Chat ids found by deleteTraceThirty; it is set and read only within that method.
     */
    private List<Long> relativeFileID;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        logger.info("onCreate...");
        setContentView(R.layout.clean_trace);
        initComponent();
    }

    /**
     * Looks up views in the layout set by doOnCreate, so it must run after setContentView; it also
     * creates the database helpers and the handler, which the delete methods use, so they cannot
     * run before this.
     */
    private void initComponent() {

        leftBtn = (Button) findViewById(R.id.common_titlebar_leftBtn);
        titleName = (TextView) findViewById(R.id.common_titlebar_titleName);
        rightBtn = (Button) findViewById(R.id.common_titlebar_rightBtn);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setBackgroundResource(skinManager.getiSkin().getTitleBarBg());
        int gobackId = R.string.goback;
        leftBtn.setText(gobackId);
        titleName.setText(R.string.cleaning_trace);
        rightBtn.setVisibility(View.INVISIBLE);

        mainView = findViewById(R.id.clean_trace_main);

        cleanThirtyDaysBeforeLinear = findViewById(R.id.cleanTrace_clean_trace_thirty_days_before);

        cleanAllTraceLinear = findViewById(R.id.cleanTrace_clean_all_trace);

        cleanPerFileLinear = findViewById(R.id.cleanTrace_clean_perfile);

        cleanSettingLinear = findViewById(R.id.cleanTrace_clean_setting);

        leftBtn.setOnClickListener(clickListener);

        cleanThirtyDaysBeforeLinear.setOnClickListener(clickListener);

        cleanAllTraceLinear.setOnClickListener(clickListener);

        cleanPerFileLinear.setOnClickListener(clickListener);

        cleanSettingLinear.setOnClickListener(clickListener);

        // 初始化数据库实例
        singleChatDb = new SingleChatDb();
        broadcastDb = new BroadCastDB();
        syschatDb = new SysChatDB();
        oaMessageDB = new OAMessageDB();
        infoDb = new InformationDB();
        feedCommentDB = new FeedCommentDB();
        feedBgDataDB = new FeedBGDataDB();
        callRecordDB = new CallRecordDB();
        basechatDb = new BaseChatDB();
        filetransDB = new FileTranslationDB();
        afficheDB = new AfficheDB();
        afficheContentDB = new AfficheContentDB();
        afficheAttachDB = new AfficheAttachDB();
        receiptRemindDB = new ReceiptRemindDB();

        // Bound to the main looper so messages sent from the worker threads are handled on the UI
        // thread, where the dialog and toasts may be touched.
        handler = new CleanTraceHandler(getMainLooper());
    }

    /**
     * One listener serves the back button and all four rows, dispatching on the view id; the last
     * two rows open other screens instead of cleaning here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.common_titlebar_leftBtn:
                    finish();
                    break;
                case R.id.cleanTrace_clean_trace_thirty_days_before:
                    showThirtyPopwin();
                    break;
                case R.id.cleanTrace_clean_all_trace:
                    showAllPopwin();
                    break;
                case R.id.cleanTrace_clean_perfile:
                    Intent intent = new Intent(CleanTraceActivity.this, CleanPerFileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.cleanTrace_clean_setting:
                    Intent intent2 = new Intent(CleanTraceActivity.this, CleanSettingActivity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new popup on every tap and anchors it to the bottom centre of mainView, passing
     * this activity to it; the thirty-day popup below works the same way.
     */
    private void showAllPopwin() {
        cleanAllPopwin = new CleanAllBottomPopwin(this);
        cleanAllPopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showThirtyPopwin() {
        cleanThirtyPopwin = new CleanThirtyBottomPopwin(this);
        cleanThirtyPopwin.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Must be called on the UI thread, because showDialog creates and shows a Dialog; the dialog
     * is visible before the worker starts and is hidden later by the worker's handler message.
     */
    public void cleanThirtyTrace() {
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteTraceThirty();
            }
        }).start();
    }

    /**
     * Same pattern as cleanThirtyTrace, but the worker runs deleteTraceAll.
     */
    public void cleanAllTrace() {
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteTraceAll();
            }
        }).start();
    }

    /**
     * 三十天之前的
     */

    public void deleteTraceThirty() {
        // 删除存储的文件
        try {
            // The second argument is true here and false in deleteTraceAll, the only difference
            // between the two file passes; if any folder throws, the remaining folders in this
            // block are skipped, CLEAN_FILE_FAILD is sent, and the cache and database steps still
            // run.
            DataUtil.deleteFile("image", true);
            DataUtil.deleteFile("audio", true);
            DataUtil.deleteFile("video", true);
            DataUtil.deleteFile("other", true);
            DataUtil.deleteFile("feedsmall", true);
            DataUtil.deleteFile("feedbig", true);
            DataUtil.deleteFile("feedbg", true);
        } catch (Exception e) {
            handler.sendEmptyMessage(CLEAN_FILE_FAILD);
            e.printStackTrace();
        }
        // 删除缓存
        BaseChatCache.deleteThirtyDaysBefore();
        // 删除表记录
        singleChatDb.beginTransaction();
        try {
            // The cutoff is computed once and passed to every time-based delete below, so all
            // tables are trimmed against the same instant.
            long timepoint = DateUtil.getThirtyDaysBefore();
            // 先获取要删除的文件传输记录对应的 id
            relativeFileID = singleChatDb.getRelativeFileIDTimeBefore(timepoint);

            filetransDB.deleteFileTranslationByChatIds(relativeFileID);

            singleChatDb.deleteSCTimeBefore(timepoint);

            broadcastDb.deleteBroadCTimeBefore(timepoint);

            syschatDb.deleteSysCTimeBefore(timepoint);

            oaMessageDB.deleteOAMessageTimeBefor(timepoint);

            infoDb.delInfoTimeBefore(timepoint);

            callRecordDB.delInfoTimeBefore(timepoint);

            basechatDb.deleteBaseCTimeBefore(timepoint);

            // Affiche ids are read before deleteAfficheTimeBefore for the same reason, then used
            // to delete the matching content and attachment rows.
            List<Long> afficheIds = afficheDB.getAfficheIDTimeBefore(timepoint);
            afficheDB.deleteAfficheTimeBefore(timepoint);
            afficheContentDB.deleteByAfficheIds(afficheIds);
            afficheAttachDB.deleteByAfficheIds(afficheIds);

            receiptRemindDB.deleteReceiptRemindTimeBefore(timepoint);

            // Reached only when every deletion above returned without throwing; any exception
            // jumps to the catch, which sends CLEAN_TRACE_FAILD, and endTransaction runs in every
            // case. The feed background delete and the success message come after this call.
            singleChatDb.setTransactionSuccessful();
            feedBgDataDB.deleteItemTimeBefore(timepoint);
            handler.sendEmptyMessage(CLEAN_TRACE_OVER_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(CLEAN_TRACE_FAILD);
        } finally {
            singleChatDb.endTransaction();
        }
    }

    /**
     * 全部清空
     */
    public void deleteTraceAll() {
        // 删除存储的文件
        try {
            DataUtil.deleteFile("image", false);
            DataUtil.deleteFile("audio", false);
            DataUtil.deleteFile("video", false);
            DataUtil.deleteFile("other", false);
            DataUtil.deleteFile("feedsmall", false);
            DataUtil.deleteFile("feedbig", false);
            DataUtil.deleteFile("feedbg", false);
        } catch (Exception e) {
            handler.sendEmptyMessage(CLEAN_FILE_FAILD);
            e.printStackTrace();
        }
        // 清空缓存
        BaseChatCache.clear();
        // 删除表记录
        singleChatDb.beginTransaction();
        try {
            filetransDB.deleteAllRecord();
            singleChatDb.deleteAllSingleChat();
            broadcastDb.deleteAllBroadCast();
            syschatDb.deleteAllSysChat();
            oaMessageDB.deleteAllOAMessage();
            // The oa_message preference entry keyed by the current account's singleName is removed
            // and committed separately, so it stays removed even if a later deletion throws and
            // the transaction is not marked successful.
            SharedPreferences maxSidPreferences = GlobalData.appContext.getSharedPreferences(
                    "oa_message", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = maxSidPreferences.edit();
            editor.remove("max_rec_sid_" + GlobalData.currentAccount.singleName);
            editor.commit();
            infoDb.deleteAllInformation();
            callRecordDB.deleteAllCallRecord();
            basechatDb.deleteAllBaseChat2();
            // 朋友圈评论删除
            feedCommentDB.deleteAllItem();
            // 朋友圈列表删除
            feedBgDataDB.deleteAllItem();
            // 删除公告
            afficheDB.deleteAllAffiche();
            afficheContentDB.deleteAllAfficheContent();
            afficheAttachDB.deleteAllAfficheAttach();
            // 删除回执
            receiptRemindDB.deleteAllAffiche();
            singleChatDb.setTransactionSuccessful();
            handler.sendEmptyMessage(CLEAN_TRACE_OVER_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(CLEAN_TRACE_FAILD);
        } finally {
            singleChatDb.endTransaction();
        }
    }

    /**
     * Built on first use and reused afterwards; setCancelable(false) keeps the back key from
     * closing it, so it stays up until the handler hides it.
     */
    public void showDialog() {
        if (pd == null) {
            pd = new Dialog(this, R.style.myDialogTheme);
            LayoutInflater factory = getLayoutInflater();
            View menuRefreshPopwin = factory.inflate(R.layout.menu_refresh_popwin, null);
            TextView refreshTipTv = (TextView) menuRefreshPopwin
                    .findViewById(R.id.menuRefreshMesTv);
            refreshTipTv.setText(R.string.isCleaning);
            pd.setContentView(menuRefreshPopwin);
            pd.setCancelable(false);
        }
        pd.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideDialog() {
        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first, since Android
        // reports a window left attached to a destroyed activity as leaked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    private class CleanTraceHandler extends Handler {

        public CleanTraceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // CLEAN_FILE_FAILD leaves the dialog open, because the database step still runs after
            // a file failure and then sends one of the other two codes.
            switch (msg.what) {
                case CLEAN_TRACE_OVER_SUCCESS:
                    hideDialog();
                    AndroidUtil.showShortToast(CleanTraceActivity.this, R.string.clean_success);
                    break;
                case CLEAN_TRACE_FAILD:
                    hideDialog();
                    AndroidUtil.showShortToast(CleanTraceActivity.this, R.string.clean_database_failure);
                    break;
                case CLEAN_FILE_FAILD:
                    AndroidUtil.showShortToast(CleanTraceActivity.this, R.string.clean_file_failure);
                    break;
                default:
                    break;
            }
        }
    }
}
