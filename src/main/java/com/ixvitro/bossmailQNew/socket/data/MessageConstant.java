/*
 * Integer codes for events passed inside the client, grouped by range: 1 and 2 are general, the
 * 100s cover splash and login results, the 150s trial login, the 200s the home update view, the
 * 300s personal info and global refresh, the 360s mute changes and the 400s feedback. Every value
 * is distinct. New codes should keep it that way, since a shared value would make two events
 * impossible to tell apart for code that compares them.
 */
package com.ixvitro.bossmailQNew.socket.data;

public class MessageConstant
{
    public static final int UPDATE_CONTACT = 1;

    public static final int APP_SHOW_TOAST = 2;

    public static final int GET_SERVERINFO_FAIL = 100;

    public static final int SHOW_LOGO = 101; // 闪屏不消失，显示logo
    public static final int HIDE_LOGO = 102; // 闪屏消失，去除logo
    public static final int LOGIN_SUCCESS = 103;
    public static final int ACCOUNT_IS_LIMITED = 104; // 账号被限制
    public static final int ACCOUNT_IS_FORBITTEN = 105; // 账号被禁止
    public static final int LOGIN_FAILURE = 106; // 登陆失败
    public static final int LOGIN_SELECT_ACCOUNT = 107; // 登陆选择账号
    public static final int LOGIN_DELETE_ACCOUNT = 108; // 登陆删除账号
    public static final int ACCOUNT_PASSWORD_EMPTY = 109; // 账号或密码空值
    public static final int EXIT_TIME_OUT = 110; // 登出超时

    public static final int LOGIN_TRIAL_IS_FULL = 150;// 登陆试用的时候没有返回试用账号
    public static final int LOGIN_TRIAL_GET_ACCOUNT_OVER = 151;// 登陆试用的时候没有返回试用账号

    public static final int LOGIN_MANAGE_UPDATEVIEW_VISIBLE = 200;// 主页更新可见
    public static final int LOGIN_MANAGE_UPDATEVIEW_INVISIBLE = 201;// 主页更新不可见

    public static final int PERSON_INFO_UPDATE = 300;// 个人信息刷新

    public static final int REFRESH_ALL_SUCCESS = 305;// 全局刷新成功
    public static final int REFRESH_ALL_FAILED = 306;// 全局刷新失败

    /**
     * Mute codes come in add/lift pairs: 360/361 and 362/363 for persons, and 364/365 for groups.
     */
    public static final int PERSON_ADD_FORBID = 360;// 添加禁言
    public static final int PERSON_DEL_FORBID = 361;// 开放禁言
    public static final int PERSON_ADD_FORBID_MULI = 362;// 添加禁言
    public static final int PERSON_DEL_FORBID_MULI = 363;// 开放禁言
    public static final int GROUP_ADD_FORBID_MULI = 364;// 添加禁言
    public static final int GROUP_DEL_FORBID_MULI = 365;// 开放禁言

    public static final int FEED_BACK_SUCCESS = 401;// 意见反馈成功
    public static final int FEED_BACK_FAILURE = 402;// 意见反馈失败
}
