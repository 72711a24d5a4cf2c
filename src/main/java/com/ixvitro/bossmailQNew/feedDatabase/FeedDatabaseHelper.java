/*
 * Opens one SQLite database per account for feed data and keeps a single shared helper that
 * follows whichever account is current. Callers get the helper from getFeedDatabaseHelper, which
 * takes the account and context from GlobalData. When the account name changes, it closes the old
 * helper and builds a new one. The first open of a file creates the feed, comment, message,
 * attachment, background-data and advertise tables, then their indexes. Opening a file with an
 * older version runs the stepwise changes in onUpgrade.
 */
package com.ixvitro.bossmailQNew.feedDatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvitro.bossmailQNew.data.GlobalData;

import org.apache.log4j.Logger;

/**
 * 朋友圈数据库帮助类（每个账号一个数据库）
 */
public class FeedDatabaseHelper extends SQLiteOpenHelper {
    private static final Logger logger = Logger.getLogger("");
    /**
     * Schema version passed to SQLiteOpenHelper; raising it sends any file opened at a lower
     * version through onUpgrade, so each raise needs a matching oldVersion step there.
     */
    public static final int DEFAULT_VERSION = 4;
    public static final String DB_NAME = "BQNew_Feed_";

    /**
     * The shared helper and the account it was opened for; both are volatile so the unlocked first
     * check in getFeedDatabaseHelper sees writes made under the lock.
     */
    private static volatile FeedDatabaseHelper fdbHelper;
    private static volatile String accountName = "";

    public static FeedDatabaseHelper getFeedDatabaseHelper() {
        Context ctx = GlobalData.appContext;
        // The current account's name wins; with no current account the last name used is kept, so
        // the open helper stays, and before any account that name is the empty string.
        String email = "";
        if (GlobalData.currentAccount != null)
            email = GlobalData.currentAccount.singleName;
        else
            email = accountName;
        if (ctx == null) {
            ctx = GlobalData.globalContext;
        }
        // Returns null when neither context is set, so callers must check the result.
        if (null == ctx)
            return null;// 空返回
        // Double-checked under the class lock: a helper for another account is closed and
        // replaced, e.g. switching to account x opens the database named BQNew_Feed_x.
        if (fdbHelper == null || !accountName.equals(email)) {
            synchronized (FeedDatabaseHelper.class) {
                if (fdbHelper == null || !email.equals(accountName)) {
                    if (fdbHelper != null) {
                        fdbHelper.close();
                    }
                    fdbHelper = new FeedDatabaseHelper(ctx, email);
                    accountName = email;
                }
            }
        }
        return fdbHelper;
    }

    public FeedDatabaseHelper(Context ctx, String accountName) {
        super(ctx, DB_NAME + accountName, null, DEFAULT_VERSION);
    }

    /**
     * 删除个人邮数据库
     *
     * @param ctx
     */
    public static void deleteAccountDb(Context ctx, String accountName) {
        // Uses the same naming scheme as the constructor, DB_NAME followed by the account name.
        ctx.deleteDatabase(DB_NAME + accountName);
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.warn("onCreate");
        // Set each time a fresh database file is created for the account.
        GlobalData.IS_FIRST_LOGIN = true;// 重装后有新消息进来，会执行到这里
        // All statements share one try, so a failure skips the remaining tables and indexes and is
        // only printed, and the open still goes on.
        try {
            db.execSQL(FeedDB.getCreateSQL());
            //评论
            db.execSQL(FeedCommentDB.getCreateSQL());
            //朋友圈通知消息
            db.execSQL(FeedMessageDB.getCreateSQL());
            //朋友圈图片附件
            db.execSQL(FeedAttachDB.getCreateSQL());
            //朋友圈数据列表
            db.execSQL(FeedBGDataDB.getCreateSQL());
            db.execSQL(FeedAdvertiseDB.getCreateSQL());

            // Indexes are created after the tables they refer to, which must already exist.
            db.execSQL("CREATE INDEX feed_index1 ON feed (feedid);");
            db.execSQL("CREATE INDEX feed_index2 ON feed (update_time);");
            db.execSQL("CREATE INDEX feed_index3 ON feed (isdown);");
            db.execSQL("CREATE INDEX feedcomment_index1 ON feedcomment (feedid);");
            db.execSQL("CREATE INDEX feedcomment_index2 ON feedcomment (commentid);");
            db.execSQL("CREATE INDEX feedcomment_index3 ON feedcomment (updatetime);");
            db.execSQL("CREATE INDEX feedmessage_index1 ON feedmessage (update_time);");
            db.execSQL("CREATE INDEX feedmessage_index2 ON feedmessage (state);");
            db.execSQL("CREATE INDEX feedattach_index1 ON feedattach (feedid);");
            db.execSQL("CREATE INDEX feedattach_index2 ON feedattach (picid);");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * 升级数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.warn("onUpgrade...");
        // Steps are cumulative and each has its own try: a file at version 1 runs all three in
        // order, one at version 2 gets the background table and the rotation column, and one at
        // version 3 only gets the rotation column.
        if (oldVersion < 2) {
            try {
                db.execSQL("delete from feedcomment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {
            try {
                db.execSQL(FeedBGDataDB.getCreateSQL());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE feedattach"
                        + " ADD COLUMN " + "rotation" + " integer"
                        + " default '0';");//增加拍照时图片旋转角度
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
