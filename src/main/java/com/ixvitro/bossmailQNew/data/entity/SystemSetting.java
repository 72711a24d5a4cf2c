/*
 * Keeps the app's settings in one shared object backed by the private SharedPreferences file named
 * by GlobalConstant.SP_SETTING, with two readers that open the separate SP_ACCOUNT file for saved
 * logins. loadSystemProperty fills the public fields once, from stored values or built-in
 * defaults, and also records the app version and starts the head-picture and server-setting
 * readers. Getters that need the store call setSp first, so it is loaded lazily from
 * GlobalData.globalContext. Most setters update the matching field and then write the same value
 * through a fresh editor and commit it. Many keys append the current account's singleName, so
 * GlobalData.currentAccount must be set before those calls, and each account keeps its own
 * timestamps and choices.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvitro.bossmailQNew.activity.update.UpdateManage;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ServerSetting;
import com.ixvitro.bossmailQNew.database.DomainDB;
import com.ixvitro.bossmailQNew.util.PersonHeadPicUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Fields are public and read directly by callers, so a value is only as fresh as the last
 * loadSystemProperty or setter call on this instance; values written to disk by methods that skip
 * the field, such as setLoginState, leave the fields unchanged.
 */
public class SystemSetting {
    /**
     * The single instance, created by getInstance on first use and kept for the life of the
     * process.
     */
    private static SystemSetting property;
    public int loginState = 0;
    public long updateOrganizationTime;
    public long contactMaxupdateTime;
    public long ReadStateLastUpdateTime;
    public boolean isRingRemind;
    public boolean isVibrateRemind;
    public boolean isAllowPcAndMobile;
    public boolean isAutoReceivePic;
    public boolean isAutoStart;
    public boolean isSkipLogin;
    public boolean isAcceptTempChat;
    public boolean doNotShowContent;
    public boolean isSetDoNotDisturb;
    public int doNotDisturb_startTime_hour;
    public int doNotDisturb_startTime_minute;
    public int doNotDisturb_endTime_hour;
    public int doNotDisturb_endTime_minute;
    public boolean isSynChatRecord;
    public boolean isGetHeadPic;
    public boolean isNotifyNewMsg;
    public boolean isShowLogo;
    public boolean isCallBellDefault;
    public int skinSet;
    public boolean isGestureCodeOpen = false;
    public boolean isCleanRemind;
    /**
     * Starts at 500, and on load a stored size of 0 or a missing key is turned back into 500, so
     * it never loads as 0.
     */
    public int cleanRemindSize = 500;
    public String gestureCode = "";
    public long loginTime;
    public boolean isProgramStop;
    /**
     * "0" is the same fallback getChatBgPath returns when no per-account path is stored.
     */
    public String chatBgPath = "0";
    public long maxSendSid = 0; //最大已发出的sendSid
    public long maxRecvSid = 0; //最大已同步的消息recvSid
    public long maxMessageSyncRecvSid; // 最大的服务器同步的recvSid
    public long ContactConfUpdateTime; // 通讯录配置信息最后更新时间
    public long OrganizationConfUpdateTime; // 组织通讯录配置信息最后更新时间
    /**
     * Cached copy of the last value isShowAllDept read or setShowAllDept wrote for the current
     * account.
     */
    private boolean showAllDept;

    public long groupUpdateTime;
    /**
     * Account singleName that groupUpdateTime was read for; getGroupUpdateTime reloads when it
     * differs from the current account.
     */
    private String groupUpdateTimeAccount;

    public long friendLastUpdateTime; // 好友信息时间戳

    /**
     * Skin ids stored under SP_SKIN_SET; with nothing stored, loading gives SKIN_DEFAULT.
     */
    static public final int SKIN_DEFAULT = 0;
    static public final int SKIN_GREEN = 1;
    static public final int SKIN_PINK = 2;

    /**
     * Creates the instance lazily on the first call; every caller then shares it, including its
     * cached preference handle and fields.
     */
    static public SystemSetting getInstance() {
        if (property == null)
            property = new SystemSetting();
        return property;
    }

    /**
     * Handle to the SP_SETTING preferences; it stays null until loadSystemProperty runs, and its
     * null state is what limits that load to a single run.
     */
    private SharedPreferences sp;

    /**
     * Loads every cached setting from the preferences file, but only on the first call that finds
     * sp null; later calls return at once, so values changed on disk by other code are not reread
     * into the fields. Missing keys take the defaults given inline.
     */
    public void loadSystemProperty(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);
            // With no stored value the organization update time defaults to the current clock
            // rather than 0.
            updateOrganizationTime = sp.getLong(GlobalConstant.SP_UPDATE_ORGANIZATION_TIME, System.currentTimeMillis());
            isRingRemind = sp.getBoolean(GlobalConstant.SP_IS_RING_REMIND, true);
            isVibrateRemind = sp.getBoolean(GlobalConstant.SP_IS_VIBRATE_REMIND, true);
            isAllowPcAndMobile = sp.getBoolean(GlobalConstant.SP_IS_ALLOW_PC_AND_MOBILE, true);
            isAutoReceivePic = sp.getBoolean(GlobalConstant.SP_IS_AUTO_RECEIVE_PIC, false);
            isCallBellDefault = sp.getBoolean(GlobalConstant.SP_IS_CALL_BELL_DEFAULT, true);
            isGetHeadPic = sp.getBoolean(GlobalConstant.SP_IS_GET_HEAD_PIC, false);

            isShowLogo = sp.getBoolean(GlobalConstant.SP_IS_SHOW_LOGO, false);
            skinSet = sp.getInt(GlobalConstant.SP_SKIN_SET, SKIN_DEFAULT);
            // Besides settings, the first load records the app version in GlobalData, prepares the
            // head-picture helper and lets ServerSetting read its own keys from the same
            // preferences object.
            GlobalData.ver = ZzyUtil.getVersion(context);
            try {
                PersonHeadPicUtil.init(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ServerSetting.getInstance().readServerSetting(sp);
            isGestureCodeOpen = sp.getBoolean(GlobalConstant.SP_ACCOUNT_GESTURE_CODE_STATE, false);
            isCleanRemind = sp.getBoolean(GlobalConstant.SP_ACCOUNT_CLEAN_REMIND_STATE, true);
            // Read with 0 as default so that a missing key and a stored 0 both fall into the check
            // below.
            cleanRemindSize = sp.getInt(GlobalConstant.SP_ACCOUNT_CLEAN_REMIND_SIZE, 0);
            gestureCode = sp.getString(GlobalConstant.SP_ACCOUNT_GESTURE_CODE, "");
            loginTime = sp.getLong(GlobalConstant.SP_ACCOUNT_TIME, 0);
            // For example a stored 0 becomes 500, while a stored 300 is kept as 300.
            if (cleanRemindSize == 0) {
                cleanRemindSize = 500;
            }

            isProgramStop = sp.getBoolean(GlobalConstant.SP_IS_PROGRAM_STOP, false);
            isAutoStart = sp.getBoolean(GlobalConstant.SP_IS_AUTO_START, false);
            isSkipLogin = sp.getBoolean(GlobalConstant.SP_IS_SKIP_LOGIN, false);
            isAcceptTempChat = sp.getBoolean(GlobalConstant.SP_IS_ACCEPT_TEMP_CHAT, true);
            doNotShowContent = sp.getBoolean(GlobalConstant.SP_DO_NOT_SHOW_CONTENT, false);
            isSetDoNotDisturb = sp.getBoolean(GlobalConstant.SP_IS_SET_DO_NOT_DISTURB, false);
            // When nothing is stored, do-not-disturb defaults to a start of 23:00 and an end of
            // 07:00.
            doNotDisturb_startTime_hour = sp.getInt(GlobalConstant.SP_DO_NOT_DISTURB_START_TIME_HOUR, 23);
            doNotDisturb_startTime_minute = sp.getInt(GlobalConstant.SP_DO_NOT_DISTURB_START_TIME_MINUTE, 0);
            doNotDisturb_endTime_hour = sp.getInt(GlobalConstant.SP_DO_NOT_DISTURB_END_TIME_HOUR, 7);
            doNotDisturb_endTime_minute = sp.getInt(GlobalConstant.SP_DO_NOT_DISTURB_END_TIME_MINUTE, 0);
            isSynChatRecord = sp.getBoolean(GlobalConstant.SP_IS_SYN_CHAT_RECORD, true);
        }
    }

    /**
     * Pattern shared by most setters below: update the cached field, then write the key and
     * commit, which writes to disk synchronously on the calling thread; its boolean result is
     * ignored.
     */
    public void setUpdateOrganizationTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        this.updateOrganizationTime = time;
        editor.putLong(GlobalConstant.SP_UPDATE_ORGANIZATION_TIME, time);
        editor.commit();
    }

    public void setContactMaxupdateTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        this.contactMaxupdateTime = time;
        // Key is the constant, an underscore and the account's singleName, e.g. singleName "user1"
        // gives the suffix "_user1"; the field is not per account and only mirrors the last value
        // written.
        editor.putLong(GlobalConstant.SP_CONTACT_MAX_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    /**
     * Reads straight from preferences rather than the field, returning 0 when this account has
     * never stored a time.
     */
    public long getContactMaxupdateTime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_CONTACT_MAX_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setIsRingRemind(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isRingRemind = flag;
        editor.putBoolean(GlobalConstant.SP_IS_RING_REMIND, flag);
        editor.commit();
    }

    public void setIsVibrateRemind(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isVibrateRemind = flag;
        editor.putBoolean(GlobalConstant.SP_IS_VIBRATE_REMIND, flag);
        editor.commit();
    }

    public void setIsAllowPcAndMobile(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isAllowPcAndMobile = flag;
        editor.putBoolean(GlobalConstant.SP_IS_ALLOW_PC_AND_MOBILE, flag);

        editor.commit();
    }

    public void setIsAutoReceivePic(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isAutoReceivePic = flag;
        editor.putBoolean(GlobalConstant.SP_IS_AUTO_RECEIVE_PIC, flag);
        editor.commit();
    }

    public void setIsGetHeadPic(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isGetHeadPic = flag;
        editor.putBoolean(GlobalConstant.SP_IS_GET_HEAD_PIC, flag);
        editor.commit();
    }

    /**
     * Per-account key formed by appending singleName with no underscore, unlike the "_"-joined
     * keys used elsewhere; no field caches this value.
     */
    public void setIsLoginFirst(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_LOGIN_FIRST + GlobalData.currentAccount.singleName, flag);
        editor.commit();
    }

    /**
     * Defaults to true, so an account with no stored flag counts as logging in for the first time.
     */
    public boolean getIsLoginFirst() {
        setSp();
        return sp.getBoolean(GlobalConstant.SP_IS_LOGIN_FIRST + GlobalData.currentAccount.singleName, true);
    }

    public void setLastEmailToBind(String email) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putString(GlobalConstant.SP_IS_LAST_BIND_EMAIL + GlobalData.currentAccount.singleName, email);
        editor.commit();
    }

    /**
     * Returns an empty string when no email was stored for the current account.
     */
    public String getLastEmailToBind() {
        setSp();
        return sp.getString(GlobalConstant.SP_IS_LAST_BIND_EMAIL + GlobalData.currentAccount.singleName, "");
    }

    public void setIsShowLogo(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isShowLogo = flag;
        editor.putBoolean(GlobalConstant.SP_IS_SHOW_LOGO, flag);
        editor.commit();
    }

    /**
     * The three screen size entries use literal keys not tied to any account; their getters return
     * 0 until a value has been stored.
     */
    public void setGlobalScreenHeight(int value) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt("globalscreenheight", value);
        editor.commit();
    }

    public int getGlobalScreenHeight() {
        setSp();
        return sp.getInt("globalscreenheight", 0);
    }

    public void setGlobalScreenWidth(int value) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt("globalscreenwidth", value);
        editor.commit();
    }

    public int getGlobalScreenWidth() {
        setSp();
        return sp.getInt("globalscreenwidth", 0);
    }

    public void setGlobalScreenVisiableHeight(int value) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt("globalscreenvisiableheight", value);
        editor.commit();
    }

    public int getGlobalScreenVisiableHeight() {
        setSp();
        return sp.getInt("globalscreenvisiableheight", 0);
    }

    public void setIsCallBellDefault(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.isCallBellDefault = flag;
        editor.putBoolean(GlobalConstant.SP_IS_CALL_BELL_DEFAULT, flag);
        editor.commit();
    }

    /**
     * Stores the ringtone path under the default-bell constant plus singleName, a different key
     * from the global boolean written by setIsCallBellDefault.
     */
    public void setCallBell(String path) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putString(GlobalConstant.SP_IS_CALL_BELL_DEFAULT + GlobalData.currentAccount.singleName, path);
        editor.commit();
    }

    /**
     * Returns the stored path only when it is present and the file still exists on disk; a missing
     * key or a deleted file both give null.
     */
    public String getCallBell() {
        setSp();
        String path = sp.getString(GlobalConstant.SP_IS_CALL_BELL_DEFAULT + GlobalData.currentAccount.singleName, null);
        if (path == null)
            return null;
        if (!(new File(path).exists()))
            return null;
        return path;
    }

    /**
     * Stores whatever int is passed; the value is not checked against the SKIN_ constants.
     */
    public void setSkinSet(int flag) {
        SharedPreferences.Editor editor = getSPEditor();
        this.skinSet = flag;
        editor.putInt(GlobalConstant.SP_SKIN_SET, flag);
        editor.commit();
    }

    /**
     * Key joins the prefix, singleName and deptName with no separators, e.g. prefix + "user1" +
     * "sales"; removeDomainHeadPicTime rebuilds the same shape to delete these entries.
     */
    public void setPersonHeadPicTime(long time, String deptName) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_PERSON_HEADPIC_TIME + GlobalData.currentAccount.singleName + deptName, time);
        editor.commit();
    }

    public void setPersonDeleteTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_PERSON_DELETE_TIME + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    /**
     * 设置通讯录权限时间戳
     *
     * @param time
     */
    public void setPermissionDeptsTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        // Uses the "_" separator, unlike setPersonHeadPicTime and setPersonDeleteTime, which join
        // singleName directly to the prefix.
        editor.putLong(GlobalConstant.SP_PERMISSION_DEPTS_TIME + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    /**
     * Returns 0 when no time was stored for this account and department name.
     */
    public long getPersonHeadPicTime(String deptName) {
        setSp();
        return sp.getLong(GlobalConstant.SP_PERSON_HEADPIC_TIME + GlobalData.currentAccount.singleName + deptName, 0);
    }

    public long getPersonDeleteTime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_PERSON_DELETE_TIME + GlobalData.currentAccount.singleName, 0);
    }

    /**
     * 获取通讯录权限时间戳
     *
     * @return
     */
    public long getPermissionDeptsTime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_PERMISSION_DEPTS_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    /**
     * Opens a new editor on the SP_SETTING file on each call, using GlobalData.appContext and
     * falling back to globalContext when that is null; it does not need sp to be loaded. Because
     * both name the same preferences file, a committed edit is visible through the cached sp.
     */
    public SharedPreferences.Editor getSPEditor() {
        Context context = GlobalData.appContext;
        if (null == context)
            context = GlobalData.globalContext;
        SharedPreferences.Editor editor = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE)
                .edit();
        return editor;
    }


    /**
     * Variant that uses the caller's context, for paths where the GlobalData contexts cannot be
     * relied on.
     */
    private SharedPreferences.Editor getSPEditor(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE)
                .edit();
        return editor;
    }

    /**
     * Reads the state from preferences on each call; neither this nor the setters touch the public
     * loginState field.
     */
    public int getLoginState() {
        setSp();
        return sp.getInt(GlobalConstant.SP_LOGIN_STATE, 0);
    }

    public void setContactTabState(boolean state) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_CONTACT_TAB_STATE, state);
        editor.commit();
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public boolean getContactTabState() {
        setSp();
        return sp.getBoolean(GlobalConstant.SP_CONTACT_TAB_STATE, true);
    }


    public void setTrialContactTabState(boolean state) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_TRIAL_CONTACT_TAB_STATE, state);
        editor.commit();
    }

    public boolean getTrialContactTabState() {
        setSp();
        return sp.getBoolean(GlobalConstant.SP_TRIAL_CONTACT_TAB_STATE, true);
    }

    public void setLoginState(int state) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt(GlobalConstant.SP_LOGIN_STATE, state);
        editor.commit();
    }

    /**
     * Same write as setLoginState, but through the given context instead of the global ones.
     */
    public void setLoginState1(int state, Context context) {
        SharedPreferences.Editor editor = getSPEditor(context);
        editor.putInt(GlobalConstant.SP_LOGIN_STATE, state);
        editor.commit();
    }

    /**
     * Loads the settings on demand when they are not yet loaded and a global context exists;
     * without that context sp stays null.
     */
    private void setSp() {
        if (sp == null && GlobalData.globalContext != null) {
            loadSystemProperty(GlobalData.globalContext);
        }
    }

    /**
     * Can still return null if no load has happened and GlobalData.globalContext is null.
     */
    public SharedPreferences getSp() {
        setSp();
        return sp;

    }

    /**
     * Collects saved logins from the separate SP_ACCOUNT file, checking slots 0 to 4 by index
     * suffix; the local sp here shadows the cached settings handle.
     */
    public List<Account> readAccountFromSp(Context context) {
        List<Account> list = new ArrayList<Account>();
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
        for (int i = 0; i < 5; i++) {
            String name = sp.getString(GlobalConstant.SP_ACCOUNT_NAME + i, "");
            // Slots with no stored name are skipped, so the list holds 0 to 5 accounts and each
            // keeps its slot number as index, e.g. names in slots 1 and 3 give indexes 1 and 3.
            if (name == null || name.length() <= 0) {
                continue;
            }
            Account account = new Account();
            account.singleName = name;
            account.index = i;
            // The password is stored encoded and passed through ZzyUtil.decodeFun; the login name
            // falls back to singleName, and a missing login time becomes Date(0).
            account.password = ZzyUtil.decodeFun(sp.getString(GlobalConstant.SP_ACCOUNT_PWD + i, ""));
            account.isRemPwd = sp.getBoolean(GlobalConstant.SP_ACCOUNT_REM + i, false);
            account.loginName = sp.getString(GlobalConstant.SP_ACCOUNT_LOGIN_NAME + i, account.singleName);
            account.lastLoginTime = new Date(sp.getLong(GlobalConstant.SP_ACCOUNT_TIME + i, 0));

            list.add(account);
            ZzyUtil.printMessage("read sp account:" + account);
        }
        // Ordering comes from Account's own compareTo.
        Collections.sort(list);
        return list;
    }

    //试用账户从SP中读取
    public Account readTrialAccountFromSp(Context context) {
        // Always returns a new Account, filled from the trial keys; with nothing stored its login
        // and single names are empty strings.
        Account account = new Account();
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
        String name = sp.getString(GlobalConstant.SP_ACCOUNT_TRIAL_LOGIN_NAME, "");
        account.loginName = name;
        account.singleName = name;
        account.password = ZzyUtil.decodeFun(sp.getString(GlobalConstant.SP_ACCOUNT_TRIAL_PWD, ""));

        return account;
    }

    /**
     * Queues removal of an account's head-picture timestamps for every domain in DomainDB, using
     * the key shape of setPersonHeadPicTime with each domain name trimmed. The removals go into
     * the caller's editor and are not committed here, so the caller must commit or apply it.
     */
    public void removeDomainHeadPicTime(Context context, Account account, SharedPreferences.Editor editor) {
        boolean accountIsNull = false;
        // When no account is current, the given account stands in as GlobalData.currentAccount
        // during the lookup and is reset to null afterwards, leaving the global as it was.
        if (GlobalData.currentAccount == null) {
            accountIsNull = true;
            GlobalData.currentAccount = account;
        }
        DomainDB domainDB = new DomainDB();
        List<Domain> domainList = domainDB.findAllDomain();
        // The database is closed right after the domain list is read, before the keys are removed.
        ZzyUtil.closeDatabase();
        for (int i = 0; i < domainList.size(); i++) {
            Domain domain = domainList.get(i);
            editor.remove(GlobalConstant.SP_PERSON_HEADPIC_TIME + account.singleName + domain.name.trim());//按域去掉头像时间戳
        }
        if (accountIsNull)
            GlobalData.currentAccount = null;
    }

    /*
     * gestureCode
     */
    public void saveGestureCodetoSP(Context context, String gestureCode) {
        // The cached code is updated before the write, so the field changes even if the commit
        // fails.
        this.gestureCode = gestureCode;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putString(GlobalConstant.SP_ACCOUNT_GESTURE_CODE, gestureCode);
        editor.commit();
    }

    /*
     * gestureCodeState
     */
    public void saveGestureCodeStatetoSp(Context context, boolean isGestureCodeOpen) {
        this.isGestureCodeOpen = isGestureCodeOpen;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_ACCOUNT_GESTURE_CODE_STATE, isGestureCodeOpen);
        editor.commit();
    }

    /*
     *清除gestureCode对应的SP 中的 值
     */
    public void deleteGestureCode(Context context) {
        // Clears the code and its on/off state in memory and removes both keys in one commit, so
        // the next load falls back to an empty code and a closed state.
        this.gestureCode = "";
        this.isGestureCodeOpen = false;
        SharedPreferences.Editor editor = getSPEditor();
        editor.remove(GlobalConstant.SP_ACCOUNT_GESTURE_CODE);
        editor.remove(GlobalConstant.SP_ACCOUNT_GESTURE_CODE_STATE);
        editor.commit();
    }

    /*
     * cleanRemindState
     */
    public void saveCleanRemindState(Context context, boolean isCleanRemind) {
        this.isCleanRemind = isCleanRemind;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_ACCOUNT_CLEAN_REMIND_STATE, isCleanRemind);
        editor.commit();
    }

    /*
     * cleanRemindSize
     */
    public void saveCleanRemindSize(Context context, int cleanRemindSize) {
        // The size is stored exactly as given; only loadSystemProperty maps a stored 0 back to
        // 500.
        this.cleanRemindSize = cleanRemindSize;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt(GlobalConstant.SP_ACCOUNT_CLEAN_REMIND_SIZE, cleanRemindSize);
        editor.commit();
    }

    /*
     * loginTime
     */
    public void saveLoginTime(Context context, long loginTime) {
        // Writes the unindexed SP_ACCOUNT_TIME key in the settings file, which loadSystemProperty
        // reads; readAccountFromSp reads indexed keys with that prefix from the account file
        // instead.
        this.loginTime = loginTime;
        SharedPreferences.Editor editor = getSPEditor();

        editor.putLong(GlobalConstant.SP_ACCOUNT_TIME, loginTime);
        editor.commit();
    }

    /*
    是否退出程序
     */
    public void saveIsProgramStop(Context context, boolean isProgramStop) {
        this.isProgramStop = isProgramStop;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_PROGRAM_STOP, isProgramStop);
        editor.commit();
    }

    /**
     * Serves a cached timestamp per account: when GlobalData.currentAccount changes to a different
     * singleName, the value is reread from preferences.
     */
    public long getGroupUpdateTime() {
        // A value of 0 means nothing is cached, so the stored value is read once per account and
        // then served from the field. A stored 0 is read again on every call.
        if (this.groupUpdateTime == 0
                || !TextUtils.equals(groupUpdateTimeAccount, GlobalData.currentAccount.singleName)) {
            setSp();
            this.groupUpdateTime = sp.getLong(
                    GlobalConstant.SP_GROUP_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
            this.groupUpdateTimeAccount = GlobalData.currentAccount.singleName;
            return groupUpdateTime;
        } else {
            return this.groupUpdateTime;
        }
    }

    /**
     * group_update_timestamp
     *
     * @param groupUpdateTime
     */
    public void setGroupUpdateTime(long groupUpdateTime) {
        // Updates the cache but not groupUpdateTimeAccount; if the tag belongs to another account,
        // the next get rereads and finds the value just committed.
        this.groupUpdateTime = groupUpdateTime;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_GROUP_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName,
                groupUpdateTime);
        editor.commit();
    }

    /**
     * is auto start
     *
     * @param context
     * @return
     */
    public boolean isAutoStart(Context context) {
        // Reads the flag straight from the given context's preferences, bypassing both the cached
        // field and the sp handle, so it works before loadSystemProperty has run.
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);
        return sp.getBoolean(GlobalConstant.SP_IS_AUTO_START, false);
    }

    /**
     * Static form of the same read, usable without the singleton.
     */
    public static boolean isAutoStartSet(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);
        return sp.getBoolean(GlobalConstant.SP_IS_AUTO_START, false);
    }

    public void setAutoStart(boolean isAutoStart) {
        this.isAutoStart = isAutoStart;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_AUTO_START, isAutoStart);
        editor.commit();
    }

    public void setSkipLogin(boolean isSkipLogin) {
        this.isSkipLogin = isSkipLogin;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_SKIP_LOGIN, isSkipLogin);
        editor.commit();
    }

    public void setNotifyNewMsg(boolean isNotifyNewMsg) {
        this.isNotifyNewMsg = isNotifyNewMsg;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_NOTIFY_NEWMSG, isNotifyNewMsg);
        editor.commit();
    }

    public void setIsAcceptTempChat(boolean flag) {
        this.isAcceptTempChat = flag;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_ACCEPT_TEMP_CHAT, flag);
        editor.commit();
    }

    /**
     * The flag is stored as given into doNotShowContent and its key, with no inversion.
     */
    public void setIsShowContent(boolean flag) {
        this.doNotShowContent = flag;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_DO_NOT_SHOW_CONTENT, flag);
        editor.commit();
    }

    public void setIsSetDoNotDisturb(boolean isSetDoNotDisturb) {
        this.isSetDoNotDisturb = isSetDoNotDisturb;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_SET_DO_NOT_DISTURB, isSetDoNotDisturb);
        editor.commit();
    }

    /**
     * The hour and minute parts of the do-not-disturb window are saved by four separate setters,
     * each committing on its own, so a changed window is stored in full only after every changed
     * part is written.
     */
    public void setDoNotDisturb_startTime_hour(int doNotDisturb_startTime_hour) {
        this.doNotDisturb_startTime_hour = doNotDisturb_startTime_hour;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt(GlobalConstant.SP_DO_NOT_DISTURB_START_TIME_HOUR, doNotDisturb_startTime_hour);
        editor.commit();
    }

    public void setDoNotDisturb_startTime_minute(int doNotDisturb_startTime_minute) {
        this.doNotDisturb_startTime_minute = doNotDisturb_startTime_minute;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt(GlobalConstant.SP_DO_NOT_DISTURB_START_TIME_MINUTE, doNotDisturb_startTime_minute);
        editor.commit();
    }

    public void setDoNotDisturb_endTime_hour(int doNotDisturb_endTime_hour) {
        this.doNotDisturb_endTime_hour = doNotDisturb_endTime_hour;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt(GlobalConstant.SP_DO_NOT_DISTURB_END_TIME_HOUR, doNotDisturb_endTime_hour);
        editor.commit();
    }

    public void setDoNotDisturb_endTime_minute(int doNotDisturb_endTime_minute) {
        this.doNotDisturb_endTime_minute = doNotDisturb_endTime_minute;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putInt(GlobalConstant.SP_DO_NOT_DISTURB_END_TIME_MINUTE, doNotDisturb_endTime_minute);
        editor.commit();
    }

    public void setIsSynChatRecord(boolean flag) {
        this.isSynChatRecord = flag;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_SYN_CHAT_RECORD, flag);
        editor.commit();
    }

    public void setContactConfUpdateTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        this.ContactConfUpdateTime = time;
        editor.putLong(GlobalConstant.SP_CONTACT_CONF_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    public long getContactConfUpdateTime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_CONTACT_CONF_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setOrganizationConfUpdateTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        this.OrganizationConfUpdateTime = time;
        editor.putLong(GlobalConstant.SP_ORGANIZATION_CONF_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName,
                time);
        editor.commit();
    }

    public long getOrganizationConfUpdateTime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_ORGANIZATION_CONF_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName,
                0);
    }

    public long getMaxMessageSyncRecvSid() {
        setSp();
        return sp.getLong(GlobalConstant.SP_MAX_MESSAGE_SYNC_RECV_SID + "_" + GlobalData.currentAccount.singleName, 0);
    }

    /**
     * Writes the per-account value to preferences; getMaxMessageSyncRecvSid ignores the field and
     * always reads the stored value.
     */
    public void setMaxMessageSyncRecvSid(long maxMessageSyncRecvSid) {
        SharedPreferences.Editor editor = getSPEditor();
        this.maxMessageSyncRecvSid = maxMessageSyncRecvSid;
        editor.putLong(GlobalConstant.SP_MAX_MESSAGE_SYNC_RECV_SID + "_" + GlobalData.currentAccount.singleName,
                maxMessageSyncRecvSid);
        editor.commit();
    }

    /**
     * maxSendSid and maxRecvSid live only in memory; their accessors never touch preferences, so
     * both start at 0 in each new process.
     */
    public long getMaxSendSid() {
        return maxSendSid;
    }

    public void setMaxSendSid(long maxSendSid) {
        this.maxSendSid = maxSendSid;
    }

    public long getMaxRecvSid() {
        return maxRecvSid;
    }

    public void setMaxRecvSid(long maxRecvSid) {
        this.maxRecvSid = maxRecvSid;
    }

    /**
     * Rereads the per-account flag from sp on every call, defaulting to true, and refreshes the
     * cached field; it does not call setSp, so sp must already be loaded.
     */
    public boolean isShowAllDept() {
        this.showAllDept = sp.getBoolean(GlobalConstant.SP_SHOW_ALL_DEPT + "_" + GlobalData.currentAccount.singleName,
                true);
        return showAllDept;
    }

    public void setShowAllDept(boolean showAllDept) {
        this.showAllDept = showAllDept;
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_SHOW_ALL_DEPT + "_" + GlobalData.currentAccount.singleName, showAllDept);
        editor.commit();
    }

    public long getReadStateLastUpdateTime() {
        setSp();
        return sp.getLong(
                GlobalConstant.SP_READ_STATE_LAST_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setReadStateLastUpdateTime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        this.ReadStateLastUpdateTime = time;
        editor.putLong(GlobalConstant.SP_READ_STATE_LAST_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName,
                time);
        editor.commit();
    }

    public long getFriendLastUpdateTime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_FRIEND_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setFriendLastUpdateTime(long friendLastUpdateTime) {
        SharedPreferences.Editor editor = getSPEditor();
        this.friendLastUpdateTime = friendLastUpdateTime;
        editor.putLong(GlobalConstant.SP_FRIEND_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName,
                friendLastUpdateTime);
        editor.commit();
    }

    /**
     * The four notice-related values below follow one per-account pattern: stored under the
     * constant plus "_" plus singleName, read with 0 as default and kept in no field.
     */
    public long getAfficheUpdatetime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_AFFICHE_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setAfficheUpdatetime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_AFFICHE_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    public long getAfficheReceiptUpdatetime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_AFFICHE_RECEIPT_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setAfficheReceiptUpdatetime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_AFFICHE_RECEIPT_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    public long getAfficheReadUpdatetime() {
        setSp();
        return sp.getLong(GlobalConstant.SP_AFFICHE_READ_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setAfficheReadUpdatetime(long time) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_AFFICHE_READ_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    public long getAfficheLastInMaxId() {
        setSp();
        return sp.getLong(GlobalConstant.SP_AFFICHE_LAST_IN_MAX_ID + "_" + GlobalData.currentAccount.singleName, 0);
    }

    public void setAfficheLastInMaxId(long id) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(GlobalConstant.SP_AFFICHE_LAST_IN_MAX_ID + "_" + GlobalData.currentAccount.singleName, id);
        editor.commit();
    }

    /**
     * Returns "0" for an account with no stored background, the same value the field starts with.
     */
    public String getChatBgPath() {
        setSp();
        return sp.getString(GlobalConstant.SP_CHAT_BG_PATH + "_" + GlobalData.currentAccount.singleName, "0");
    }

    /**
     * The field is updated too, but getChatBgPath never reads it.
     */
    public void setChatBgPath(String chatBgPath) {
        SharedPreferences.Editor editor = getSPEditor();
        this.chatBgPath = chatBgPath;
        editor.putString(GlobalConstant.SP_CHAT_BG_PATH + "_" + GlobalData.currentAccount.singleName, chatBgPath);
        editor.commit();
    }

    /**
     * Defaults to false when this account has no stored mode.
     */
    public boolean getLastServerMode() {
        setSp();
        return sp.getBoolean(GlobalConstant.SP_ACCOUNT_SERVER_MODE + GlobalData.currentAccount.singleName, false);
    }

    public void setServerMode(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_ACCOUNT_SERVER_MODE + GlobalData.currentAccount.singleName, flag);
        editor.commit();

    }

    public boolean isUpgrade() {
        setSp();
        return sp.getBoolean(GlobalConstant.SP_IS_UPGRADE, false);
    }

    /**
     * The flag is committed before UpdateManage is notified, so anything that reads isUpgrade
     * after the notice sees the new value.
     */
    public void setUpgrade(boolean flag) {
        SharedPreferences.Editor editor = getSPEditor();
        editor.putBoolean(GlobalConstant.SP_IS_UPGRADE, flag);
        editor.commit();
        UpdateManage.notifyUpgrade(flag);
    }

    /*
    同步相关SP数据管理，按账户区分
     */
    public void setUpdateTime(long time, String action) {
        // Generic store for sync timestamps: the key is the caller's action string, an underscore
        // and the current singleName, e.g. action "msg" and account "user1" give key "msg_user1".
        SharedPreferences.Editor editor = getSPEditor();
        editor.putLong(action + "_" + GlobalData.currentAccount.singleName, time);
        editor.commit();
    }

    /**
     * Returns 0 when the action has never been stored for the current account.
     */
    public long getUpdateTime(String action) {
        setSp();
        return sp.getLong(action + "_" + GlobalData.currentAccount.singleName, 0);
    }
}
