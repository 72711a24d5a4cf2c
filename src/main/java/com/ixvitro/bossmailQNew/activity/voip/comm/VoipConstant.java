/*
 * Shared VoIP constants: handler message codes, timeout durations, notification ids, intent or
 * bundle keys, chat text prefixes and fully qualified package and class names. Nothing here is
 * computed; the values matter only in that codes and ids must stay distinct from each other.
 */
package com.ixvitro.bossmailQNew.activity.voip.comm;

public class VoipConstant {
	/**
	 * Message codes 320 to 326; they do not overlap the timeout codes 291 to 293 below.
	 */
	public static final int ONGOING_NET_FAILED = 320;
	public static final int ONGOING_NET_SUCCESS = 321;
	public static final int ACTION_SIP_CALL_CHANGED = 322;
	public static final int ACTION_SIP_MEDIA_CHANGED = 323;
	public static final int TO_BACK = 324;
	public static final int UPDATE_VIEW = 325;
	public static final int UPDATE_HEAD_VIEW = 326;

	/**
	 * Timeout message codes, matched by name to the durations that follow.
	 */
	public static final int CALLING_TIME_OUT = 291;
	public static final int ON_GOING_TIME_OUT = 292;
	public static final int TAKE_CALL_TIME_OUT = 293;
	/**
	 * Durations paired by name with the codes above: calling and on-going 60000, take-call 30000.
	 * The register duration of 5000 has no matching code here.
	 */
	public static final long REGISTER_TIMEOUT_TIME = 5000;
	public static final long CALLING_TIMEOUT_TIME = 60000;
	public static final long ON_GOING_TIMEOUT_TIME = 60000;
	public static final long TAKE_CALL_TIMEOUT_TIME = 30000;
	/**
	 * Declared int, unlike the long durations above.
	 */
	public static final int QUIT_TIME = 3000;
	/**
	 * Two distinct notification ids, so a call-log notification and a call notification can be
	 * shown or cancelled separately.
	 */
	public static final int CALLLOG_NOTIF_ID = 1000;
	public static final int CALL_NOTIF_ID = 1001;
	public static final String REV_SID_KEY = "rev_sid_key";
	public static final String CHAT_RECORD_KEY = "chat_record_key";
	public static final String UPDATE_TIME_KEY = "update_time";
	/**
	 * Text prefixes telling an audio call message from a video call message.
	 */
	public static final String VOIP_PREFIX = "[voip]";
	public static final String VOIPVIDEO_PREFIX = "[voipvideo]";
	
	/**
	 * A sid stored as two values under separate high and low keys.
	 */
	public static final String SID_HIGHT = "sid_hight_key";
	public static final String SID_LOW = "sid_low_key";
	
	public static final String IS_VOIP_AUDIO = "is_voip_audio";
	public static final String FREESWTICH_PORT_KEY = "freeswitch_port_key";
	public static final String FREESWITCH_IP_KEY = "freeswitch_ip_key";
	public static final String TO_CALL_KEY = "to_call_key";
	public static final String OUT_CALL_TYPE = "out_call_type";
	public static final String IN_COMING_TYPE = "in_coming_type";
	public static final String CALL_TYPE_KEY = "call_type_key";
	public static final String MAIN_PKG = "com.ixvitro.bossmailQNew.activity";
	public static final String MAIN_VOIP_PKG = "com.ixvitro.bossmailQNew.activity.voip";
	/**
	 * This and CALL_VOIP_PKG hold the same class name; changing one does not change the other.
	 */
	public static final String UI_CALL_PACKAGE = "com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity";
	public static final String CALL_VOIP_PKG = "com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity";
	public static final String MAIN_CLASS_PKG = "com.ixvitro.bossmailQNew.activity.BossmailQActivity";
	public static final String IS_FROM_USER_TO_CALL = "is_from_user_to_call";

}
