/*
 * Holds one login account's identity, credentials and per-account flags, and persists them to
 * SharedPreferences under keys built from either the slot index or the account name. It also
 * starts an online session. initQueueConf builds the communication config and registers the three
 * send queues "QServer", "AppServer" and "MServer". loadAccountCacheData then makes this the
 * current account, loads the module caches and attaches connect/disconnect listeners to the
 * QServer and AppServer queues by those same names. The listeners update shared GlobalData flags,
 * which drive the head-picture greying and data refresh, and they reset this account's isLogining
 * and isReceivingMsg.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.activity.affiche.AfficheSyncNotify;
import com.ixvitro.bossmailQNew.activity.update.UpdateManage;
import com.ixvitro.bossmailQNew.comm.app.AppServerCommConf;
import com.ixvitro.bossmailQNew.comm.app.FeedMessageHandler;
import com.ixvitro.bossmailQNew.comm.mserver.MServerMessageHandler;
import com.ixvitro.bossmailQNew.comm.mserver.MserverCommConf;
import com.ixvitro.bossmailQNew.comm.qserver.BQMessageHandler;
import com.ixvitro.bossmailQNew.comm.qserver.QserverCommConf;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ServerSetting;
import com.ixvitro.bossmailQNew.data.cache.AttachRecvCache;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.database.DatabaseHelper;
import com.ixvitro.bossmailQNew.feedDatabase.FeedDatabaseHelper;
import com.ixvitro.bossmailQNew.manage.DomainManager;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageCache;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageManager;
import com.ixvitro.bossmailQNew.service.AlarmReceiver;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.bossmailQNew.socket.offLineFile.OffLineFileManage;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.FileUtil;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.conf.QueueConf;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.core.SendMessageList;
import com.ixvitro.comm.thread.core.SendMessageQueueConf;
import com.ixvitro.comm.thread.listener.IQueueStateChanged;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 帐号
 *
 */
public class Account implements Comparable<Account>, Serializable {

    private static final long serialVersionUID = 7586266211332021347L;
    public int index;// 帐号在登录第2级界面的位置
    public String singleName;// 邮件地址【含域】
    public String password;
    public String loginName;// 登录名
    public boolean isRemPwd;// 是否记住密码
    public boolean isOfflineLogin = true;
    public boolean isStandardMode = true;
    public boolean isNotifyNewMsg = true;
    /**
     * Static, so this flag is shared by every Account instance rather than kept per account.
     */
    private static boolean hasLogined = false;
    /**
     * -1 means the value has not been read from preferences yet; getOrganTab loads it lazily.
     */
    private int organTab = -1;
    public Date lastLoginTime;// 服务器获取到个人信息中的最后登录时间(已经更改为自己的登录标识了)
    public boolean isPCLogined;

    public Person person;
    public long lastOffLineTime;
    public long lastServerLoginTime;
    public boolean isLogining = false;// 是否重连中
    public boolean isReceivingMsg = false;

    /**
     * 得到域名
     *
     * @return
     */
    public String getDomain() {
        return singleName.substring(singleName.indexOf("@") + 1, singleName.length());
    }

    /**
     * 得到头像
     *
     * @param context
     * @return
     */
    public Bitmap getHeadPicIv(Context context) {
        Bitmap bitmap = person.getHeadPic(context);
        // IS_ACCOUNT_ONLINE is 0 only after the QServer listener's onConnect; its onDisconnect
        // sets 1 or 2, and either value shows the picture in greyscale.
        if (GlobalData.IS_ACCOUNT_ONLINE == 0) {
            return bitmap;
        } else {
            return AndroidUtil.toGrayscale(bitmap);
        }
    }

    /**
     * 获取当前账户的文件下载保存目录名
     *
     * @return
     */
    public String getSdcardDir() {
        try {
            // Returns "" when there is no external storage or any step throws, so callers must
            // check for an empty path. Otherwise the path is <storage>/BossMailQ/<singleName>, and
            // the directory is created if it is missing.
            File file = FileUtil.getExternalStorageDirectory();
            if (file == null) {
                return "";
            }
            file = new File(file + File.separator + "BossMailQ" + File.separator + singleName);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 从配置文件读取账号设置【在登录之前进行】
     */
    public void readLoginSettingFromSp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_ACCOUNT,
                Context.MODE_PRIVATE);
        // Keys are suffixed with the account name, so each account keeps its own flags. When
        // nothing is stored, notify defaults to false even though the field starts as true.
        isStandardMode = sp.getBoolean(GlobalConstant.SP_ACCOUNT_STANDARD_MODE + singleName, true);
        isNotifyNewMsg = sp.getBoolean(GlobalConstant.SP_ACCOUNT_ISNOTIFY_NEW_MSG + singleName,
                false);
    }

    /**
     * 保存这个对象的发生过变化的数据到SharedPreferences
     *
     * @param context
     */
    public void saveAccountToSp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // These keys are suffixed with the slot index, so saving another account at the same index
        // overwrites this one. password must be non-null, and it is stored encoded by
        // ZzyUtil.encodeFun.
        editor.putString(GlobalConstant.SP_ACCOUNT_NAME + index, singleName);
        editor.putString(GlobalConstant.SP_ACCOUNT_LOGIN_NAME + index, loginName);
        editor.putString(GlobalConstant.SP_ACCOUNT_PWD + index,
                ZzyUtil.encodeFun(password.getBytes()));
        editor.putBoolean(GlobalConstant.SP_ACCOUNT_REM + index, isRemPwd);
        // A missing login time is set to now and kept on the object, so both the stored value and
        // later compareTo calls see a non-null time.
        if (lastLoginTime == null) {
            lastLoginTime = DateUtil.getNowDate();
        }
        editor.putLong(GlobalConstant.SP_ACCOUNT_TIME + index, lastLoginTime.getTime());
        // The encoded password is also stored under the bare account name. This is independent of
        // the slot, so it survives deleteAccountFromSp(context, false).
        editor.putString(singleName, ZzyUtil.encodeFun(password.getBytes()));
        editor.commit();
    }

    /**
     * 保存体验帐号至sp
     */
    public void saveTrialAccountToSp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The trial account uses fixed keys rather than index-based ones, so only one trial login
        // is kept at a time.
        editor.putString(GlobalConstant.SP_ACCOUNT_TRIAL_LOGIN_NAME, loginName);
        editor.putString(GlobalConstant.SP_ACCOUNT_TRIAL_PWD, ZzyUtil.encodeFun(password.getBytes()));
        editor.putString(singleName, ZzyUtil.encodeFun(password.getBytes()));
        editor.commit();
    }

    public String getOtherServerLoginName() {
        return ServiceMode.getInstance().getOtherServerLoginName();
    }

    /**
     * 从配置文件中删除该帐号信息(总是根据索引删除, isRemoveMobile = true时再根据帐号名删除全部相关信息)
     *
     * @param context
     * @param isRemoveMobile
     */
    public void deleteAccountFromSp(Context context, boolean isRemoveMobile) {
        SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Slot-indexed keys are always removed and committed first. The name-keyed data is removed
        // only when isRemoveMobile is true.
        editor.remove(GlobalConstant.SP_ACCOUNT_LOGIN_NAME + index);
        editor.remove(GlobalConstant.SP_ACCOUNT_NAME + index);
        editor.remove(GlobalConstant.SP_ACCOUNT_PWD + index);
        editor.remove(GlobalConstant.SP_ACCOUNT_REM + index);
        editor.remove(GlobalConstant.SP_ACCOUNT_TIME + index);
        editor.commit();
        if (isRemoveMobile) {
            // The same editor is reused after commit; the second commit at the end of this block
            // applies these name-keyed removals.
            editor.remove(singleName);
            editor.remove(GlobalConstant.SP_ACCOUNT_SAFEMODE + singleName);
            editor.remove(GlobalConstant.SP_ACCOUNT_STANDARD_MODE + singleName);
            editor.remove(GlobalConstant.SP_ACCOUNT_OFFLINE_LOGIN + singleName);
            editor.remove(GlobalConstant.SP_ACCOUNT_ISSAFESHOWFULL + singleName);
            // Uses the same "_"-joined key as getOrganTab and setOrganTab; without the "_" the
            // stored tab would not be removed.
            editor.remove(GlobalConstant.SP_ACCOUNT_ORGAN_TAB + "_" + singleName);
            editor.commit();

            // From here on, removals target the settings file. Each key must be built exactly as
            // it was written: some keys append the name directly, others put "_" in between.
            editor = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE).edit();
            // The shared editor is passed in so that the helper's removals are applied by the
            // single commit below.
            SystemSetting.getInstance().removeDomainHeadPicTime(context, this, editor);

            editor.remove(GlobalConstant.SP_PERSON_DELETE_TIME + singleName);
            editor.remove(GlobalConstant.SP_IS_LOGIN_FIRST + singleName);
            editor.remove(GlobalConstant.SP_PERMISSION_DEPTS_TIME + "_" + singleName);
            editor.remove(GlobalConstant.SP_GROUP_UPDATE_TIME + "_" + singleName);
            editor.remove(GlobalConstant.SP_ACCOUNT_SERVER_MODE + singleName);
            editor.remove(GlobalConstant.SP_CONTACT_CONF_UPDATE_TIME + "_" + singleName);
            editor.remove(GlobalConstant.SP_ACCOUNT_ORGAN_TAB + "_" + singleName);
            editor.remove(GlobalConstant.SP_ORGANIZATION_CONF_UPDATE_TIME + "_" + singleName);
            editor.remove(GlobalConstant.SP_MAX_MESSAGE_SYNC_RECV_SID + "_" + singleName);
            editor.remove(GlobalConstant.SP_READ_STATE_LAST_UPDATE_TIME + "_" + singleName);
            editor.remove(GlobalConstant.SP_FRIEND_UPDATE_TIME + "_" + singleName);
            editor.remove(GlobalConstant.SP_CHAT_BG_PATH + "_" + singleName);
            editor.remove(GlobalConstant.SP_SHOW_ALL_DEPT + "_" + singleName);
            editor.remove(GlobalConstant.SP_CONTACT_MAX_UPDATE_TIME + "_" + singleName);// 最新的常用联系人列表更新时间
            editor.remove(GlobalConstant.SP_BQTEAM_MESSAGE_UPDATE_TIME + "_" + singleName);// 团队消息同步时间
            editor.remove(GlobalConstant.SP_ADVERTISE_UPDATE_TIME + "_" + singleName);// 广告同步时间
            editor.remove(GlobalConstant.SP_AFFICHE_UPDATE_TIME + "_" + singleName);// 公告同步时间
            editor.remove(GlobalConstant.SP_AFFICHE_RECEIPT_UPDATE_TIME + "_" + singleName);// 公告回执同步时间
            editor.remove(GlobalConstant.SP_AFFICHE_READ_UPDATE_TIME + "_" + singleName);// 公告已读状态同步时间
            editor.remove(GlobalConstant.SP_AFFICHE_LAST_IN_MAX_ID + "_" + singleName);// 公告最新接收到的ID

            editor.commit();

            // 最新消息上次通知时间
            editor = context.getSharedPreferences(GlobalConstant.SP_LAST_TIME, Context.MODE_PRIVATE)
                    .edit();
            editor.remove(GlobalConstant.SP_LAST_TIME_BROADCAST + "_" + singleName);
            editor.remove(GlobalConstant.SP_LAST_TIME_SYSTEM + "_" + singleName);
            editor.remove(GlobalConstant.SP_LAST_TIME_OA + "_" + singleName);
            editor.commit();
            // OA消息
            editor = context.getSharedPreferences("oa_message", Context.MODE_PRIVATE).edit();
            editor.remove("max_rec_sid_" + singleName);
            editor.commit();
            // 动态设置
            editor = context.getSharedPreferences(GlobalConstant.SP_FEED_SETTING, Context.MODE_PRIVATE).edit();
            editor.remove("feed_message_max_update_time_" + singleName);
            editor.remove("feed_max_read_message_id_" + singleName);
            editor.remove("feed_max_update_time_" + singleName);
            editor.commit();

            // 删除自己【帐号】的全部信息
            this.deleteSelfAllTraces(context);
        }
    }

    /**
     * 删除自己【帐号】的全部信息 包含dir 和db
     */
    public void deleteSelfAllTraces(Context context) {
        // getSdcardDir creates the directory if it is absent, so it may be created just before it
        // is deleted. An empty path means no storage is available, and the directory step is
        // skipped.
        String path = getSdcardDir();
        if (path.length() > 0) {
            FileUtil.deleteDirectory(path);
        }
        // 及时聊天的DB
        DatabaseHelper.deleteAccountDb(context, singleName);
        // 工作圈的DB
        FeedDatabaseHelper.deleteAccountDb(context, singleName);
    }

    @Override
    public int compareTo(Account another) {
        // This sorts the most recent lastLoginTime first. Both accounts need a non-null
        // lastLoginTime. Equal times return 0.
        if (this.lastLoginTime.getTime() > another.lastLoginTime.getTime()) {
            return -1;// -1排序就靠前
        }
        // Reached only when this time is not later. For example, 100 versus 200 returns 1, so the
        // account with 200 sorts ahead.
        return this.lastLoginTime.getTime() == another.lastLoginTime.getTime() ? 0 : 1;
    }

    /**
     * 设置是否是标准模式
     *
     * @param isStandardMode
     */
    public void setStandardMode(boolean isStandardMode) {
        this.isStandardMode = isStandardMode;
        // Writes to the same account-name key that readLoginSettingFromSp reads, so the choice is
        // restored at the next login.
        SharedPreferences sp = GlobalData.globalContext.getSharedPreferences(
                GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(GlobalConstant.SP_ACCOUNT_STANDARD_MODE + singleName, isStandardMode);
        editor.commit();
    }

    /**
     * 设置是否显示新消息通知
     *
     * @param isNotifyNewMsg
     */
    public void setNotifyNewMsg(boolean isNotifyNewMsg) {
        this.isNotifyNewMsg = isNotifyNewMsg;
        SharedPreferences sp = GlobalData.globalContext.getSharedPreferences(
                GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(GlobalConstant.SP_ACCOUNT_ISNOTIFY_NEW_MSG + singleName, isNotifyNewMsg);
        editor.commit();
    }

    public int getOrganTab() {
        // Reads from preferences once and caches the result; 0 is used when the key is unset. A
        // negative value passed to setOrganTab makes every call read from preferences again.
        if (organTab < 0) {// 特指没设置过
            SharedPreferences sp = GlobalData.globalContext.getSharedPreferences(
                    GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
            organTab = sp.getInt(
                    GlobalConstant.SP_ACCOUNT_ORGAN_TAB + "_" + singleName, 0);
        }
        return organTab;
    }

    /**
     * @return the hasLogined
     */
    public static boolean isHasLogined() {
        return hasLogined;
    }

    /**
     * Mirrors the flag into UpdateManage so that the two never disagree.
     */
    public static void setHasLogined(boolean hasLogined) {
        Account.hasLogined = hasLogined;
        UpdateManage.setHasInMain(hasLogined);
    }

    /**
     * 获取帐号加密好的(MD5后的)密码
     *
     * @return
     */
    public String getMD5Password() {
        // Trial passwords are returned as stored; every other account sends the MD5 digest of the
        // stored password.
        if (GlobalData.isFreeTrialAccount) {// 体验帐号是未加密的密码，其它帐号都是加密过的MD5密码
            return password;
        } else {
            return MD5.md5(password);
        }
    }

    /**
     * 公共底层初始化
     */
    public void initQueueConf() {
        // 底层通信框架的项目配置类
        QueueConf qConf = new QueueConf.Builder()
                .setServer(ServerSetting.getInstance().getServerAdd(loginName),
                        ServerSetting.getInstance().getServerPort(loginName)).setmSourceType((short) 4)
                .setmSystemType((short) 0).setVersion((short) 18)
                .multiOnline(SystemSetting.getInstance().isAllowPcAndMobile)
                .freeTrialAccount(false).build();
        // The manager is configured before any queue is created. The queue names below must match
        // the lookups in loadAccountCacheData.
        BQQueueManager.getInstance().init(qConf);

        // 创建一个发消息队列
        QserverCommConf qserverCommConf = new QserverCommConf(this, qConf);
        // 创建approle发消息队列
        SendMessageQueueConf qserverSmQueueConf = new SendMessageQueueConf(loginName, password,
                0, "QServer", qserverCommConf);// roleName尽量少用中文
        // 创建原qserver发消息队列
        SendMessageList smList = BQQueueManager.getInstance()
                .createInstance(qserverSmQueueConf);
        // 设置消息处理的handler，用于处理通信框架不处理的消息包
        BQMessageHandler myMsgHandler = new BQMessageHandler();
        smList.setMessageHandler(myMsgHandler);
        // 设置每次登录都要等待初始化完成
        if (SystemSetting.getInstance().getLoginState() != 0) {
            // 内存已初始化完成，只是网络重连，不需要等待服务器登录成功
            smList.setSessionId(1L);// 让其通过
        }

        // 触屏APPserver登录
        AppServerCommConf appServerCommConf = new AppServerCommConf();
        // Queue ids 0, 1 and 2 paired with distinct names; each queue gets its own handler for
        // packets the framework leaves unprocessed.
        SendMessageQueueConf appSmQueueConf = new SendMessageQueueConf(loginName, password,
                1, "AppServer", appServerCommConf);
        SendMessageList appSmList = BQQueueManager.getInstance()
                .createInstance(appSmQueueConf);
        // 设置消息处理的handler，用于处理通信框架不处理的消息包
        FeedMessageHandler feedMsgHandler = new FeedMessageHandler();
        appSmList.setMessageHandler(feedMsgHandler);

        // mserver登录
        MserverCommConf mserverCommConf = new MserverCommConf();
        SendMessageQueueConf mserverSmQueueConf = new SendMessageQueueConf(loginName, password,
                2, "MServer", mserverCommConf);
        SendMessageList smListMServer = BQQueueManager.getInstance()
                .createInstance(mserverSmQueueConf);
        MServerMessageHandler mserverMsgHandler = new MServerMessageHandler();
        smListMServer.setMessageHandler(mserverMsgHandler);
    }

    /**
     * 根据密码初始化个人相关信息数据
     *
     * @param isLoginFirst
     */
    public void loadAccountCacheData(boolean isLoginFirst) {
        // Must come first, because EmptyPerson below is built from GlobalData.currentAccount, and
        // other caches may read it while loading.
        GlobalData.currentAccount = this;
        // 读取账号设置
        this.readLoginSettingFromSp(GlobalData.globalContext);
        // 自己初始为空信息
        person = new EmptyPerson(GlobalData.currentAccount);
        // 初始化所有模块的数据
        DomainGroupCache.initData();
        DepartmentCache.initData();
        CustomGroupCache.getInstance().loadData();
        // 初始化群组 包括 群组 自定义群组 临时讨论组
        GroupCache.getInstance().loadData();
        BaseChatCache.initData();
        ContactGroupCache.getInstance().loadData();
        // Only the first login sets state 1, which lets later initQueueConf calls skip waiting for
        // login.
        if (isLoginFirst) {// 第一次登录正常，之后需要变更
            SystemSetting.getInstance().setLoginState(1);
        }
        // qserver 连接变换事件
        BQQueueManager.getInstance()
                .getSendMessageList("QServer")
                .addQueueStateChanged(new QserverConnectStateChangedListener());
        // appserver 连接变换事件
        BQQueueManager.getInstance()
                .getSendMessageList("AppServer")
                .addQueueStateChanged(new AppserverConnectStateChangedListener());
        // 重置“是否已经接受过同步消息”的状态
        MessageSyncManager.hasReceived = false;
    }

    /**
     * A non-static inner class, so its callbacks change the fields of the Account that registered
     * it.
     */
    private class QserverConnectStateChangedListener implements IQueueStateChanged {

        @Override
        public void onDisconnect(int state, int why) {
            //刷新掉登录按钮
            if (state != 0) {
                GlobalData.IS_ACCOUNT_ONLINE = 2;// 变灰
            } else {// 异地登录
                GlobalData.IS_ACCOUNT_ONLINE = 1;// 变灰
            }
            // 清除附件队列
            AttachRecvCache.getInstance().clearAttachs();
            // 掉线关闭附件接收线程
            try {
                AttachRecvManage.getAttachInstance().shutDown();
                OffLineFileManage.getOffLineFileManageInstance().shutDown();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isLogining = false;
            // The end-of-receive notice is sent only if a receive was in progress, so a repeated
            // disconnect does not send it twice.
            if (isReceivingMsg) {
                isReceivingMsg = false;
                MessageSyncManager.notifyEndRecvMsg(false);
            }
            // 停止闹钟
            AlarmReceiver.stopAlarm(GlobalData.globalContext);
        }

        @Override
        public void onConnect() {
            GlobalData.IS_ACCOUNT_ONLINE = 0;// 在线状态
            // 开始刷新数据
            try {
                // Set before anything else; the AppServer listener checks it to skip its
                // announcement request while contacts are being refreshed.
                GlobalData.IS_FRESH_DATA = true;
                CrashApplication.sendShowMessage(8, 0);
                PersonCache.notifyStartRefresh();
                // 获取域的时间
                new DomainManager().sendRequest();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Outside the try, so the cache goes online and the reconnect alarm starts even if the
            // domain request fails.
            PersonCache.online();
            // 启动闹钟 自动重连
            AlarmReceiver.sendAlarm(GlobalData.globalContext);
        }
    }

    private class AppserverConnectStateChangedListener implements IQueueStateChanged {

        @Override
        public void onDisconnect(int state, int why) {
            // Clears the flag and notifies the UI only when an announcement sync was running, so
            // the screen does not wait forever after a drop.
            if (GlobalData.IS_FRESH_AFFICHE_DATA) {// 告诉界面已断开
                GlobalData.IS_FRESH_AFFICHE_DATA = false;
                AfficheSyncNotify.getInstance().notifyAfficheSyncOver();
            }
        }

        @Override
        public void onConnect() {
            // 加载工作圈的人员的一些数据
            FeedSetting.getInstance().loadData();
            // 加载工作圈的消息缓存
            FeedMessageCache.getInstance().loadData();
            // 动态的好友，设置同步
            FeedHandlerManager feedManager = new FeedHandlerManager();
            FeedMessageManager mManager = new FeedMessageManager();
            // 公告的请求同步
            AfficheHandlerManager afficheManager = new AfficheHandlerManager();
            try {
                // One try covers all three sends, so an exception in an earlier send skips the
                // later ones.
                feedManager.sendFeedSyncList();// 动态列表
                mManager.sendMyFeedSyncList();// 我的消息列表
                // 如果不是刷新联系人，发送“更新消息同步状态【公告】”
                if (!GlobalData.IS_FRESH_DATA) {
                    GlobalData.IS_FRESH_AFFICHE_DATA = true;
                    afficheManager.sendAfficheSelectRequest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 重发上一次未发送成功的评论
            FeedCache.getInstance().sendAllFailComment();
            // 未设置成功的背景
            FeedCache.getInstance().sendFailFeedBgSet();
        }

    }

    /**
     * 设置单独容器首次显示的tab
     *
     * @param organTab
     */
    public void setOrganTab(int organTab) {
        // Updates the cache and the preference together, so getOrganTab then returns this value
        // without reading preferences.
        this.organTab = organTab;
        SharedPreferences sp = GlobalData.globalContext.getSharedPreferences(
                GlobalConstant.SP_ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(
                GlobalConstant.SP_ACCOUNT_ORGAN_TAB + "_" + singleName,
                organTab);
        editor.commit();
    }

    @Override
    public String toString() {
        // password is left out of the text.
        return "Account [index=" + index + ", singleName=" + singleName + ", loginName=" + loginName + ", isRemPwd="
                + isRemPwd + ", isOfflineLogin=" + isOfflineLogin + ", isStandardMode=" + isStandardMode
                + ", lastLoginTime=" + lastLoginTime + ", isPCLogined=" + isPCLogined
                + ", isNotifyNewMsg=" + isNotifyNewMsg + ", organTab=" + organTab + ", person=" + person
                + ", lastOffLineTime=" + lastOffLineTime + ", isLogining=" + isLogining + ", isReceivingMsg=" + isReceivingMsg + "]";
    }

}
