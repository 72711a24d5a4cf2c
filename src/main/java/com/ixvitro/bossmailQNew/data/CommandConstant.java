/*
 * Holds the numeric command codes as short constants grouped by feature, plus CMDS_SET, a set of
 * codes filled once in the static block from those constants. Codes are plain shorts with no type
 * of their own, so any constant can be compared directly with a raw value. Many features pair a
 * CMDG code with a CMDS code one higher, such as 192 and 193 for deleting a friend, but the
 * pattern is not followed everywhere. Several different names share one numeric value, so a switch
 * or set lookup on the raw number cannot tell those names apart.
 */
package com.ixvitro.bossmailQNew.data;

import java.util.HashSet;
import java.util.Set;

/**
 * 服务器的指令常量定义类
 * 
 */
public class CommandConstant {

	/** 认识人 */
	public static final short CMDG_ADD_FRIEND = 188;
	
	/** 删除认识人 */
	public static final short CMDG_DELETE_FRIEND = 192;
	/**
	 * CMDS_DELETE_FRIEND is the CMDG value plus one. The add-friend notify pairs follow the same
	 * step, 198 to 199 and 200 to 201, while CMDS_ADD_FRIEND (189) is declared further down beside
	 * its reply pair.
	 */
	public static final short CMDS_DELETE_FRIEND = 193;
	public static final short CMDG_ADD_FRIEND_NOTIFY = 198;
	public static final short CMDS_ADD_FRIEND_NOTIFY = 199;
	public static final short CMDG_ADD_FRIEND_REPLY_NOTIFY = 200;
	public static final short CMDS_ADD_FRIEND_REPLY_NOTIFY = 201;
	/** 加临时人 */
	public static final short CMDG_ADD_TEMP_FRIEND = 194;
	public static final short CMDS_ADD_TEMP_FRIEND = 195;
	/** 删除临时人 */
	public static final short CMDG_DELETE_TEMP_FRIEND = 196;
	public static final short CMDS_DELETE_TEMP_FRIEND = 197;
	/** 认识人分组 */
	public static final short CMDG_GROUPING_CREATE = 178;
	public static final short CMDS_GROUPING_CREATE = 179;
	public static final short CMDG_GROUPING_UPDATE = 180;
	public static final short CMDS_GROUPING_UPDATE= 181;
	public static final short CMDG_GROUPING_DELETE = 182;
	public static final short CMDS_GROUPING_DELETE = 183;
	/**
	 * Grouping select (176/177) is numbered below create (178), so the grouping codes fill 176 to
	 * 183 in pairs even though they are not declared in numeric order.
	 */
	public static final short CMDG_GROUPING_SELECT = 176;
	public static final short CMDS_GROUPING_SELECT = 177;
	/** 查询认识人 */
	public static final short CMDG_FRIEND_SELECT = 186;
	public static final short CMDS_FRIEND_SELECT = 187;
	/** 加认识人 */
	public static final short CMDS_ADD_FRIEND = 189;
	/** 认识人应答 */
	public static final short CMDG_ADD_FRIEND_REPLY = 190;
	public static final short CMDS_ADD_FRIEND_REPLY = 191;
	/** 搜索服务器 */
	public static final short CMDG_TRIVAL_SERVER = (short) 262;
	/** 搜索用户 */
	public static final short CMDG_TRIVAL_USER = (short) 264;
	/** 私聊 */
	public static final short CMDG_PRIV_SELECT = (short) 266;
	public static final short CMDS_PRIV_SELECT = (short) 267;
	/** 回执提醒 */
	public static final short CMDS_AFFICHE_RECEIPT_REMIND = (short) 269;
	/** 离线文件被接收,回执提醒 */
	public static final short CMDG_OFFLINEFILE_RECVED_REMIND = (short) 270;
	/**
	 * 发送离线文件
	 */
	public static final short CMDG_FILE_SENDOFFLINE = 41;

	/**
	 * 43 is two above CMDG_FILE_SENDOFFLINE (41), with 42 unassigned; the PC and Android variants
	 * below use 224 and 225 instead.
	 */
	public static final short CMDG_FILE_SENDOFFLINE_GROUP = 43;
	/** 发送离线文件 PC terminal */
	public static final short CMDG_FILE_SENDOFFLINE_PC = (short) 224;
	/** 发送离线文件 Android terminal */
	public static final short CMDG_FILE_SENDOFFLINE_ANDROID = (short) 225;
	/** 设置动态背景 */
	public static final short CMDG_SET_DONGTAI_BACKGROUND = 227;
	public static final short CMDS_SET_DONGTAI_BACKGROUND = 228;
	/** 获取动态背景 */
	public static final short CMDG_GET_DONGTAI_BACKGROUND = 229;
	public static final short CMDS_GET_DONGTAI_BACKGROUND = 230;
	/** 小组查询 */
	public static final short CMDG_GROUP_QUERY = 231;
	public static final short CMDS_GROUP_QUERY = 232;
	/** 加入小组请求 */
	public static final short CMDG_GROUP_JOIN_REQUEST = 233;
	public static final short CMDS_GROUP_JOIN_REQUEST = 234;
	/** 加入小组应答 */
	public static final short CMDG_GROUP_JOIN_REPLY = 235;
	public static final short CMDS_GROUP_JOIN_REPLY = 236;
	/** 小组上线 */
	public static final short CMDS_GROUP_ADD_MEMBER_REQUEST = (short) 237;
	public static final short CMDG_GROUP_JOIN_REQUEST_NOTIFY = 238;
	public static final short CMDG_GROUP_JOIN_REPLY_NOTIFY = 239;
	/** 加入小组成功通知 */
	public static final short CMDG_GROUP_JOIN_SUCC_NOTIFY = 242;
	/** 向服务器发送应答信号量 */
	public static final short CMDG_SEND_ACK = 243;
	/** 发送移动坐标 */
	public static final short CMDG_LOCATION_SEND = (short) 245;
	/** 投票评论某次投票 */
	public static final short CMDG_VOTE_COMMENT = (short) 31014;
	/**
	 * Both vote-comment names hold 31014, so a received 31014 matches either name, and a
	 * comparison against one of them also matches the other.
	 */
	public static final short CMDS_VOTE_COMMENT = (short) 31014;
	/** 应用心跳 */
	public static final short CMDG_APP_HEART = 30006;
	public static final short CMDS_APP_HEART = 30007;
	/** 同步消息通知 */
	public static final short CMDS_APP_SYNC_NOTIFY = 30034;

	/** 动态 */
	public static final short CMDG_DONGTAI_SEND = 30008;
	/**
	 * The dynamic-feed codes run 30008 to 30033 with each CMDG value even and its CMDS partner the
	 * next odd number; CMDS_SET receives all 13 odd CMDS values and none of the CMDG ones.
	 */
	public static final short CMDS_DONGTAI_SEND = 30009;
	public static final short CMDG_DONGTAI_DEL_SEND = 30010;
	public static final short CMDS_DONGTAI_DEL_SEND = 30011;
	public static final short CMDG_DONGTAI_LIST_SELECT = 30012;
	public static final short CMDS_DONGTAI_LIST_SELECT = 30013;
	public static final short CMDG_DONGTAI_SELECT = 30014;
	public static final short CMDS_DONGTAI_SELECT = 30015;
	public static final short CMDG_DONGTAI_COMMENT_SEND = 30016;
	public static final short CMDS_DONGTAI_COMMENT_SEND = 30017;
	public static final short CMDG_DONGTAI_ZAN_SEND = 30018;
	public static final short CMDS_DONGTAI_ZAN_SEND = 30019;
	public static final short CMDG_DONGTAI_MESSAGE_LIST_SELECT = 30020;
	public static final short CMDS_DONGTAI_MESSAGE_LIST_SELECT = 30021;
	public static final short CMDG_FRIEND_DONGTAI_LIST_SELECT = 30022;
	public static final short CMDS_FRIEND_DONGTAI_LIST_SELECT = 30023;
	public static final short CMDG_DONGTAI_MESSAGE_SELECT = 30024;
	public static final short CMDS_DONGTAI_MESSAGE_SELECT = 30025;
	public static final short CMDG_DONGTAI_MESSAGE_READ = 30026;
	public static final short CMDS_DONGTAI_MESSAGE_READ = 30027;
	public static final short CMDG_DONGTAI_MESSAGE_DELETE = 30028;
	public static final short CMDS_DONGTAI_MESSAGE_DELETE = 30029;
	public static final short CMDG_DONGTAI_UPDATE_LIST_SELECT = 30030;
	public static final short CMDS_DONGTAI_UPDATE_LIST_SELECT = 30031;
	public static final short CMDG_DONGTAI_COMMENT_DEL_SEND = 30032;
	public static final short CMDS_DONGTAI_COMMENT_DEL_SEND = 30033;

	/**
	 * con定义command
	 */
	public static final short CMDG_NEW_MAIL = 9;
	/**
	 * CMDS_NEW_MAIL (8) is one below CMDG_NEW_MAIL (9), the reverse of the usual order, and 9 is
	 * also the value of CMDG_CONTACT_SELECT further down.
	 */
	public static final short CMDS_NEW_MAIL = 8;			//新的邮件提示
	/**
	 * 14 equals CMDS_CONTACT_STATE (0x000e) and 15 equals CMDG_CONTACT_STATE_UPDATE, so these mail
	 * codes collide with contact codes; CMDS_SET contains 14 through CMDS_CONTACT_STATE and
	 * therefore also matches this code.
	 */
	public static final short CMDS_UNREAD_MAIL = 14;
	public static final short CMDG_UNREAD_MAIL = 15;
	/**
	 * 21 is also CMDG_CHAT_ADD; since CMDS_SET contains 21 through this name, a chat-add code
	 * passes the same membership test.
	 */
	public static final short CMDG_MAIL_LOGOUT = 21;
	
	/**
	 * 0x7530 is 30000, the start of the app range; CMDG_APP_HEART (30006) and the dynamic-feed
	 * codes from 30008 continue upward after these login and logout pairs.
	 */
	public static final short CMDG_APP_NONE = (short) 0x7530;//0x7530
	public static final short CMDS_APP_NONE = (short) 0x7531;//0x7531
	public static final short CMDG_APP_LOGIN =  (short) 0x7532;//0x7532
	public static final short CMDS_APP_LOGIN =  (short) 0x7533;//0x7533
	public static final short CMDG_APP_LOGOUT =  (short) 0x7534;//0x7534
	public static final short CMDS_APP_LOGOUT =  (short) 0x7535;//0x7535
	/**
	 * 0x7d15 is 32021, one above the highest code defined in this class, CMDS_AFFICHE_READ_SELECT
	 * at 0x7d14 (32020).
	 */
	public static final short CMDS_APP_MAX =  (short) 0x7d15;//0x7d15
	
	/**
	 * The affiche codes span 0x7d05 to 0x7d14 but are not strictly paired: select is
	 * 0x7d07/0x7d08, receipt 0x7d09/0x7d0a and receipt select 0x7d0b/0x7d0c, while 0x7d0e, 0x7d12
	 * and 0x7d14 have no CMDG partner here.
	 */
	public static final short CMDG_AFFICHE_DELETE_NOTIFY = (short) 0x7d05;//0x7d05
	public static final short CMDS_AFFICHE_DELETE_NOTIFY = (short) 0x7d06;//0x7d06
	public static final short CMDG_AFFICHE_SELECT = (short) 0x7d07;//0x7d07
	/** 回执通知 */
	public static final short CMDS_AFFICHE_RECEIPT_NOTIFY = (short) 0x7d0e;//0x7d0e
	/** 获取回执通知列表 */
	public static final short CMDS_AFFICHE_RECEIPT_SELECT = (short) 0x7d0c;//0x7d0c
	public static final short CMDS_AFFICHE_SELECT = (short) 0x7d08;//0x7d08
	/** 回执 */
	public static final short CMDG_AFFICHE_RECEIPT = (short) 0x7d09;//0x7d09
	public static final short CMDS_AFFICHE_RECEIPT = (short) 0x7d0a;//0x7d0a
	/** 获取已读人员列表 */
	public static final short CMDG_AFFICHE_RECEIPT_SELECT = (short) 0x7d0b;//0x7d0b
	/** 设为已读 */
	public static final short CMDG_AFFICHE_SET_READ = (short) 0x7d0f;//0x7d0f
	public static final short CMDS_AFFICHE_SET_READ = (short) 0x7d10;//0x7d10
	/** 设为已读通知 */
	public static final short CMDS_AFFICHE_READ_NOTIFY = (short) 0x7d12;//0x7d12
	/** 获取已读人员列表 */
	public static final short CMDS_AFFICHE_READ_SELECT = (short) 0x7d14;//0x7d14
	
	/**
	 * The attachment codes 0x4e20 to 0x4e25 overlap the login-code commands below:
	 * CMDS_ATTACH_RECV and CMDG_SEND_LOGIN_CODE are both 0x4e23, and CMDS_ATTACH_SEND and
	 * CMDG_CHECK_LOGIN_CODE are both 0x4e25.
	 */
	public static final short CMDG_ATTACH_LOGIN = (short) 0x4e20;//0x4e20
	public static final short CMDS_ATTACH_LOGIN = (short) 0x4e21;//0x4e21
	public static final short CMDG_ATTACH_RECV = (short) 0x4e22;//0x4e22
	public static final short CMDS_ATTACH_RECV = (short) 0x4e23;//0x4e23
	public static final short CMDG_ATTACH_SEND = (short) 0x4e24;//0x4e24
	public static final short CMDS_ATTACH_SEND = (short) 0x4e25;//0x4e25
	/** 0x4e27 */
	public static final short CMDG_READFILE = 20007;
	/** 0x4e26 */
	public static final short CMDG_WRITEFILE = 20006;
	/** 0x4e23 */
	public static final short CMDG_SEND_LOGIN_CODE =  (short) 0x4e23;//0x4e23
	/** 0x4e28 */
	public static final short CMDG_EPOLLIN =  (short) 0x4e28;//0x4e28
	/** 0x4e25 */
	public static final short CMDG_CHECK_LOGIN_CODE =  (short) 0x4e25;//0x4e25
	/** 0x4e29 */
	public static final short CMDG_SET_TYPE =  (short) 0x4e29;//0x4e29
	
	/** 投票主题 */
	public static final short CMDG_VOTE_START = (short) 31001;//0x7919
	/**
	 * The vote codes start at 31001; 31011 and 31015 are unassigned, so select is 31009/31010,
	 * statistics 31012/31013 and comment select 31016/31017, with 31014 taken by both vote-comment
	 * names above.
	 */
	public static final short CMDS_VOTE_START = (short) 31002;//0x791a
	/** 投票 */
	public static final short CMDG_VOTE = (short) 31003;//0x791b
	public static final short CMDS_VOTE = (short) 31004;//0x791c
	/** 投票通知 */
	public static final short CMDS_VOTE_NOTIFY= (short) 31005;//0x791d
	/** 投票删除 */
	public static final short CMDG_VOTE_DELETE = (short) 31006;//0x791e
	public static final short CMDS_VOTE_DELETE = (short) 31007;//0x791f
	/** 投票删除通知 */
	public static final short CMDS_VOTE_DELETE_NOTIFY = (short) 31008;//0x7920
	public static final short CMDG_VOTE_SELECT = (short) 31009;//0x7921
	
	public static final short CMDS_VOTE_SELECT = (short) 31010;//0x7922
	/** 投票统计 */
	public static final short CMDG_VOTE_STATISTICS_SELECT = (short) 31012;//0x7924
	public static final short CMDS_VOTE_STATISTICS_SELECT = (short) 31013;//0x7925
	/** 投票评论 */
	public static final short CMDG_VOTE_COMMENT_SELECT = (short) 31016;//0x7928
	public static final short CMDS_VOTE_COMMENT_SELECT = (short) 31017;//0x7929

	/**
	 * 与client之间交换的command
	 */
	public static final short CMDS_NONE = 0;
	/**
	 * Codes 3 to 7 cover login, logout and heartbeat; 6 has no name here, and 7 sits just below
	 * the mail codes 8 and 9.
	 */
	public static final short CMDG_HEARTBEAT = 7;
	public static final short CMDG_LOGIN = 3;
	public static final short CMDS_LOGIN = 4;
	public static final short CMDG_LOGOUT = 5;

	public static final short CMDG_HEART_EX = 12;
	public static final short CMDS_HEART_EX = 13;
	/**
	 * 0x000a and 0x000b are 10 and 11, the same numbers as CMDS_CONTACT_SELECT and
	 * CMDG_CONTACT_UPDATE below, so dispatching on the raw value cannot separate these login codes
	 * from those contact codes.
	 */
	public static final short CMDG_LOGIN_EX =  (short) 0x000a;//0x000a
	public static final short CMDS_LOGIN_EX =  (short) 0x000b;//0x000b
	public static final short CMDG_CONNECT = 31;

	/** 联系人管理 */
	public static final short CMDG_CONTACT_SELECT =  (short) 0x0009;//0x0009
	/**
	 * The contact-management pairs use 9 to 12, so CMDG_CONTACT_SELECT (9) equals CMDG_NEW_MAIL
	 * and CMDS_CONTACT_UPDATE (12) equals CMDG_HEART_EX.
	 */
	public static final short CMDS_CONTACT_SELECT =  (short) 0x000a;//0x000a
	public static final short CMDG_CONTACT_UPDATE =  (short) 0x000b;//0x000b
	public static final short CMDS_CONTACT_UPDATE =  (short) 0x000c;//0x000c
	public static final short CMDG_CONTACT_STATE_UPDATE = 15;
	public static final short CMDG_CONTACT_SELECT_MULTIPLE = 80;
	public static final short CMDS_CONTACT_SELECT_MULTIPLE = 81;
	public static final short CMDG_CONTACT_SELECT_SINGLE = 82;
	public static final short CMDS_CONTACT_SELECT_SINGLE = 83;
	public static final short CMDS_CONTACT_SELF_STATE_UPDATE = 85;
	public static final short CMDS_CONTACT_ADD_NOTIFY = 118;
	public static final short CMDS_CONTACT_SEND_PROHIBITED_NOTIFY = 121;
	public static final short CMDS_CONTACT_SEND_UNPROHIBITED_NOTIFY = 122;
	public static final short CMDG_CONTACT_PRIV_SELECT = 124;
	public static final short CMDS_CONTACT_PRIV_SELECT = 125;
	public static final short CMDG_CONTACT_CONF = 170;
	public static final short CMDS_CONTACT_CONF = 171;
	public static final short CMDG_CONTACT_CONF_SELECT = 172;
	public static final short CMDS_CONTACT_CONF_SELECT = 173;
	public static final short CMDG_CONTACT_SET_GROUPING = 184;
	public static final short CMDS_CONTACT_SET_GROUPING = 185;
	public static final short CMDG_ORGANIZATION_CONF_SELECT = 202;
	public static final short CMDS_ORGANIZATION_CONF_SELECT = 203;
	public static final short CMDG_CONTACT_CONF_SELECT_MULTIPLE = 204;
	public static final short CMDS_CONTACT_CONF_SELECT_MULTIPLE = 205;
	public static final short CMDG_CONTACT_SELECT_MULTIPLE2 = 206;
	public static final short CMDS_CONTACT_SELECT_MULTIPLE2 = 207;
	public static final short CMDS_CONTACT_SEND_FILE_PROHIBITED_NOTIFY = 240;
	public static final short CMDS_CONTACT_SEND_FILE_UNPROHIBITED_NOTIFY = 241;

	/** client recive*/
	public static final short CMDS_CONTACT_STATE =  (short) 0x000e;//0x000e
	/** group */
	public static final short CMDG_GROUP_CREATE =  (short) 0x0085;//0x0085

	/** for text sms */
	public static final short CMDG_TEXT_OFFLINE = 19;
	/**
	 * 20 equals CMDS_PUSH_MESSAGE (0x0014); only CMDS_PUSH_MESSAGE is added to CMDS_SET, but a
	 * lookup of 20 matches this code as well.
	 */
	public static final short CMDS_TEXT_OFFLINE = 20;
	/**
	 * 0x0011 and 0x0012 are 17 and 18, directly below the offline text pair 19 and 20.
	 */
	public static final short CMDG_TEXT_SEND =  (short) 0x0011;//0x0011
	public static final short CMDS_TEXT_SEND =  (short) 0x0012;//0x0012

	public static final short CMDS_PUSH_MESSAGE =  (short) 0x0014;//0x0014

	/** 聊天 */
	public static final short CMDG_CHAT_ADD = 21;
	public static final short CMDG_CHAT_EXIT = 23;

	/** FILE 消息 */
	public static final short CMDG_FILE_SEND =  (short) 0x0019;//0x0019
	/**
	 * File codes use 0x0019 to 0x001d (25 to 29) with 0x001c unassigned, so cancel and receive
	 * have no CMDS partner.
	 */
	public static final short CMDS_FILE_SEND =  (short) 0x001a;//0x001a
	public static final short CMDG_FILE_CANCEL =  (short) 0x001b;//0x001b
	public static final short CMDG_FILE_RECV =  (short) 0x001d;//0x001d

	public static final short CMDG_ISOLATIONID = 57;
	public static final short CMDS_ISOLATIONID = 58;

	/** 自定义组 */
	public static final short CMDG_CUSTOMGROUP_CREATE = 98;
	public static final short CMDS_CUSTOMGROUP_CREATE = 99;
	public static final short CMDG_CUSTOMGROUP_UPDATE = 100;
	public static final short CMDS_CUSTOMGROUP_UPDATE = 101;
	public static final short CMDG_CUSTOMGROUP_DELETE = 102;
	public static final short CMDS_CUSTOMGROUP_DELETE = 103;
	public static final short CMDG_CUSTOMGROUP_SELECT = 104;
	public static final short CMDS_CUSTOMGROUP_SELECT = 105;

	/**
	 * 110 and 126 stand alone with no CMDG partner, and only 126 is added to CMDS_SET.
	 */
	public static final short CMDS_SESSION_NOT_EXIST = 110;
	public static final short CMDS_OA_MESSAGE = 126;
	

	/** group for client */ 	
	public static final short CMDG_GROUP_SELECT =  (short) 0x0083;//0x0083
	/**
	 * Group codes use 0x0083 to 0x0096 with 0x0087, 0x0094 and 0x0095 unassigned; the create
	 * request 0x0085 is declared above under the client-receive heading.
	 */
	public static final short CMDS_GROUP_SELECT =  (short) 0x0084;//0x0084
	
	public static final short CMDS_GROUP_CREATE =  (short) 0x0086;//0x0086
	public static final short CMDG_GROUP_UPDATE =  (short) 0x0088;//0x0088
	public static final short CMDS_GROUP_UPDATE =  (short) 0x0089;//0x0089
	public static final short CMDS_GROUP_UPDATE_NOTIFY =  (short) 0x008a;//0x008a
	public static final short CMDG_GROUP_DELETE =  (short) 0x008b;//0x008b
	public static final short CMDS_GROUP_DELETE =  (short) 0x008c;//0x008c
	public static final short CMDS_GROUP_DELETE_NOTIFY =  (short) 0x008d;//0x008d
	public static final short CMDG_GROUP_ADD_MEMBER =  (short) 0x008e;//0x008e
	public static final short CMDS_GROUP_ADD_MEMBER =  (short) 0x008f;//0x008f
	public static final short CMDS_GROUP_ADD_MEMBER_NOTIFY =  (short) 0x0090;//0x0090
	public static final short CMDG_GROUP_EXIT_MEMBER =  (short) 0x0091;//0x0091
	public static final short CMDS_GROUP_EXIT_MEMBER =  (short) 0x0092;//0x0092
	public static final short CMDS_GROUP_EXIT_MEMBER_NOTIFY =  (short) 0x0093;//0x0093
	/**
	 * 0x0096 has no request partner in this class.
	 */
	public static final short CMDS_GROUP_SET_LEVEL_NOTIFY =  (short) 0x0096;//0x0096

	/** 屏蔽联系人的command */
	public static final short CMDG_CONTACT_DELSELECT =  (short) 0x0043;//0x0043
	public static final short CMDS_CONTACT_DELSELECT =  (short) 0x0044;//0x0044
	/** 获取图片的command */
	public static final short CMDG_GET_PIC =  (short) 0x004c;//0x004c
	public static final short CMDS_GET_PIC =  (short) 0x004d;//0x004d
	/**头像更新*/
	public static final short CMDG_AVATAR_UPDATE =  (short) 0x0027;//0x0027
	public static final short CMDS_AVATAR_UPDATE =  (short) 0x0028;//0x0028
	/**大头像更新*/
	public static final short CMDG_BIG_AVATAR_UPDATE =  (short) 0x007f;//0x007f
	public static final short CMDS_BIG_AVATAR_UPDATE =  (short) 0x0080;//0x0080
	 /** 获得MULTI 域名端口 */	
	public static final short CMDG_MULTI_DOMAIN_SELECT =  (short) 0x004e;//0x004e
	public static final short CMDS_MULTI_DOMAIN_SELECT =  (short) 0x004f;//0x004f
	/* QSAD 消息 */
	public static final short CMDG_QSAD_SELECT = (short) 258;
	/**
	 * QSAD and BQTEAM use 254 to 260 and their text commands have no response code; the no-picture
	 * text pair declared in this block (0x004a/0x004b) is unrelated to them by value.
	 */
	public static final short CMDS_QSAD_SELECT = (short) 259;
	public static final short CMDG_QSAD_TEXT = (short) 260;
	public static final short CMDG_TEXT_SEND_NOPIC =  (short) 0x004a;//0x004a
	public static final short CMDS_TEXT_SEND_NOPIC =  (short) 0x004b;//0x004b

	/** BQTEAM 消息 */
	public static final short CMDG_BQTEAM_SELECT = (short) 254;
	public static final short CMDS_BQTEAM_SELECT = (short) 255;
	public static final short CMDG_BQTEAM_TEXT = (short) 256;
	
	/** 获得服务器ID */
	public static final short CMDG_SERVERS2 = 222;
	/**
	 * 离线消息结束
	 */
	public static final short CMDS_OFFLINE_MSG_END =  (short) 0x007b;//0x007b

	/** enforce client to logout */
	public static final short CMDG_ENFORCE_LOGOUT =  (short) 0x0060;//0x0060
	public static final short CMDS_ENFORCE_LOGOUT =  (short) 0x0061;//0x0061

	/** online user list */
	public static final short CMDG_ONLINE_LIST =  (short) 0x005e;//0x005e
	public static final short CMDS_ONLINE_LIST =  (short) 0x005f;//0x005f

	/** FILE RECEIVE MEM 更新 */
	public static final short CMDS_FILERECVMEM_UPDATE =  (short) 0x0070;//0x0070
	/**
	 * Here the CMDS code (0x0070) is declared first and the CMDG code is the lower value 0x006f,
	 * one below it.
	 */
	public static final short CMDG_FILERECVMEM_UPDATE =  (short) 0x006f;//0x006f


	/** 媒体消息 */
	public static final short CMDG_MEDIA_SINGLE_INVITE = (short) 155;
	public static final short CMDG_MEDIA_SINGLE_ANSWER = (short) 156;

	/** 同步通知 */
	public static final short CMDS_SYNC_NOTIFY = 165;
	/** 免打扰 */
	public static final short CMDG_NO_HINT = 166;
	public static final short CMDS_NO_HINT = 167;
	public static final short CMDG_NO_HINT_SELECT = 168;
	public static final short CMDS_NO_HINT_SELECT = 169;

	/** 消息同步 */
	public static final short CMDS_NONE_SID = 208;
	/**
	 * Message-sync codes from 209 to 218 have odd CMDG and even CMDS values, the opposite parity
	 * of the pairs from 170 to 207.
	 */
	public static final short CMDG_MESSAGE_SYNC = 209;
	public static final short CMDS_MESSAGE_SYNC = 210;
	public static final short CMDG_MESSAGE_SYNC_LIST = 211;
	public static final short CMDS_MESSAGE_SYNC_LIST = 212;
	public static final short CMDG_MESSAGE_GET = 213;
	public static final short CMDS_MESSAGE_GET = 214;
	/**
	 * CMDS_SET holds 215, the CMDG side of this pair, not 216.
	 */
	public static final short CMDG_READ_STATE_SET = 215;
	public static final short CMDS_READ_STATE_SET = 216;
	public static final short CMDG_MESSAGE_READ_STATE_SYNC = 217;
	public static final short CMDS_MESSAGE_READ_STATE_SYNC = 218;

	/**
	 * 272 is above every code under 20000 in this class, the largest being 270; the attachment
	 * codes from 0x4e20 and the app codes from 0x7530 lie far beyond it.
	 */
	public static final short CMDS_MAX = (short) 272;

	/**
	 * 需要过滤的消息指令集合;包含响应命令，和有效数据的命令<br>
	 */
	public static final Set<Short> CMDS_SET = new HashSet<Short>();
	static{
		// CMDS_SET is a plain HashSet<Short> filled once when the class initializes; each add
		// boxes the short to a Short, so contains must receive a short or Short, because an int
		// argument boxes to Integer and never matches.
		CMDS_SET.add(CMDS_CONTACT_STATE);//联系人状态
		// CMDG_TEXT_SEND is one of several CMDG codes placed in this set, so membership cannot be
		// inferred from the name prefix.
		CMDS_SET.add(CMDG_TEXT_SEND);
		CMDS_SET.add(CMDS_PUSH_MESSAGE);
		CMDS_SET.add(CMDG_MAIL_LOGOUT);
		CMDS_SET.add(CMDG_FILE_SENDOFFLINE_GROUP);
		CMDS_SET.add(CMDS_ISOLATIONID);
		CMDS_SET.add(CMDS_CONTACT_DELSELECT);
		CMDS_SET.add(CMDG_TEXT_SEND_NOPIC);
		CMDS_SET.add(CMDS_GET_PIC);
		CMDS_SET.add(CMDS_MULTI_DOMAIN_SELECT);
		CMDS_SET.add(CMDS_CONTACT_SELECT_MULTIPLE);
		CMDS_SET.add(CMDS_CONTACT_SELECT_SINGLE);
		CMDS_SET.add(CMDS_ONLINE_LIST);
		CMDS_SET.add(CMDS_CUSTOMGROUP_CREATE);
		CMDS_SET.add(CMDS_CUSTOMGROUP_UPDATE);
		CMDS_SET.add(CMDS_CUSTOMGROUP_DELETE);
		CMDS_SET.add(CMDS_CUSTOMGROUP_SELECT);
		CMDS_SET.add(CMDS_CONTACT_PRIV_SELECT);
		CMDS_SET.add(CMDS_OA_MESSAGE);
		CMDS_SET.add(CMDS_GROUP_SELECT);
		CMDS_SET.add(CMDS_GROUP_ADD_MEMBER_NOTIFY);
		CMDS_SET.add(CMDS_GROUP_EXIT_MEMBER_NOTIFY);
		CMDS_SET.add(CMDS_NO_HINT);
		CMDS_SET.add(CMDS_NO_HINT_SELECT);
		
		// The four friend responses and notifications added here are 189, 191, 199 and 201; the
		// request codes 188 and 190 are left out.
		CMDS_SET.add(CMDS_ADD_FRIEND);
		CMDS_SET.add(CMDS_ADD_FRIEND_REPLY);
		CMDS_SET.add(CMDS_ADD_FRIEND_NOTIFY);
		CMDS_SET.add(CMDS_ADD_FRIEND_REPLY_NOTIFY);

		CMDS_SET.add(CMDS_ORGANIZATION_CONF_SELECT);
		CMDS_SET.add(CMDS_CONTACT_CONF_SELECT_MULTIPLE);
		CMDS_SET.add(CMDS_CONTACT_SELECT_MULTIPLE2);
		CMDS_SET.add(CMDS_CONTACT_CONF_SELECT);
		CMDS_SET.add(CMDS_CONTACT_SET_GROUPING);
		CMDS_SET.add(CMDS_FRIEND_SELECT);
		CMDS_SET.add(CMDS_MESSAGE_SYNC_LIST);
		CMDS_SET.add(CMDS_MESSAGE_GET);
		CMDS_SET.add(CMDG_READ_STATE_SET);
		CMDS_SET.add(CMDS_MESSAGE_READ_STATE_SYNC);
		// 224 is the PC offline-file command itself; the Android variant 225 is not added.
		CMDS_SET.add(CMDG_FILE_SENDOFFLINE_PC);
		CMDS_SET.add(CMDS_SET_DONGTAI_BACKGROUND);
		CMDS_SET.add(CMDS_GET_DONGTAI_BACKGROUND);
		CMDS_SET.add(CMDS_GROUP_QUERY);
		CMDS_SET.add(CMDS_GROUP_JOIN_REQUEST);
		CMDS_SET.add(CMDS_GROUP_JOIN_REPLY);
		// Group-query and join codes 232, 234, 236 to 239, 242 and 243 are added, skipping the
		// send-file notifies 240 and 241.
		CMDS_SET.add(CMDS_GROUP_ADD_MEMBER_REQUEST);
		CMDS_SET.add(CMDG_GROUP_JOIN_REQUEST_NOTIFY);
		CMDS_SET.add(CMDG_GROUP_JOIN_REPLY_NOTIFY);
		CMDS_SET.add(CMDG_GROUP_JOIN_SUCC_NOTIFY);
		CMDS_SET.add(CMDG_SEND_ACK);
		// For BQTEAM and QSAD the set takes the select response and the text command (255, 256,
		// 259, 260) but not the select requests 254 and 258.
		CMDS_SET.add(CMDS_BQTEAM_SELECT);
		CMDS_SET.add(CMDG_BQTEAM_TEXT);
		CMDS_SET.add(CMDS_QSAD_SELECT);
		CMDS_SET.add(CMDG_QSAD_TEXT);
		CMDS_SET.add(CMDG_LOCATION_SEND);
		CMDS_SET.add(CMDS_PRIV_SELECT);
		CMDS_SET.add(CMDS_AFFICHE_RECEIPT_REMIND);
		CMDS_SET.add(CMDG_OFFLINEFILE_RECVED_REMIND);

		CMDS_SET.add(CMDS_DONGTAI_SEND);
		CMDS_SET.add(CMDS_DONGTAI_DEL_SEND);
		CMDS_SET.add(CMDS_DONGTAI_LIST_SELECT);
		CMDS_SET.add(CMDS_DONGTAI_SELECT);
		CMDS_SET.add(CMDS_DONGTAI_COMMENT_SEND);
		CMDS_SET.add(CMDS_DONGTAI_ZAN_SEND);
		CMDS_SET.add(CMDS_DONGTAI_MESSAGE_LIST_SELECT);
		CMDS_SET.add(CMDS_FRIEND_DONGTAI_LIST_SELECT);
		CMDS_SET.add(CMDS_DONGTAI_MESSAGE_SELECT);
		CMDS_SET.add(CMDS_DONGTAI_MESSAGE_READ);
		CMDS_SET.add(CMDS_DONGTAI_MESSAGE_DELETE);
		CMDS_SET.add(CMDS_DONGTAI_UPDATE_LIST_SELECT);
		CMDS_SET.add(CMDS_DONGTAI_COMMENT_DEL_SEND);
		// The affiche entries are only the CMDS and notify codes 0x7d06 to 0x7d14 in even steps;
		// no affiche request, vote, heartbeat or login code is in the set.
		CMDS_SET.add(CMDS_APP_SYNC_NOTIFY);
		CMDS_SET.add(CMDS_AFFICHE_DELETE_NOTIFY);
		CMDS_SET.add(CMDS_AFFICHE_SELECT);
		CMDS_SET.add(CMDS_AFFICHE_RECEIPT);
		CMDS_SET.add(CMDS_AFFICHE_RECEIPT_SELECT);
		CMDS_SET.add(CMDS_AFFICHE_RECEIPT_NOTIFY);
		CMDS_SET.add(CMDS_AFFICHE_SET_READ);
		CMDS_SET.add(CMDS_AFFICHE_READ_NOTIFY);
		CMDS_SET.add(CMDS_AFFICHE_READ_SELECT);
	}
}
