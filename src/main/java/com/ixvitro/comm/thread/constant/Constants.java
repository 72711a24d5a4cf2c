/*
 * Groups fixed protocol values: field lengths, index positions into a list of server entries,
 * source and system type codes, and login result codes. The nested classes only hold compile-time
 * constants, so the values are read through the class names and no instance is needed.
 */
package com.ixvitro.comm.thread.constant;

public class Constants {
	/**
	 * Evaluates to 260; the password length below evaluates to 36.
	 */
	public static final int USERNAMELENGTH = 264 - 4;
	public static final int PASSWORDLENGTH = 40 - 4;

	public static final int CHECKSUM_LENGTH = 33;

	/**
	 * Index positions used to pick one entry out of a server info list, running from 0 to 8.
	 */
	public class ServerInfosPos {
		public static final int POS_QSERVER = 0;
		public static final int POS_FILESERVER = 1;
		public static final int POS_OFFLINEFILESERVER = 2;

		public static final int POS_CITYCODE = 3; // 城市
		public static final int POS_FILETCPLINK = 4; // 文件Link偏移
		public static final int POS_FILEUDPLINK = 5; // 文件Link偏移
		public static final int POS_PROXYTCP = 6; // 代理tcp地址
		public static final int POS_UPDATESERVER = 7;
		public static final int POS_ATTACHSERVERIP = 8; // 附件服务器地址
	}

	/**
	 * Each platform has a UDP code and a TCP code one higher, with UDP on the even value; for
	 * example, Android is 4 for UDP and 5 for TCP.
	 */
	public class MsourceType {
		public static final short MSOURCE_TYPE_PC_UDP = 0x0000;
		public static final short MSOURCE_TYPE_PC_TCP = 0x0001;
		public static final short MSOURCE_TYPE_IPHONE_UDP = 0x0002;
		public static final short MSOURCE_TYPE_IPHONE_TCP = 0x0003;
		public static final short MSOURCE_TYPE_ANDROID_UDP = 0x0004;
		public static final short MSOURCE_TYPE_ANDROID_TCP = 0x0005;
		public static final short MSOURCE_TYPE_WP_UDP = 0x0006;
		public static final short MSOURCE_TYPE_WP_TCP = 0x0007;
		public static final short MSOURCE_TYPE__VISITOR_ANDROID_UDP = 0x000e;
		public static final short MSOURCE_TYPE__VISITOR_ANDROID_TCP = 0x000f;

		/**
		 * System type codes sit in the same class as the source types, and their values overlap
		 * with source type codes 0 and 1.
		 */
		public static final short MSYSTEM_TYPE_BQ = 0x0000;
		public static final short MSYSTEM_TYPE_MPLUS = 0x0001;
	}
	
	/**
	 * The values are not consecutive; both 1 and 4 and 14 carry a success name, while 0 and 16
	 * name failures.
	 */
	public class LoginResultCode {
		public static final int LOGIN_MSG_PASSWORD_ERROR = 0;
		public static final int LOGIN_SUCCESS = 1;
		public static final int LOGIN_SUCCESS_FORBINN = 4;
		public static final int LOGIN_SUCCESS_NOT_IN_ORGAN = 14;
		public static final int LOGIN_MSG_ACCOUNT_IS_NOT_EXIST = 16;
	}

}
