/*
 * Holds the program's shared constants as static fields in one class with no methods. The int
 * codes tag results and screen refresh events for login, chat, contacts, groups, feeds and
 * friends. The string keys name stored settings and extras passed between screens. The rest are
 * network command and connection-source numbers, size limits, directory names and file suffixes.
 * The int, short and long fields and the final String fields are compile-time constants, so Java
 * copies their values into each caller, and callers must be recompiled after a value changes.
 * Codes are unique only inside their own group: one number can mean different things in different
 * groups, so a receiver has to know which group a code comes from.
 */
package com.ixvitro.bossmailQNew.data;

/**
 * 全局变量类
 */
public class GlobalConstant {
    /**
     * Results of a move-contact request are 360, 361 and 362. Only 362 separates a missing item
     * from a general failure.
     */
    public static final int MOVE_CONTACT_SET_SUCCESS = 360;
    public static final int MOVE_CONTACT_SET_FAILURE = 361;
    public static final int MOVE_CONTACT_SET_NOT_EXIST = 362;

    /**
     * Key strings for screen width, height and visible height. A value saved under one of these
     * strings is only found again with the identical string, so changing a literal makes earlier
     * saved values unreachable.
     */
    public static final String SP_GLOBAL_SCREEN_WIDTH = "globalscreenwidth";
    public static final String SP_GLOBAL_SCREEN_HEIGHT = "globalscreenheight";
    public static final String SP_GLOBAL_SCREEN_VISIABLE_HEIGHT = "globalscreenvisiableheight";

    /**
     * Tags for three server queues. A tag matches only by exact, case-sensitive comparison, so
     * "AppServer" is not equal to "appserver".
     */
    public static final String QUEUETAG_APPSERVER = "AppServer";
    public static final String QUEUETAG_MSERVER = "MServer";
    public static final String QUEUETAG_QSERVER = "QServer";

    // 日志标识
    public static final String LOG_TIP_FEEDSERVER = "Feedserver";
    /**
     * These log tags differ in case from the queue tags above ("Mserver" versus "MServer"), so the
     * two sets are not interchangeable wherever strings are compared exactly.
     */
    public static final String LOG_TIP_MSERVER = "Mserver";
    public static final String LOG_TIP_QSERVER = "Qserver";
    public static final String LOG_TIP_TRIALSERVER = "Trialserver";

    /**
     * Contact-type values are long, so they compare directly with long fields. 1 and 3 are the
     * only contact types defined here.
     */
    public static final long CONTACT_ALL = 1;// 联系人类型，所有人
    public static final long CONTACT_OTHER = 3;// 联系人类型，其他

    /**
     * 10000 sits next to the other notification IDs, UPGRADE_NOTIFICATION_ID (10001) and
     * MAIL_NOTIFICATION_ID (10002). Keeping the three distinct lets each notification be addressed
     * on its own.
     */
    public static final int ONGOING_NOTIFICATION_ID = 10000;
    /**
     * SDCARD_IS_UNMOUNT has the same value as UPGRADE_NOTIFICATION_ID (10001), and SDCARD_IS_FULL
     * the same as MAIL_NOTIFICATION_ID (10002). They are told apart only by the place that reads
     * them.
     */
    public static final int SDCARD_IS_UNMOUNT = 10001;
    public static final int SDCARD_IS_FULL = 10002;

    /**
     * Department and group codes run from 1301 to 1311. 1301–1307 report the outcome of create,
     * rename and delete requests, and 1308–1311 signal member additions, removals and refreshes.
     */
    public static final int CONTACT_GROUP_CREATE_GROUP_SUCCESS = 1301;// 创建部门成功
    public static final int CONTACT_GROUP_CREATE_GROUP_FAILURE = 1302;// 创建部门失败
    public static final int CONTACT_GROUP_CREATE_NAME_EXIST = 1303;// 创建部门出错名称已存在
    public static final int CONTACT_GROUP_RENAME_SUCCESS = 1304;// 重命名分组成功
    public static final int CONTACT_GROUP_RENAME_FAILURE = 1305;// 重命名分组失败
    public static final int CONTACT_GROUP_RENAME_NOT_EXIST = 1306;// 重命名分组失败因为本地找不到
    public static final int CONTACT_GROUP_DELETE_SUCCESS = 1307;// 删除自定义分组成功

    public static final int CONTACT_GROUP_ADD_GROUP = 1308;// 添加已有用户到群组
    public static final int CONTACT_GROUP_DEL_GROUP = 1309;// 删除群组的某个成员
    public static final int CONTACT_GROUP_UPDATE_GROUP = 1310;// 界面通知群组成员头像状态等数据更新
    public static final int CONTACT_GROUP_UPDATE_GROUP_MEMBER = 1311;// 群状态刷新

    /**
     * Notice-board events use 1700–1704, a range no other constant in this class shares.
     */
    public static final int AFFICHE_NOTICE_ADD = 1700;// 公告栏新增消息
    public static final int AFFICHE_NOTICE_DEL = 1701;// 公告栏删除消息
    public static final int AFFICHE_NOTICE_RECEIPT_SUCCESS = 1702;// 公告栏回执成功

    public static final int AFFICHE_NOTICE_RECEIPT_FAILURE = 1703;// 公告栏回执失败
    public static final int AFFICHE_NOTICE_REFRESH = 1704;// 公告栏刷新

    /**
     * Do-not-disturb and temporary-chat settings give success an odd value and the matching
     * failure the next even value. For example, 1403 is start-time success and 1404 is start-time
     * failure.
     */
    public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_SUCCESS = 1401;// 设置勿扰成功
    public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_FAILURE = 1402;// 设置勿扰失败
    public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_SUCCESS = 1403;// 设置勿扰起始时间成功
    public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_STARTTIME_FAILURE = 1404;// 设置勿扰起始时间失败
    public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_SUCCESS = 1405;// 设置勿扰结束时间成功
    public static final int MESSAGE_NOTICE_DONOTDISTURB_SET_ENDTIME_FAILURE = 1406;// 设置勿扰结束时间失败
    public static final int MESSAGE_NOTICE_ACCEPTTEMPCHAT_SET_SUCCESS = 1407;// 接受临时聊天通知成功
    public static final int MESSAGE_NOTICE_ACCEPTTEMPCHAT_SET_FAILURE = 1408;// 接受临时聊天通知失败

    /**
     * Uses the same odd-success, even-failure pairing as the 14xx settings codes.
     */
    public static final int SECUREANDPRIVATE_SYNCHATRECORD_SET_SUCCESS = 1501;// 设置同步聊天记录成功
    public static final int SECUREANDPRIVATE_SYNCHATRECORD_SET_FAILURE = 1502;// 设置同步聊天记录失败

    /**
     * Chat screen events run upward from 401. The payload attached to an event depends on its
     * code, so a handler has to branch on the code before reading the data.
     */
    public static final int CHAT_ADD_MSG = 401;// 聊天界面新增一条消息

    public static final int CHAT_SHOW_OTHER_MSG = 402;// 显示正在输入等其他消息

    public static final int CHAT_CLOSE_OTHER_MSG = 403;// 关闭显示正在输入等其他消息

    public static final int CHAT_UPDATE_PROGRESS = 404;// 更新聊天界面图片进度条

    public static final int CHAT_REFRESH_ADAPTER = 405;// 刷新聊天界面适配器

    public static final int CHAT_NOTICE_CHAT = 406;// 接受定制的数据，数据类型为JSONObject

    /**
     * Send failure and send success both carry a JSONArray of SIds. Only the code tells a handler
     * which outcome the listed messages had.
     */
    public static final int CHAT_SEND_FAIL = 407;// 消息发送失败,数据类型为由消息SId组成的JSONArray

    public static final int CHAT_SEND_SUCCESS = 408;// 消息发送成功,数据类型为由消息SId组成的JSONArray

    public static final int CHAT_STOP_RECORD = 409;// 停止聊天录音

    public static final int CHAT_QUIT_BASECHAT_SUCCESS = 410;// 退出备选群聊成功

    public static final int CHAT_QUIT_BASECHAT_FAILURE = 411;// 退出备选群聊失败

    public static final int CHAT_UPDATE_FILE_VIEW = 412;// 刷新聊天界面单个文件状态视图

    public static final int CHAT_RESET_REFRESH_ADAPTER = 413;// 删除消息后刷新聊天适配器

    public static final int CHAT_LOAD_MORE_MSG = 414;// 加载更多消息

    public static final int CHAT_RESORT_ADAPTER = 415;// 重新排序适配器

    public static final int CHAT_UPDATE_POSITION_VIEW = 416;// 刷新聊天界面单个消息位置

    public static final int CHAT_CAN_NOT_SEND_MESSAGE = 420;// 无法发送消息

    public static final int CHAT_MESSAGE_CHANGGE_REFRESH = 421;// 消息滑动删除聊天内容改变，刷新所有相关界面消息

    /**
     * Image preview codes sit at 1101–1102, apart from the chat range. So although 1101 describes
     * the same progress update as CHAT_UPDATE_PROGRESS (404), a handler only sees the code of the
     * screen it serves.
     */
    public static final int IMAGE_PRE_UPDATE_PROGRESS = 1101;// 更新聊天界面图片进度条

    public static final int IMAGE_PRE_UPDATE_IMAGE = 1102;// 刷新聊天界面图片

    /**
     * Audio playback codes are 600–603. RECORD_UPDATE_FILE_VIEW matches CHAT_UPDATE_FILE_VIEW
     * (412) in meaning but has its own value.
     */
    public static final int RECORD_REFRESH_PROGRESS = 600;// 更新音频播放进度

    public static final int RECORD_REFRESH_DATA = 601;// 刷新音频播放条目数据

    public static final int RECORD_UPDATE_FILE_VIEW = 602;// 刷新聊天界面单个文件状态视图

    public static final int RECORD_REFRESH_ADAPTER = 603;// 刷新聊天播放控制适配器

    /**
     * Conversation list codes use 301–309 and 320. A handler for that screen can switch over all
     * of them without clashing with the 4xx chat codes.
     */
    public static final int CONVERSATION_NEW_MSG = 301;// 会话界面新增一条消息

    public static final int CONVERSATION_NEW_BROADCAST = 302;// 新增一条广播

    public static final int CONVERSATION_REFRESH_ADAPTER = 303;// 刷新适配器

    public static final int CONVERSATION_QUIT_BASECHAT = 305;// 退出备选群聊

    public static final int CONVERSATION_NEW_SYSCHAT = 306;// 新增一条系统消息

    public static final int CONVERATION_REFLESH_HEAD_TIP = 307;// 会话界面刷新头部tip

    public static final int CONVERATION_NET_STOP = 308;// 会话界面网络断开

    public static final int CONVERATION_NET_RESUME = 309;// 会话界面网络恢复

    public static final int CONVERSATION_NEW_CHECK_MSG = 320;// 会话界面删除备选群聊

    // 扫一扫登陆
    public static final int ZXING_LOGIN_SUCCESS = 1201;
    public static final int ZXING_LOGIN_FAILURE = 1202;
    public static final int ZXING_LOGIN_TIMEOUT = 1203;
    public static final int ZXING_LOGIN_NETUNAVAILABLE = 1204;
    public static final int ZXING_LOGIN_HAS_LOGINED = 1206;

    /**
     * Scan-login outcomes take 1201–1204 and 1206, and this countdown tick sits at 1205 between
     * them. A range check over 1201–1206 therefore also catches the countdown.
     */
    public static final int PCLOGIN_TIME_COUNT = 1205;// 扫一扫登陆倒计时

    public static final int CONVER_MESSAGE_NEW_MSG = 1601;// 新增十宗罪消息

    /**
     * Profile results give success an even value and failure the next odd one: 150/151 for the
     * signature, 152/153 for the head picture, 154/155 for the large head picture. This is the
     * reverse of the odd-success 14xx settings codes.
     */
    public static final int MY_MSG_SET_SUCCESS = 150;// 个人签名设置成功

    public static final int MY_MSG_SET_FAILURE = 151;// 个人签名设置失败

    public static final int MY_HEAD_PIC_SET_SUCCESS = 152;// 个人头像设置成功

    public static final int MY_HEAD_PIC_SET_FAILURE = 153;// 个人头像设置失败

    public static final int MY_HEAD_BIG_PIC_SET_SUCCESS = 154;// 个人大头像设置成功

    public static final int MY_HEAD_BIG_PIC_SET_FAILURE = 155;// 个人大头像设置失败

    /**
     * 350 and 351 lie just below the 360–362 move-contact codes but form their own pair.
     */
    public static final int FORBIDDEN_SET_SUCCESS = 350;// 休假设置成功

    public static final int FORBIDDEN_SET_FAILURE = 351;// 休假设置失败

    /**
     * The negative codes -1 to -4 cover network loss, timeout, bad data and
     * LOGIN_MSG_GET_SERVER_FAILURE. Being negative keeps them apart from the zero-or-positive
     * login results further down.
     */
    public static final int NET_IS_UNREACHABLE = -3;// 网络不可用

    public static final int LOGIN_TIME_OUT = -2;// 登录超时

    public static final int LOGIN_FAILURE_DATA_ERROR = -4;// 数据错误

    // QROUTE返回值
    public static final int QROUTE_ERROR_1 = 101;// QROUTE错误类型，mcode不合法

    /**
     * QROUTE results 101–105 share their values with MYDEPT_REFLESH_ADAPTER through
     * MYDEPT_REMOVE_CONTACT. A code of 101 means an invalid mcode only inside a QROUTE reply.
     */
    public static final int QROUTE_ERROR_2 = 102;// QROUTE错误类型，帐号不存在

    public static final int QROUTE_ERROR_3 = 103;// QROUTE错误类型，密码错误

    public static final int QROUTE_ERROR_4 = 104;// QROUTE错误类型，帐号不可用

    public static final int QROUTE_ORGAN_NOT_EXIST = 105;// 该部门不存在

    public static final int QROUTE_ERROR_6 = 106;// 您不是管理员

    // 登录App Server返回值
    public static final int LOGIN_SUCCESS = 1;// 登录成功！

    // APP SERVER 返回数据
    // 密码错误
    public static final int LOGIN_MSG_PASSWORD_ERROR = 0;
    // 帐号错误
    public static final int LOGIN_MSG_ACCOUNT_IS_DELETED = 2;
    // 帐号被禁用
    public static final int LOGIN_MSG_ACCOUNT_IS_FORBIDDEN = 3;
    // 时间被限制
    public static final int LOGIN_MSG_TIME_LIMITED = 6;
    // IP被限制
    public static final int LOGIN_MSG_IP_LIMITED = 7;
    // 客户端版本号太低
    public static final int LOGIN_MSG_VERSION_LOWER = 8;
    // 手机被禁用
    public static final int LOGIN_MSG_MOBILE_IS_FORBIDDEN = 9;
    // 无手机号移动信息登录权限
    public static final int LOGIN_MSG_DO_NOT_HAVE_PERMISSION = 10;
    // 暂无访问权限，请确认帐号与服务器地址是否正确
    public static final int LOGIN_MSG_LOGIN_FAILED = 12;
    // 不在服务器组织内
    public static final int LOGIN_SUCCESS_NOT_IN_ORGAN = 14;

    /**
     * App-server login results use 1 for success, 0 for a wrong password, then 2, 3, 4, 6–10, 12
     * and 14. Code 4 is declared apart from the others but belongs to the same set, so a switch
     * over login results should include it.
     */
    public static final int LOGIN_SUCCESS_FORBINN = 4;

    // 获取服务器失败
    public static final int LOGIN_MSG_GET_SERVER_FAILURE = -1;

    public static final int REFRESH_ALL = 1000;

    /**
     * Refresh-dialog codes 6–9 reuse the values of LOGIN_MSG_TIME_LIMITED, LOGIN_MSG_IP_LIMITED,
     * LOGIN_MSG_VERSION_LOWER and LOGIN_MSG_MOBILE_IS_FORBIDDEN. Only the handler receiving the
     * code can tell the two groups apart.
     */
    public static final int SHOW_REFRESH_DIALOG = 6;
    public static final int REFLESH_TIMEOUT = 7;
    public static final int REFLESH_COUNT_START = 8;
    public static final int REFLESH_COUNT_CANCEL = 9;

    // 通用
    public static final String Notifacation_Title = "BQ";
    public static final int MAIL_NOTIFICATION_ID = 10002;

    // 我的组织树
    public static final int ORGAN_REFLESH_ADAPTER = 1;
    /**
     * Organization-tree codes 1–5 have the same values as LOGIN_SUCCESS and several LOGIN_MSG
     * results, and 15 and 16 continue past LOGIN_SUCCESS_NOT_IN_ORGAN (14). The handler's context
     * decides the meaning.
     */
    public static final int ORGAN_SHOW_SEARCH_LIST = 2;
    public static final int ORGAN_STATE_CHANGE = 3;
    public static final int ORGAN_RESORT = 4;
    public static final int ORGAN_REFRESH_FAILURE = 5;
    public static final int ORGAN_ADD_CONTACT = 15;
    public static final int ORGAN_REMOVE_CONTACT = 16;

    // 备选群聊
    public static final int WORK_GROUP_REFLESH_ADAPTER = 201;
    /**
     * Work-group codes run 201–214. 201–206 are list events and 207–214 are request outcomes. The
     * rename name-exists result is 214, numbered after the delete results 212 and 213 rather than
     * beside the other rename codes.
     */
    public static final int WORK_GROUP_STATE_CHANGE = 202;
    public static final int WORK_GROUP_RESORT = 203;
    public static final int WORK_GROUP_ADD_GROUP = 204;
    public static final int WORK_GROUP_DEL_GROUP = 205;
    public static final int WORK_GROUP_UPDATE_GROUP = 206;

    public static final int WORK_GROUP_CREATE_GROUP_SUCCESS = 207;
    public static final int WORK_GROUP_CREATE_GROUP_FAILURE = 208;
    public static final int WORK_GROUP_CREATE_GROUP_NAME_EXIST = 209;
    public static final int WORK_GROUP_RENAME_GROUP_SUCCESS = 210;
    public static final int WORK_GROUP_RENAME_GROUP_FAILURE = 211;
    public static final int WORK_GROUP_RENAME_GROUP_NAME_EXIST = 214;
    public static final int WORK_GROUP_DEL_FAILURE = 212;
    public static final int WORK_GROUP_DEL_SUCCESS = 213;

    // 我的群组
    public static final int MYDEPT_REFLESH_ADAPTER = 101;
    public static final int MYDEPT_STATE_CHANGE = 102;
    public static final int MYDEPT_RESORT = 103;
    public static final int MYDEPT_ADD_CONTACT = 104;
    public static final int MYDEPT_REMOVE_CONTACT = 105;

    // 常用群组
    public static final int CUSTOM_GROUP_REFLESH_ADAPTER = 221;
    /**
     * Common-group codes 221–237 start just past the work-group range and follow a similar layout:
     * 221–226 are list events, then delete, rename and create outcomes from 230 up.
     */
    public static final int CUSTOM_GROUP_STATE_CHANGE = 222;
    public static final int CUSTOM_GROUP_RESORT = 223;
    public static final int CUSTOM_GROUP_ADD_GROUP = 224;
    public static final int CUSTOM_GROUP_DEL_GROUP = 225;
    public static final int CUSTOM_GROUP_UPDATE_GROUP = 226;

    public static final int CUSTOM_GROUP_DEL_GROUP_SUCCESS = 230;
    public static final int CUSTOM_GROUP_DEL_GROUP_FAILURE = 231;

    public static final int CUSTOM_GROUP_RENAME_GROUP_SUCCESS = 232;
    public static final int CUSTOM_GROUP_RENAME_GROUP_FAILURE = 233;

    /**
     * 234 reports a rename whose group cannot be found, kept separate from the plain failure 233.
     */
    public static final int CUSTOM_GROUP_RENAME_GROUP_NOT_EXIST = 234;

    public static final int CUSTOM_GROUP_CREATE_GROUP_SUCCESS = 235;// 创建自定义常用分组成功
    public static final int CUSTOM_GROUP_CREATE_GROUP_FAILURE = 236;// 创建自定义常用分组失败
    public static final int CUSTOM_GROUP_CREATE_GROUP_NAME_EXIST = 237;// 创建自定义常用分组失败名字已经存在了

    // 岀广播
    public static final int BROADCAST_ADD_NEW = 701;// 新增一条广播
    // 岀系统消息
    public static final int SYSCHAT_ADD_NEW = 705;// 新增一条系统消息

    // 主界面菜单
    public static final int MAIN_SHOW_READ = 802;
    public static final int MAIN_SHOW_FEED_UNREAD = 803;
    public static final int MAIN_SHOW_FEED_READ = 804;

    // 墨迹
    public static final int CREATE_NEW_FEED_ATTACH_SUCCESS = 2001;// 创建新的带附件的墨迹成功
    /**
     * Feed codes use the tens digit for the operation: 200x create feed, 201x comment, 202x
     * praise, 203x delete feed, 204x delete comment, 205x refresh and load-more, 206x persisting,
     * and 2100–2103 for the message screen. For example, 2013 is a comment on a feed that does not
     * exist.
     */
    public static final int CREATE_NEW_FEED_ATTACH_FAILURE = 2002;// 创建新的带附件墨迹失败
    public static final int CREATE_NEW_FEED_SUCCESS = 2003;// 创建新的墨迹成功
    public static final int CREATE_NEW_FEED_FAILURE = 2004;// 创建新的墨迹失败
    public static final int CREATE_NEW_FEED_WRONG_LOCATION = 2005;// 创建新的墨迹失败，非法的位置参数
    public static final int CREATE_NEW_FEED_WRONG_AUTH = 2006;// 创建新的墨迹失败，没有权限
    public static final int CREATE_NEW_FEED_SOURCE_FEED_NOT_EXIST = 2007;// 创建新的墨迹失败，在引用的墨迹不存在

    /**
     * Praise codes follow the comment layout, keyed on the last digit: 1 success, 2 failure, 3
     * feed missing, 4 no permission.
     */
    public static final int CREATE_NEW_PRAISE_SUCCESS = 2021;// 创建点赞成功
    public static final int CREATE_NEW_PRAISE_FAILURE = 2022;// 创建点赞失败
    public static final int CREATE_NEW_PRAISE_NOT_EXIST = 2023;// 创建点赞失败，墨迹不存在
    public static final int CREATE_NEW_PRAISE_WRONG_AUTH = 2024;// 创建点赞失败，没有权限

    public static final int CREATE_NEW_COMMENT_SUCCESS = 2011;// 创建评论成功
    public static final int CREATE_NEW_COMMENT_FAILURE = 2012;// 创建评论失败
    public static final int CREATE_NEW_COMMENT_NOT_EXIST = 2013;// 创建评论失败，墨迹不存在
    public static final int CREATE_NEW_COMMENT_WRONG_AUTH = 2014;// 创建评论失败，没有权限

    public static final int DEL_COMMENT_SUCCESS = 2041;// 删除评论成功
    public static final int DEL_COMMENT_FAILURE = 2042;// 删除评论失败
    public static final int DEL_COMMENT_NOT_EXIST = 2043;// 删除评论失败，墨迹不存在
    public static final int DEL_COMMENT_WRONG_AUTH = 2044;// 删除评论失败，没有权限

    /**
     * The same last-digit layout applies here: 2031 means the feed was deleted and 2034 means the
     * delete was refused for lack of permission.
     */
    public static final int DEL_FEED_SUCCESS = 2031;// 删除墨迹成功
    public static final int DEL_FEED_FAILURE = 2032;// 删除墨迹失败
    public static final int DEL_FEED_NOT_EXIST = 2033;// 删除墨迹失败，墨迹已经不存在
    public static final int DEL_FEED_WRONG_AUTH = 2034;// 删除墨迹失败，没有权限

    public static final int FEED_REFRESH_SUCCESS = 2051;// 更新墨迹List成功
    public static final int FEED_REFRESH_FAILURE = 2052;// 更新墨迹List失败

    /**
     * Load-more results start at 2056 rather than 2053 but stay inside the 205x refresh block.
     */
    public static final int FEED_LOAD_MORE_SUCCESS = 2056;// 加载更多墨迹成功
    public static final int FEED_LOAD_MORE_FAILURE = 2057;// 加载更多墨迹失败

    public static final int FEED_LIST_UPDATE_SUCCESS = 2061;// 加载墨迹持久化到本地数据库成功
    public static final int FEED_LIST_UPDATE_FAILURE = 2062;// 加载墨迹持久化到本地数据库失败

    public static final int FEED_MESSAGE_RESET_DATA = 2100;// 刷新墨迹适配器
    public static final int FEED_MESSAGE_HIDE_DEL_BTN = 2101;// 隐藏删除按钮
    public static final int FEED_MESSAGE_DELETE_SUCCESS = 2102;// 删除消息成功
    public static final int FEED_MESSAGE_DELETE_FAILURE = 2103;// 删除消息失败

    /**
     * Login state values run 0, 1, 2 for not logged in, offline and online. ACCOUNT_ONLINE further
     * down uses 0 for online, so values from the two scales cannot be compared.
     */
    public static final int LOGIN_STATE_NO = 0;// 未登陆
    public static final int LOGIN_STATE_OFFLINE = 1;// 脱网登陆
    public static final int LOGIN_STATE_ONLINE = 2;// 网络登陆

    /**
     * INTENT_ACCOUNT and SP_ACCOUNT share the literal "account" while naming different things: one
     * is an extra key, the other a settings store name.
     */
    public static final String INTENT_ACCOUNT = "account";
    public static final String INTENT_ACCOUNT_NAME = "account_name";
    public static final String INTENT_IS_NEED_CLEAR_NOTIFYCOUNT = "isNeedClearNotifyCount";
    public static final String INTENT_IS_JUMP_TO_PERSONINFO = "isJumpToPersonInfo";
    public static final String INTENT_IS_EXIT = "is_exit";

    public static final String INTENT_PERSONINFO_ACCOUNT = "personInfoAccount";

    // 网络搜索
    public static final String INTENT_SERVER_ADD = "server_add";
    public static final String INTENT_SERVER_PORT = "server_port";
    public static final String INTENT_FROM = "intent_from";// 用于判断是从备选群聊界面跳转过去的还是从地址簿跳转过去的
    public static final String INTENT_FORM_BROADCAST = "intent_from_broadcast";// 用于判断是否是从广播跳转到备选群聊，用于返回键
    public static final String INTENT_BROADCAST = "broadcast";
    public static final String INTENT_BROADCAST_ORGAN_PARENT = "init_broadcast_member";
    public static final String INTENT_HELP = "from_activity";
    public static final String INTENT_CONTACT = "INTENT_CONTACT";
    public static final String INTENT_PERSON = "INTENT_PERSON";
    public static final String INTENT_BASECHAT = "basechat";

    public static final String INTENT_SYSCHAT = "syschat";
    public static final String INTENT_BASECHAT_TYPE = "basechat_type";
    public static final String INTENT_SERVICE_LOAD_DATA = "service_load_data";

    // 添加成员
    public static final String INTENT_ADD_MEM_CHECKED_ID = "check_id";
    public static final String INTENT_ADD_MEM_CHECKED_TYPE = "check_type";
    public static final String INTENT_ADD_MEM_RETURN = "return_select_person";
    public static final String INTENT_ADD_MEM_LIMITCHECK = "limit_check_count";
    public static final String INTENT_ADD_MEM_ENABLE_PERSON_COUNT = "enable_person_count";
    public static final String INTENT_ADD_MEM_FROM_MESSAGE = "from_conver";
    public static final String INTENT_ADD_MEM_FROM_MULTI = "from_multi";

    public static final String INTENT_START_TO_MAIN = "start_goto_main";
    public static final String INTENT_START_FROM_UNBIND = "start_from_unbind";
    public static final String INTENT_RESULT_ID = "basechat_id";
    public static final String INTENT_PARTICIPATE_TYPE = "participate_type";
    public static final String INTENT_PARTICIPATE_GROUP_ID = "participate_group_id";
    public static final String INTENT_PARTICIPATE_PERSONS = "participate_psersons";
    public static final String INTENT_PARTICIPATE_TITLE = "participate_title";
    public static final String INTENT_PARTICIPATE_IS_EDIT = "participate_title_is_edit";
    public static final String INTENT_MAIL_XMID = "mail_xmid";
    public static final String INTENT_MAIL_FOLDER_NAME = "mail_folder_name";
    public static final String INTENT_MAIL_GOTO_INBOX = "mail_goto_inbox";
    /**
     * Request codes 12, 13 and 14 must stay distinct from each other so a returned result can be
     * matched to the request that started it.
     */
    public static final int INTENT_CHAT_VIEW_PIC_RESULT = 12;
    public static final int INTENT_REQUEST_CODE_MORE_OPTION = 13;// 更多聊天选项的请求码
    public static final int INTENT_CHATRECORD_VIEW_PIC_RESULT = 14;// 跳转到结果代码

    // 缓存
    public static String SP_SETTING = "setting";
    /**
     * From SP_SETTING onward the SP_ keys are static but not final. They are not compile-time
     * constants, so they cannot serve as switch case labels. Callers read the current value at run
     * time, and any assignment changes the key for every later reader.
     */
    public static String SP_ACCOUNT = "account";
    public static String SP_AUTH = "authority";

    /**
     * The trial-account keys mirror the regular login name, password and mcode keys with a trial_
     * prefix, so the two accounts are stored side by side under different entries.
     */
    public static String SP_ACCOUNT_NAME = "name";
    public static String SP_ACCOUNT_LOGIN_NAME = "loginName";
    public static String SP_ACCOUNT_TRIAL_LOGIN_NAME = "trial_loginName";
    public static String SP_ACCOUNT_PWD = "password";
    public static String SP_ACCOUNT_TRIAL_PWD = "trial_password";
    public static String SP_ACCOUNT_TRIAL_MCODE = "trial_mCode";
    public static String SP_ACCOUNT_TIME = "lastLoginTime";
    public static String SP_SERVER_ADD = "serverAddress";
    public static String SP_SERVER_PORT = "serverPort";
    public static String SP_ACCOUNT_REM = "remPwd";

    public static String SP_LOGIN_STATE = "loginState";

    public static String SP_ACCOUNT_SERVER_MODE = "serverMode";
    public static String SP_ACCOUNT_STANDARD_MODE = "standardMode";
    public static String SP_ACCOUNT_ISNOTIFY_NEW_MSG = "isNotifyNewMsg";
    public static String SP_ACCOUNT_OFFLINE_LOGIN = "offlineLogin";
    public static String SP_ACCOUNT_SAFEMODE = "saveMode";
    public static String SP_ACCOUNT_ORGAN_TAB = "organTabItem";
    public static String SP_ACCOUNT_GESTURE_CODE = "accountGestureCode";
    public static String SP_ACCOUNT_GESTURE_CODE_STATE = "accountGestureCodeState";
    public static String SP_ACCOUNT_ISSAFESHOWFULL = "issafeshowfull";
    public static String SP_ACCOUNT_CLEAN_REMIND_STATE = "accountCleanRemindState";
    public static String SP_ACCOUNT_CLEAN_REMIND_SIZE = "accountCleanRemindSize";

    // 组织通讯录配置数据更新时间
    public static String SP_ORGANIZATION_CONF_UPDATE_TIME = "organizationconfupdatetime";

    // 好友更新
    public static String SP_FRIEND_UPDATE_TIME = "friendlastupdatetime";
    public static String SP_CONTACT_MAX_UPDATE_TIME = "contactMaxupdateTime"; // 联系人的最大时间

    // 组群更新
    public static String SP_GROUP_UPDATE_TIME = "groupUpdateTime";
    // 组群更新
    public static String SP_CONTACT_CONF_UPDATE_TIME = "contactconfupdatetime";

    public static String SP_PERSON_HEADPIC_TIME = "personHeadPicTime";
    public static String SP_PERMISSION_DEPTS_TIME = "permissionDeptsTime";

    // 消息免打扰
    public static String SP_IS_NOTIFY_NEWMSG = "isNotifyNewMsg";
    /**
     * SP_IS_NOTIFY_NEWMSG holds the same string, "isNotifyNewMsg", as SP_ACCOUNT_ISNOTIFY_NEW_MSG.
     * Both names read and write one entry when used on the same store.
     */
    public static String SP_IS_AUTO_START = "isautostart";

    public static String SP_IS_AUTO_RECEIVE_PIC = "isAutoReceivePic";

    public static String SP_LAST_TIME_BROADCAST = "broadcastLastTime";
    public static String SP_LAST_TIME_SYSTEM = "systemLastTime";

    public static String SP_AFFICHE_RECEIPT_UPDATE_TIME = "affiche_receipt_updatetime";
    public static String SP_AFFICHE_READ_UPDATE_TIME = "affiche_read_updatetime";
    public static String SP_AFFICHE_UPDATE_TIME = "affiche_updatetime";
    public static String SP_AFFICHE_LAST_IN_MAX_ID = "affiche_last_in_max_id";
    public static String SP_ADVERTISE_UPDATE_TIME = "advertise_updatetime";
    public static String SP_BQTEAM_MESSAGE_UPDATE_TIME = "bqteam_message_updatetime";

    public static String SP_LAST_TIME_OA = "OAMsgLastTime";

    public static String SP_IS_LAST_BIND_EMAIL = "lastEmailToBind";

    public static String SP_IS_PROGRAM_STOP = "isProgramStop";// 程序第一次启动标志

    public static String SP_IS_LOGIN_FIRST = "isLoginFirst";
    public static String SP_IS_RING_REMIND = "isRingRemind";
    public static String SP_IS_VIBRATE_REMIND = "isVibrateRemind";

    public static String SP_FEED_SETTING = "feed_setting";

    public static String SP_CONTACT_TAB_STATE = "contactTabState";
    public static String SP_TRIAL_CONTACT_TAB_STATE = "trialcontactTabState";

    public static String SP_CHAT_BG_PATH = "chat_bg_path";
    public static String SP_IS_SYN_CHAT_RECORD = "issynchatrecord";// 是否同步聊天记录

    public static String SP_SHOW_ALL_DEPT = "showalldept"; // 是否显示所有部门的联系人或此固定权限范围的联系人

    public static String SP_VERSION = "versionNo";

    public static String SP_SKIN_SET = "skinSet"; // 皮肤选择

    public static String SP_SERVER_SELFGROUP_TIME = "serverSelfGroupTime";//从服务器更新自己所属群组更新时间

    /* 呼叫广播SP标识 */
    public static String SP_IS_SET_DO_NOT_DISTURB = "issetdonotdisturb"; /* 否接收免打扰时间内呼叫广播*/
    public static String SP_IS_SHOW_LOGO = "isShowLogo"; /*呼叫详情是否显示 免打扰 发件人手机号等logo*/
    public static String SP_IS_CALL_BELL_DEFAULT = "isCallBellDefault"; /*呼叫铃声是否默认*/
    /**
     * Do-not-disturb start and end times are split into hour and minute keys. A time of 22:30
     * would be kept as 22 under the hour key and 30 under the minute key.
     */
    public static String SP_DO_NOT_DISTURB_START_TIME_HOUR = "donotdisturbstarttimehour";
    public static String SP_DO_NOT_DISTURB_START_TIME_MINUTE = "donotdisturbstarttimeminute";
    public static String SP_DO_NOT_DISTURB_END_TIME_HOUR = "donotdisturbendtimehour";
    public static String SP_DO_NOT_DISTURB_END_TIME_MINUTE = "donotdisturbendtimeminute";

    public static String SP_IS_GET_HEAD_PIC = "isGetHeadPic";
    public static String SP_IS_REFRESH_ORG = "isRefreshOrg";
    public static String SP_IS_SKIP_LOGIN = "isskiplogin";

    public static String SP_READ_STATE_LAST_UPDATE_TIME = "readstatelastupdatetime";

    public static String SP_IS_ALLOW_PC_AND_MOBILE = "isAllowPcAndMobile";// 是否允许账号在pc端和手机端同时登陆

    public static String SP_IS_ACCEPT_TEMP_CHAT = "isaccepttempchat";// 默否不接受临时群聊

    public static String SP_UPDATE_ORGANIZATION_TIME = "updateOrganizationTime";

    /**
     * The highest send SId and the highest receive SId are kept under separate keys, so one value
     * can change without touching the other.
     */
    public static String SP_MAX_LOCAL_SEND_SID = "maxlocalsendsid";

    public static String SP_MAX_LOCAL_RECV_SID = "maxlocalrecvsid";

    public static String SP_IS_UPGRADE = "isUpgrade";

    public static String SP_LAST_TIME = "last_time";

    public static String SP_MAX_MESSAGE_SYNC_RECV_SID = "maxmessagesyncrecvsid";

    public static String SP_PERSON_DELETE_TIME = "personDeleteTime";// 人员删除授权log的最大sid

    public static String SP_DO_NOT_SHOW_CONTENT = "donotshowcontent";

    // 添加朋友
    public static final int ADD_FRIEND_SUCCESS = 250;// 添加朋友成功
    /**
     * Add-friend results run 250–257. 250 is success, and each other value gives a separate reason
     * the request did not go through, ending with 257 for a full list.
     */
    public static final int ADD_FRIEND_NEED_CHECK = 251;// 添加朋友失败，需要验证
    public static final int ADD_FRIEND_FAILURE = 252;// 添加朋友失败
    public static final int ADD_FRIEND_HAD_EXIST = 253;// 添加朋友失败，已经是朋友
    public static final int ADD_FRIEND_PERSON_NOT_EXIST = 254;// 添加朋友失败，对方不是我们的活动人员
    public static final int ADD_FRIEND_CANNOT_ADD = 255;// 添加朋友失败，对方永远不接受好友请求
    public static final int ADD_FRIEND_IS_NOT_USING = 256;// 添加朋友失败，对方不接受好友请求
    public static final int ADD_FRIEND_IS_FULL = 257;// 添加朋友列表已满，无法添加

    // 删除朋友
    public static final int DEL_FRIEND_SUCCESS = 271;// 删除朋友成功
    /**
     * Delete-friend results 271–273 sit just after the reply codes 261–269 and before
     * FIND_FRIEND_FAILURE (275).
     */
    public static final int DEL_FRIEND_NOT_FRIEND = 272;// 删除朋友失败，不是我的朋友
    public static final int DEL_FRIEND_FAILURE = 273;// 删除朋友失败

    // 回复好友
    public static final short REPLAY_FRIEND_AGREE_AND_ADD = 0;// 同意并且添加对方为好友
    /**
     * Reply choices are shorts 0–2. They are separate from the int outcome codes 261–269, which
     * report how the reply went.
     */
    public static final short REPLAY_FRIEND_AGREE = 1;// 同意对方请求
    public static final short REPLAY_FRIEND_REJECT = 2;// 拒绝对方请求

    public static final int REPLAY_FRIEND_SUCCESS = 261;// 回复好友成功
    public static final int REPLAY_FRIEND_PERSON_NOT_EXIST = 262;// 回复好友失败，对方不是我们的活动人员
    public static final int REPLAY_FRIEND_MSG_NOT_EXIST = 263;// 回复好友失败，消息不存在
    public static final int REPLAY_FRIEND_HAD_EXIST = 264;// 回复好友失败，已经是朋友
    public static final int REPLAY_FRIEND_FAILURE = 265;// 回复好友失败
    public static final int REPLAY_FRIEND_IS_NOT_USING = 266;// 回复好友失败，不接受好友请求
    /**
     * Three full-list outcomes are distinguished: 267 is the general case, 268 means the other
     * side's list is full, and 269 means one's own list is full.
     */
    public static final int REPLAY_FRIEND_IS_FULL = 267;// 回复好友失败，好友已达上限
    public static final int REPLAY_FRIEND_OTHER_IS_FULL = 268;// 回复好友失败，对方好友已达上限
    public static final int REPLAY_FRIEND_SELF_IS_FULL = 269;// 回复好友失败，自己好友已达上限

    // 查找朋友
    public static final int FIND_FRIEND_FAILURE = 275;// 查找好友失败

    // 十宗罪置顶
    public static final int PAR_REFLESH_ADAPTER = 901;
    /**
     * Pinned-item codes are 901–904. 904 narrows a delete failure to a missing permission, beside
     * the general failure 903.
     */
    public static final int PAR_DELETE_SUCCESS = 902;
    public static final int PAR_DELETE_FAILURE = 903;
    public static final int PAR_DELETE_FAILURE_NO_AUTH = 904;

    // 网络连接
    public static final short MSOURCE_TYPE_PC_UDP = 0; // 来自PC的UDP连接
    /**
     * Source type equals 2 × platform + transport, with platforms PC 0, iPhone 1, Android 2, WP 3
     * and transports UDP 0, TCP 1. So Android TCP is 2 × 2 + 1 = 5, and the lowest bit alone
     * separates TCP from UDP.
     */
    public static final short MSOURCE_TYPE_PC_TCP = 1; // 来自PC的TCP连接
    public static final short MSOURCE_TYPE_IPHONE_UDP = 2; // 来自IPHONE的UDP连接
    public static final short MSOURCE_TYPE_IPHONE_TCP = 3; // 来自IPHONE的TCP连接
    public static final short MSOURCE_TYPE_ANDROID_UDP = 4; // 来自android的UDP连接
    public static final short MSOURCE_TYPE_ANDROID_TCP = 5; // 来自android的TCP连接
    public static final short MSOURCE_TYPE_WP_UDP = 6; // 来自WP的UDP连接
    public static final short MSOURCE_TYPE_WP_TCP = 7; // 来自WP的TCP连接

    /**
     * 79 is one above CMDG_MULTI_DOMAIN_SELECT (78), the command named in its comment.
     */
    public static final int MAXCMD = 79;// CMDG_MULTI_DOMAIN_SELECT
    public static final short CMDG_LOGOUT = 5;
    public static final short CMDG_CONTACT_UPDATE = 11; // 服务器向客户端转发的更新联系人数据请求
    public static final short CMDG_CONTACT_STATE = 13; // 服务器向客户端转发的更新联系人状态请求
    public static final short CMDG_CONTACT_STATE_UPDATE = 15; // 更新联系人状态
    public static final short CMDG_CHAT_EXIT = 23; // 用户退出某一个会话
    public static final short CMDG_ISOLATIONID = 57; // 获取隔离号
    public static final short CMDG_LOGINIPSTATE = 59; // 获取账号允许登陆的IP
    public static final short CMDG_LOGINTIMELIMIT = 61; // 获取账号允许登陆的时间
    public static final short CMDG_SERVERS = 35; // 获取服务器地址和端口
    public static final short CMDG_MULTI_DOMAIN_SELECT = 78; // 多域条件查询
    public static final short CMDG_CONTACT_SELECT_MULTIPLE = 80; // 多条件查询(分组/外部机构)
    public static final short CMDG_CUSTOMGROUP_SELECT = 104; // 自定义联系人条件查询报文列表

    public static String BUNDLE_NOTIFY_NEW_MSG = "notify_new_msg";

    public static final int CLEAR_TRACE = 501;

    public static final int RING_YES = 1;
    public static final int RING_NO = 0;

    public static final String DIR_HEAD = "BossMailQ";
    public static final int OFFLINE_SEND_FILENAME_LENGTH = 1024;
    /**
     * path is DIR_HEAD with a leading slash, that is "/" + DIR_HEAD. The two literals have to
     * change together.
     */
    public static final String path = "/BossMailQ";

    public static final int VERSION = 9; // 版本号

    public static final String APK_NAME = "BossmailQ.apk";
    /**
     * Separator for joining person names: two names A and B joined with it give "A、B".
     */
    public static final String DELIMITER_PERSON_NAME = "、";

    public static final int USERNAMELENGTH = 260; /*用户名长度*/
    public static final int PASSWORDLENGTH = 36; /*密码长度*/
    public static final int CHECKSUM_LENGTH = 33; /*校验码长度*/
    public static final int MAX_DATA_LEN = 1428; /*最大数据长度*/
    /**
     * 1048576 equals 1024 × 1024.
     */
    public static final int MIN_SPACE_SIZE = 1048576; /*最小可用空间*/
    public static final int UPGRADE_NOTIFICATION_ID = 10001; /*升级通知ID*/
    public static final int MAX_ACCOUNT_COUNT = 5; /*最大账号数*/
    public static final int MAX_FRIEND_NUM = 1000; /*朋友最大数*/
    public static final int MAX_CONVERSATION_COUNT = 100; //默认最大会话界面数
    /**
     * The new-message and mail notify codes count down from 551 to 549 and do not overlap the 550x
     * or 5xx trace code 501.
     */
    public static final int NEW_MSG_NOTIFY_RING = 551;
    public static final int NEW_MSG_NOTIFY = 550;
    public static final int NEW_MAIL_NOTIFY = 549;
    public static final String VARCHAR_MAX = "{";

    //文件后缀字符串
    public static final String[] PIC_SUFFIX= {".jpg",".bmp"};
    /**
     * Each suffix array lists two lowercase extensions that include the leading dot. With a
     * case-sensitive endsWith check, "A.JPG" would not match ".jpg", and neither would a suffix
     * written without the dot.
     */
    public static final String[] AUDIO_SUFFIX={".amr",".mp3"};
    public static final String[] VIDIO_SUFFIX={".mp4",".rm"};
    public static final String[] DOC_SUFFIX = {".doc",".docx"};


    public static final String PICTURE_SAVE_DIR = "picture";

    /**
     * The placeholder names for images not yet downloaded, or that failed to load, are distinct
     * strings. Telling which placeholder stands in for an image needs an exact match.
     */
    public static final String POSITION_IMAGE_NOT_DOWNLOAD = "position_image_not_down";//定位占位图片，未下载
    public static final String FEED_SMALL_IMAGE_NOT_DOWNLOAD = "feed_small_image_not_down";//墨迹缩略占位图片，未下载
    public static final String FEED_IMAGE_PREVIEW_NOT_DOWNLOAD = "feed_image_preview_not_download";//墨迹图片预览占位图片，未下载

    public static final String FEED_IMAGE_PREVIEW_LOAD_FAILURE = "feed_image_preview_load_failure";//墨迹图片预览占位图片，加载失败

    /**
     * Each directory name is a single segment with no slash, unlike path, so it names a
     * subdirectory beneath another directory.
     */
    public static final String ACCOUNT_HEAD_DIR = "head";
    public static final String ACCOUNT_IMAGE_DIR = "image";
    public static final String ACCOUNT_VIDEO_DIR = "video";
    public static final String ACCOUNT_AUDIO_DIR = "audio";
    public static final String ACCOUNT_CUSTOM_FACE_DIR = "customEmotion";
    public static final String ACCOUNT_CHAT_BG_DIR = "chatbg";
    public static final String ACCOUNT_OTHER_DIR = "other";
    public static final String ACCOUNT_FEED_SMALL_PIC_DIR = "feedsmall";
    public static final String ACCOUNT_FEED_BIG_PIC_DIR = "feedbig";
    public static final String ACCOUNT_FEED_BG_DIR = "feedbg";
    public static final String ACCOUNT_ADVERTISEMENT = "advertise";

    /**
     * Separates a normal offline state (1) from offline caused by an abnormal end such as a crash
     * (2).
     */
    public static final int ACCOUNT_ONLINE = 0;           /*账号在线*/
    public static final int ACCOUNT_OFFLINE_NORMAL = 1;   /*账号离线，正常状态*/
    public static final int ACCOUNT_OFFLINE_ERROR = 2;    /*账号离线，是由异常（如程序蹦溃）引起*/

    /**
     * This is a string, unlike the int codes CONVERATION_NET_STOP (308) and CONVERATION_NET_RESUME
     * (309), so it is matched by string equality rather than by numeric code.
     */
    public static final String CONVERATION_NET_CHANGE = "recevier_net_change";

}
