/*
 * Manages one SQLite database per account. getDatabaseHelper hands out a shared helper for the
 * account named in GlobalData, and it closes and replaces that helper when the account changes.
 * When an account's file is first opened, the platform open helper calls onCreate to build the
 * tables, indexes and seeded basechat rows at the current version. For an older file it calls
 * onUpgrade instead, which walks the schema forward through version-gated steps that use
 * checkColumnExist and changeCallBasechatSubject. deleteAccountDb removes an account's file using
 * the same naming rule.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import org.apache.log4j.Logger;

public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * The one helper that getDatabaseHelper shares. It is volatile so the unlocked first check in
     * getDatabaseHelper sees a fully built helper published by another thread.
     */
    private static volatile DatabaseHelper dbHelper = null;

    /**
     * The account whose file dbHelper was opened for. It is compared against the wanted account to
     * decide whether to reopen, and it is reused as the wanted account when GlobalData has no
     * current account.
     */
    private static volatile String accountName = "";

    private static final Logger logger = Logger.getLogger("");

    /**账号数据库名(使用的账号为BossmailQNew_帐号)*/
    public static final String DB_NAME = "BossmailQNew_";

    /**数据库版本号*/
    public static final int DEFAULT_VERSION = 12;


    /**
     * The file name is DB_NAME followed by the account, exactly as the constructor builds it. No
     * helper has to exist for this call to work, and the shared dbHelper is left as it is.
     */
    public static void deleteAccountDb(Context context, String account){
        context.deleteDatabase(DB_NAME + account);
    }



    /**
     * Double-checked lazy singleton keyed by account name. If there is no current account,
     * singleName falls back to accountName, so the existing helper is kept rather than switched.
     * The method returns null when neither application context is set.
     */
    public static DatabaseHelper getDatabaseHelper(){
        Context context = GlobalData.appContext;
        String singleName = "";
        if(GlobalData.currentAccount != null){
            singleName = GlobalData.currentAccount.singleName;
        }else{
            singleName = accountName;
        }

        if (context == null) {
            context = GlobalData.globalContext;
        }
        if(context == null){
            return null;
        }

        // This first test runs without the lock, so the common case of the same account and an
        // existing helper costs no synchronization.
        if (dbHelper == null || !accountName.equals(singleName)){
            synchronized (DatabaseHelper.class) {
                // The test is repeated under the lock because another thread may have switched the
                // helper between the outer check and acquiring the lock. Without the repeat, two
                // threads could each build a helper for the same account.
                if (dbHelper == null || !singleName.equals(accountName)) {
                    if (dbHelper != null) {
                        // The helper for the previous account is closed before it is replaced. Any
                        // database object a caller obtained from it earlier belongs to that closed
                        // helper.
                        dbHelper.close();
                    }
                    // accountName is assigned only after the new helper is stored. A thread that
                    // passes the outer check for this account can therefore only read the new
                    // helper.
                    dbHelper = new DatabaseHelper(context, singleName);
                    accountName = singleName;
                }
            }
        }
        return dbHelper;
    }



    /**
     * Nothing is opened here. The file is opened, and onCreate or onUpgrade runs, on the first
     * call that asks this helper for a readable or writable database.
     */
    public DatabaseHelper(Context context, String account){
        super(context, DB_NAME + account, null, DEFAULT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // onCreate runs only when this account has no database file yet.
        logger.warn("onCreate");

        // This flag marks a first login for the account, because a new database file has just been
        // built.
        GlobalData.IS_FIRST_LOGIN = true;

        // Any exception is printed and not rethrown, so the open still finishes with whatever
        // statements ran before the failure.
        try {

            // Tables are created before the indexes and seed rows below, because those statements
            // refer to these tables.
            sqLiteDatabase.execSQL(BaseChatDB.getCreateSQL());
            sqLiteDatabase.execSQL(ContactInfoDB.getCreateSQL());
            sqLiteDatabase.execSQL(CustomGroupDB.getCreateSQL());
            sqLiteDatabase.execSQL(PositionInfoDB.getCreateSQL());
            sqLiteDatabase.execSQL(OAMessageDB.getCreateSQL());

            sqLiteDatabase.execSQL(DepartmentDB.getCreateSQL());
            sqLiteDatabase.execSQL(DomainGroupDB.getCreateSQL());

            sqLiteDatabase.execSQL(DomainDB.getCreateSQL());
            sqLiteDatabase.execSQL(PersonDB.getCreateSQL());
            sqLiteDatabase.execSQL(SingleChatDb.getCreateSQL());
            sqLiteDatabase.execSQL(FileTranslationDB.getCreateSQL());
            sqLiteDatabase.execSQL(BroadCastDB.getCreateSQL());
            sqLiteDatabase.execSQL(SysChatDB.getCreateSQL());

            sqLiteDatabase.execSQL(GroupDB.getCreateSQL());
            sqLiteDatabase.execSQL(GroupMemberDB.getCreateSQL());

            sqLiteDatabase.execSQL(CallRecordDB.getCreateSQL());
            sqLiteDatabase.execSQL(ContactGroupDB.getCreateSQL());
            sqLiteDatabase.execSQL(RecentSidDB.getCreateSQL());

            sqLiteDatabase.execSQL(ChatBgDB.getCreateSQL());

            sqLiteDatabase.execSQL(InformationDB.getCreateSQL());

            sqLiteDatabase.execSQL(AfficheDB.getCreateSQL());
            sqLiteDatabase.execSQL(AfficheContentDB.getCreateSQL());
            sqLiteDatabase.execSQL(AfficheAttachDB.getCreateSQL());

            sqLiteDatabase.execSQL(ReceiptRemindDB.getCreateSQL());

            sqLiteDatabase.execSQL(SinglePicMessageDB.getCreateSQL());
            sqLiteDatabase.execSQL(URLAttachDB.getCreateSQL());

            // The indexes cover the state, type and last-update-time columns of basechat, and the
            // chat-type, basechat-id and log-time columns of the chat tables.
            sqLiteDatabase.execSQL("CREATE INDEX basechat_index1 ON " + BaseChatDB.TABLE_NAME + " (" + BaseChatDB.STATE + ");");
            sqLiteDatabase.execSQL("CREATE INDEX basechat_index2 ON " + BaseChatDB.TABLE_NAME + " (" + BaseChatDB.TYPE + ");");
            sqLiteDatabase.execSQL("CREATE INDEX basechat_index3 ON " + BaseChatDB.TABLE_NAME + " (" + BaseChatDB.LAST_UPDATE_TIME + ");");

            sqLiteDatabase.execSQL("CREATE INDEX singlechat_index1 ON " + SingleChatDb.TABLE_NAME + " (" + SingleChatDb.CHAT_TYPE + ");");
            sqLiteDatabase.execSQL("CREATE INDEX singlechat_index2 ON " + SingleChatDb.TABLE_NAME + " (" + SingleChatDb.BASECHAT_ID + ");");
            sqLiteDatabase.execSQL("CREATE INDEX singlechat_index3 ON " + SingleChatDb.TABLE_NAME + " (" + SingleChatDb.LOGTIME + ");");

            sqLiteDatabase.execSQL("CREATE INDEX broadcast_index1 ON " + BroadCastDB.TABLE_NAME + " (" + BroadCastDB.BASECHATID + ");");
            sqLiteDatabase.execSQL("CREATE INDEX broadcast_index2 ON " + BroadCastDB.TABLE_NAME + " (" + BroadCastDB.LOGTIME + ");");

            sqLiteDatabase.execSQL("CREATE INDEX syschat_index1 ON " + SysChatDB.TABLE_NAME + " (" + SysChatDB.BASECHATID + ");");
            sqLiteDatabase.execSQL("CREATE INDEX syschat_index2 ON " + SysChatDB.TABLE_NAME + " (" + SysChatDB.LOGTIME + ");");

            sqLiteDatabase.execSQL("CREATE INDEX affich_index1 ON " + AfficheDB.TABLE_NAME + " (" + AfficheDB.AFFICHEID + ");");
            sqLiteDatabase.execSQL("CREATE INDEX affichcontent_index1 ON " + AfficheContentDB.TABLE_NAME + " (" + AfficheContentDB.AFFICHEID + ");");
            sqLiteDatabase.execSQL("CREATE INDEX afficheattach_index1 ON " + AfficheAttachDB.TABLE_NAME + " (" + AfficheAttachDB.AFFICHEID + ");");

            // Eight seed rows are inserted, one for each type value from 11 to 18 in the eighth
            // position. The later upgrade steps insert types 14, 15, 17 and 18 in the same row
            // shape for older files.
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',11,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',12,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',13,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',14,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',15,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',16,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',17,0,0,0,1);");
            sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',18,0,0,0,1);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Each block runs when oldVersion is below its number, so the blocks are cumulative. For
     * example, a file at version 3 runs the blocks for 4, 5, 6, 7, 8, 9, 10 and 12 in that order.
     * No block is keyed to version 3 or 11.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            logger.warn("onUpgrade...");
            if (oldVersion < 2) {
                sqLiteDatabase.execSQL("ALTER TABLE " + PersonDB.TABLE_NAME + " ADD COLUMN " + PersonDB.FRIEND_UPDATE_TIME + " long default 0;");
            }

            if (oldVersion < 4) {
                sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',14,0,0,0,1);");
                sqLiteDatabase.execSQL("ALTER TABLE " + PersonDB.TABLE_NAME + " ADD COLUMN " + PersonDB.ISFEEDFORBIDDEN + " long default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + PersonDB.TABLE_NAME + " ADD COLUMN " + PersonDB.BIND_EMAIL + " varchar default '';");
                sqLiteDatabase.execSQL("ALTER TABLE " + PersonDB.TABLE_NAME + " ADD COLUMN " + PersonDB.BIND_MOBILE + " varchar default '';");

                sqLiteDatabase.execSQL("ALTER TABLE " + PersonDB.TABLE_NAME + " ADD COLUMN " + PersonDB.ALIAS + " varchar;");
                // Existing rows get their alias copied from their account. Only rows inserted
                // after this statement would start with a null alias.
                sqLiteDatabase.execSQL("update " + PersonDB.TABLE_NAME + " set " + PersonDB.ALIAS + " = " + PersonDB.ACCOUNT);

                sqLiteDatabase.execSQL("ALTER TABLE " + DepartmentDB.TABLE_NAME + " ADD COLUMN " + DepartmentDB.IS_SAFE_DEPT + " integer default 0;");
            }

            if (oldVersion < 5) {
                sqLiteDatabase.execSQL("ALTER TABLE " + CustomGroupDB.TABLE_NAME + " ADD COLUMN " + CustomGroupDB.CHAT_ID + " integer default 0;");
            }

            if (oldVersion < 6) {
                sqLiteDatabase.execSQL(ChatBgDB.getCreateSQL());
            }

            if (oldVersion < 7) {
                //add call record unread table column
                sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',15,0,0,0,1);");
                sqLiteDatabase.execSQL("ALTER TABLE " + CallRecordDB.TABLE_NAME + " ADD COLUMN " + CallRecordDB.ISREAD + " integer default 1;");
            }

            if (oldVersion < 8) {
                //add information table column
                sqLiteDatabase.execSQL("ALTER TABLE " + InformationDB.TABLE_NAME + " ADD COLUMN " + InformationDB.CHECKID + " long default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + InformationDB.TABLE_NAME + " ADD COLUMN " + InformationDB.ISREAD + " integer default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + InformationDB.TABLE_NAME + " ADD COLUMN " + InformationDB.INFOTYPE + " integer default 0;");

                sqLiteDatabase.execSQL("ALTER TABLE " + GroupDB.TABLE_NAME + " ADD COLUMN " + GroupDB.REMARK + " varchar default '';");
                sqLiteDatabase.execSQL("ALTER TABLE " + GroupDB.TABLE_NAME + " ADD COLUMN " + GroupDB.CHECKMODE + " varchar default '';");
            }

            if (oldVersion < 9) {
                //添加定位记录表
                sqLiteDatabase.execSQL(PositionInfoDB.getCreateSQL());

                //修改通话记录多个字段值默认为0
                sqLiteDatabase.execSQL("ALTER TABLE " + CallRecordDB.TABLE_NAME + " ADD COLUMN " + CallRecordDB.SENDER + " integer default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + CallRecordDB.TABLE_NAME + " ADD COLUMN " + CallRecordDB.REV_SID + " long default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + CallRecordDB.TABLE_NAME + " ADD COLUMN " + CallRecordDB.SEND_SID + " long default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + CallRecordDB.TABLE_NAME + " ADD COLUMN " + CallRecordDB.LOGTIME + " long default 0;");
                sqLiteDatabase.execSQL("ALTER TABLE " + CallRecordDB.TABLE_NAME + " ADD COLUMN " + CallRecordDB.TYPE + " long default 0;");

                // This step backfills the call-record columns added above. It uses each
                // single-chat row with chat type 6, matching call records whose chat id equals
                // that row's id.
                Cursor cursor = sqLiteDatabase.query(SingleChatDb.TABLE_NAME, new String[]{SingleChatDb.ID, SingleChatDb.BASECHAT_ID, SingleChatDb.REV_SID, SingleChatDb.SEND_SID, SingleChatDb.LOGTIME}, SingleChatDb.CHAT_TYPE + "=?", new String[]{"" + 6}, null, null, null);
                SQLiteStatement update = sqLiteDatabase.compileStatement("UPDATE " + CallRecordDB.TABLE_NAME
                        + " SET " + CallRecordDB.SENDER + " = ?,"
                        + CallRecordDB.REV_SID + " = ?,"
                        + CallRecordDB.SEND_SID + " = ?,"
                        + CallRecordDB.LOGTIME + " = ? WHERE " + CallRecordDB.CHATID + " = ?");
                // An exception inside this loop is only printed. The remaining upgrade blocks
                // still run, and rows already updated keep their new values.
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        long baseid = cursor.getLong(1);
                        long rev_sid = cursor.getLong(2);
                        long send_sid = cursor.getLong(3);
                        long logtime = cursor.getLong(4);

                        Cursor c = null;
                        int sender = 0;
                        try {
                            // The sender is the create id of the row's basechat. If no basechat
                            // matches, the sender stays 0; if several match, the last one read
                            // wins.
                            c = sqLiteDatabase.query(BaseChatDB.TABLE_NAME, new String[]{BaseChatDB.CREATE_ID}, BaseChatDB.ID + "=?", new String[]{baseid + ""}, null, null, null);
                            while (c.moveToNext()) {
                                sender = c.getInt(0);
                            }
                        } finally {
                            if (c != null) c.close();
                        }

                        update.bindLong(1, sender);
                        update.bindLong(2, rev_sid);
                        update.bindLong(3, send_sid);
                        update.bindLong(4, logtime);
                        // Arguments are rebound on the same compiled statement for each row, so
                        // the SQL is parsed only once for the whole loop.
                        update.bindLong(5, id);
                        update.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
            }

            if (oldVersion < 10) {
                sqLiteDatabase.execSQL(OAMessageDB.getCreateSQL());
                sqLiteDatabase.execSQL(AfficheDB.getCreateSQL());
                sqLiteDatabase.execSQL(AfficheContentDB.getCreateSQL());
                sqLiteDatabase.execSQL(AfficheAttachDB.getCreateSQL());
                sqLiteDatabase.execSQL(ReceiptRemindDB.getCreateSQL());

                // These are the same index names that onCreate uses, so a file that was upgraded
                // ends up with the same indexes as a file that was newly created.
                sqLiteDatabase.execSQL("CREATE INDEX affich_index1 ON " + AfficheDB.TABLE_NAME + " (" + AfficheDB.AFFICHEID + ");");
                sqLiteDatabase.execSQL("CREATE INDEX affichcontent_index1 ON " + AfficheContentDB.TABLE_NAME + " (" + AfficheContentDB.AFFICHEID + ");");
                sqLiteDatabase.execSQL("CREATE INDEX afficheattach_index1 ON " + AfficheAttachDB.TABLE_NAME + " (" + AfficheAttachDB.AFFICHEID + ");");

                sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',17,0,0,0,1);");
                sqLiteDatabase.execSQL("insert into basechat values(null,'','',0,0,0,'',18,0,0,0,1);");

                changeCallBasechatSubject(sqLiteDatabase);
            }

            if(oldVersion < 12){

                // Only the rotation column on the file-translation table is checked. If it already
                // exists, both ALTER statements are skipped, including the one on the single-chat
                // table.
                boolean b = checkColumnExist(sqLiteDatabase, FileTranslationDB.TABLE_NAME, FileTranslationDB.ROTATION);
                if(!b) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + SingleChatDb.TABLE_NAME + " ADD COLUMN " + SingleChatDb.ATSTRING + " varchar default '';");
                    sqLiteDatabase.execSQL("ALTER TABLE " + FileTranslationDB.TABLE_NAME + " ADD COLUMN " + FileTranslationDB.ROTATION + " integer default 0;");
                }
            }
        }catch (Exception e){
            // Thrown on after logging, so the helper rolls the whole upgrade back and keeps the
            // old version; every step runs again on a later open.
            e.printStackTrace();
            logger.error("updateDatabase error...");
            logger.error(ZzyUtil.dumpThrowable(e));
            throw e;
        }
    }


    /**
     * The method reads the column names from the result metadata of a one-row query, so it also
     * works on an empty table. Any failure, such as a missing table, is printed and reported as
     * false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        boolean bexist = false;
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM " + table + " limit 1",null);
            if (cur != null && cur.getColumnIndex(column) != -1) {
                bexist = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != cur && !cur.isClosed()) {
                cur.close();
            }
        }

        return bexist;
    }

    /**
     * The method reads the state value of the newest call record, ordered by log time, and splices
     * it into the subject of the type-15 basechat. It returns early when there are no call
     * records.
     */
    private void changeCallBasechatSubject(SQLiteDatabase db){
        Cursor cursor = db.rawQuery("select * from " + CallRecordDB.TABLE_NAME + " order by " + CallRecordDB.LOGTIME + " desc", null);
        boolean b = cursor.moveToFirst();
        long id = 0;
        boolean flag = false;
        if(b){
            id = cursor.getLong(cursor.getColumnIndex(CallRecordDB.STATE));
            flag = true;
        }
        cursor.close();

        if(!flag){
            return;
        }

        String loss = "";
        cursor = db.rawQuery("select * from " + BaseChatDB.TABLE_NAME + " where " + BaseChatDB.TYPE + " = 15", null);
        // Only the first type-15 row is read. The update at the end still rewrites every type-15
        // row.
        if(cursor.moveToFirst()){
            String subject = cursor.getString(cursor.getColumnIndex(BaseChatDB.SUBJECT));
            if(subject.length() > 0){
                String[] temp = subject.split(",");
                // The subject must split into more than two comma-separated parts. The new subject
                // is the first part, then the state value, then the second part. For example, the
                // subject "a,b,c" with a state of 3 becomes "a,3,b".
                if(temp.length > 2){
                    loss = temp[0] + "," + id + "," + temp[1];
                    flag = true;
                }else{
                    flag = false;
                }
            }else{
                flag = false;
            }
        }else{
            flag = false;
        }
        cursor.close();

        if(!flag){
            return;
        }

        // The new subject is passed as a bound argument rather than spliced into the SQL text, so
        // commas or quotes inside it are stored as they are.
        db.execSQL("update " + BaseChatDB.TABLE_NAME + " set " + BaseChatDB.SUBJECT + " = ? where " + BaseChatDB.TYPE + " = 15", new Object[]{loss});
    }

}
