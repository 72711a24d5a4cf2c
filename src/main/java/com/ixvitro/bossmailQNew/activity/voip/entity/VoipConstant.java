/*
 * Shared VoIP constants: string keys, the fully qualified names of the call screen, the main
 * activity and their packages, an attempt limit and several time limits. Nothing here is computed
 * at run time except the timeout products, which the compiler folds.
 */
package com.ixvitro.bossmailQNew.activity.voip.entity;

public class VoipConstant {

    public static final String FREESWTICH_PORT_KEY = "freeswitch_port_key";
    public static final String FREESWITCH_IP_KEY = "freeswitch_ip_key";
    public static final String IS_FROM_USER_TO_CALL = "is_from_user_to_call";
    public static final String TO_CALL_KEY = "to_call_key";
    public static final String UPDATE_TIME_KEY = "update_time";
    public static final String CHAT_RECORD_KEY = "chat_record_key";
    public static final String CALL_TYPE_KEY = "call_type_key";
    public static final String SID_HIGHT = "sid_hight_key";
    public static final String SID_LOW = "sid_low_key";
    public static final String REV_SID_KEY = "rev_sid_key";
    /**
     * UI_CALL_PACKAGE and CALL_VOIP_PKG hold the same class name, so comparing against either one
     * matches the call screen.
     */
    public static final String UI_CALL_PACKAGE = "com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity";
    public final static String CALL_VOIP_PKG = "com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity";  //通话主界面类
    public final static String MAIN_CLASS_PKG = "com.ixvitro.bossmailQNew.activity.BossmailQActivity";  //主activity类
    public final static String MAIN_PKG = "com.ixvitro.bossmailQNew.activity";  //所有activity在本包下
    public final static String MAIN_VOIP_PKG = "com.ixvitro.bossmailQNew.activity.voip";  //所有voip类在本包下
    public static final String IN_COMING_TYPE = "in_coming_type";
    /**
     * QUIT_TIME is an int, unlike the long timeouts below, and it carries no stated unit.
     */
    public static final int QUIT_TIME = 3000;
    public static final String IS_OFFLINE_ONE_MIN = "is_offline_one_min";
    public static final String LAST_REGISTER_TIME = "last_register_time";
    public static final String OUT_CALL_TYPE = "out_call_type";
    public static final int MAX_TRYING_REGISTER = 3;
    /**
     * Each timeout is written as 1000 times a number of seconds. That gives 5000 here, 30000 for
     * the unanswered call, and 60000 for each one-minute limit.
     */
    public static final long REGISTER_TIMEOUT_TIME = 1000 * 5; //注册voip 服务超时
    public static final long TAKE_CALL_TIMEOUT_TIME = 1000 * 30;  //主叫方呼叫，被叫方在规定时间内没有接听
    public static final long CALLING_TIMEOUT_TIME = 1000 * 60; //主叫方呼叫，主叫方在规定时间长没有收到信令响应
    public static final long ON_GOING_TIMEOUT_TIME = 1000 * 60; //主叫方呼叫，被叫方已经接听，但是rtp数据包由于网络原因没有收到
}
