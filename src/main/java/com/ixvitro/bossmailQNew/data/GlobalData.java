package com.ixvitro.bossmailQNew.data;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.ixvitro.bossmailQNew.activity.scrawl.ScrawlModel;
import com.ixvitro.bossmailQNew.activity.voip.service.NativeService;
import com.ixvitro.bossmailQNew.activity.voip.service.SipServiceConfiguer;
import com.ixvitro.bossmailQNew.activity.voip.service.Engine;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.service.BossmailQService;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state: the logged-in account, the application contexts, server addresses, the
 * sequence numbers of the socket protocol and the session and screen flags.
 */
public class GlobalData {

	/** Application context, set when CrashApplication starts */
	public static Context globalContext;
	/** Background service, set when BossmailQService starts */
	public static BossmailQService appContext;

	/** The logged-in account */
	public static Account currentAccount;
	/** Person id of the logged-in account */
	public static long currentPersonId;

	/** Account state: 0 online, 1 offline (normal), 2 offline (error) */
	public static int IS_ACCOUNT_ONLINE = GlobalConstant.ACCOUNT_OFFLINE_NORMAL;

	public static boolean isDebug = false;
	public static boolean isWriteMoreLog = false;

	/** Version name */
	public static String ver = "";
	public static String FEEDBACK_VERSION = "V";
	public static CharSequence FEEDBACK_PLATFORM = "Android " + android.os.Build.VERSION.RELEASE;

	/** Server kind: 1 BIM, 2 mail server */
	public static int serverType;
	/** Server mode, true for organisation mode */
	public static boolean serverMode;
	public static boolean isFreeTrialAccount = false;
	public static boolean isHaveOtherDomain = false;
	public static String domainName = "";
	public static boolean isEnableCreateGroup = false;

	// Server addresses
	public static String Q_SERVER_IP = "";
	public static int Q_SERVER_PORT;
	public static String OFFLINE_Q_FILE_SERVER_IP = "";
	public static int OFFLINE_Q_FILE_SERVER_PORT;
	public static String UPDATE_HOST = "";
	public static int UPDATE_HOST_PORT;
	public static String QRCODE_DOWNLOAD_HOST = "http://qr.service.example";

	// Message packet types
	public static short MESSAGEPACKET_TYPE_BEGIN = 0x01; // first packet
	public static short MESSAGEPACKET_TYPE_END = 0x02; // last packet
	public static short MESSAGEPACKET_TYPE_MORE = 0x04; // more packets follow

	// Session
	public static long mSessionID;
	public static String mSecurityCode = "";
	public static long lastSeqnum;
	public static long otherSessionId;
	private static long seqNum = 1;
	private static long offlineServerSeqNum = 1;
	private static int loginTime;
	private static int mserverLoginTime;

	// Send permissions
	public static boolean isAllowSend = true;
	public static boolean isAllPersonForbid = false;
	public static boolean isAllDeptForbid = false;
	public static boolean isAllowSendFile = true;
	public static boolean isAllPersonForbidSendFile = false;
	public static boolean isAllDeptForbidSendFile = false;

	// Refresh flags
	public static boolean IS_FIRST_LOGIN = false;
	public static boolean IS_FRESH_DATA = false;
	public static boolean IS_FRESH_AFFICHE_DATA = false;
	public static boolean IS_CHECK_UPDATE = false;
	public static boolean IS_NEED_GROUP_CHECK = false;
	public static boolean IS_FRESHING_FEED_DATA = false;
	public static boolean IS_LOADING_FEED_DATA = false;
	public static boolean IS_NEED_CHECK_REFRESH_FEED = false;
	public static long feedCurrentShowTime;
	public static boolean isUpdating = false;

	// Screen state
	public static boolean isJumping = false;
	public static boolean isJumpInActivity = false;
	public static boolean isFromOtherIntent = false;
	public static boolean isBackPressed = false;
	public static boolean isScreenLockActive = false;
	public static boolean isSafeLoginActive = false;
	public static boolean isSmallDialogActive = false;
	public static boolean isDrawFiveTimes = false;
	/** Gesture code attempts left */
	public static int inputCount = 5;
	public static boolean isShowCustomFace = false;
	public static boolean isHandlerGallery = false;
	public static boolean isVoipAudio = false;
	public static boolean isUseBackCamera = false;

	// Member selection
	public static int chooseChatMemberNum;
	public static List<Long> chooseChatAddHeads = new ArrayList<Long>();

	// Pictures and reposting
	public static String photoImgPath = "";
	public static List<FeedAttach> galleryImageData = new ArrayList<FeedAttach>();
	public static String picTime = "";
	public static String repostTitleStr = "";
	public static long repostChatId;

	// Scrawl
	public static String mScrawlBgPath;
	public static List<ScrawlModel.DrawPath> mDrawPaths;

	// Screen size, cached after the first read
	public static int screenWidth;
	private static int screenHeight;

	/**
	 * Screen width. Measured and saved again when not cached or when isRefresh is true.
	 */
	public static int getScreenWidth(boolean isRefresh) {
		if (screenWidth == 0 || isRefresh) {
			int width = isRefresh ? 0 : SystemSetting.getInstance().getGlobalScreenWidth();
			if (width == 0) {
				DisplayMetrics dm = globalContext.getResources().getDisplayMetrics();
				width = dm.widthPixels;
				SystemSetting.getInstance().setGlobalScreenWidth(width);
			}
			screenWidth = width;
		}
		return screenWidth;
	}

	/**
	 * Screen height. Measured and saved again when not cached or when isRefresh is true.
	 */
	public static int getScreenHeight(boolean isRefresh) {
		if (screenHeight == 0 || isRefresh) {
			int height = isRefresh ? 0 : SystemSetting.getInstance().getGlobalScreenHeight();
			if (height == 0) {
				DisplayMetrics dm = globalContext.getResources().getDisplayMetrics();
				height = dm.heightPixels;
				SystemSetting.getInstance().setGlobalScreenHeight(height);
			}
			screenHeight = height;
		}
		return screenHeight;
	}

	/**
	 * Height of the visible part of the screen, 0 until measured
	 */
	public static int getScreenVisiableHeight() {
		return SystemSetting.getInstance().getGlobalScreenVisiableHeight();
	}

	/** Next message sequence number */
	public static synchronized long getSeqNum() {
		return seqNum++;
	}

	/** Gives back a sequence number whose message was not sent */
	public static synchronized void minusSeqNum() {
		seqNum--;
	}

	/** Resets the message sequence number */
	public static synchronized void resetSeqNum() {
		seqNum = 1;
	}

	/** Next sequence number for the offline file server */
	public static synchronized long getOfflineServerSeqNum() {
		return offlineServerSeqNum++;
	}

	/** Next login id */
	public static synchronized int getLoginTime() {
		return ++loginTime;
	}

	/** Next Mserver login id */
	public static synchronized int getMserverLoginTime() {
		return ++mserverLoginTime;
	}

	/** Disconnects the SIP service */
	public static void disConnSip() {
		SipServiceConfiguer.getInstance().disconnSip();
	}

	/** Stops the voice and video services */
	public static void shutVoipVideoService() {
		Engine.getInstance().stop();
		globalContext.stopService(new Intent(globalContext, NativeService.class));
	}

	/**
	 * Clears the account and session data after logout
	 */
	public static void emptyData() {
		currentAccount = null;
		currentPersonId = 0;
		IS_ACCOUNT_ONLINE = GlobalConstant.ACCOUNT_OFFLINE_NORMAL;
		mSessionID = 0;
		mSecurityCode = "";
		lastSeqnum = 0;
		otherSessionId = 0;
		resetSeqNum();
		Q_SERVER_IP = "";
		Q_SERVER_PORT = 0;
		OFFLINE_Q_FILE_SERVER_IP = "";
		OFFLINE_Q_FILE_SERVER_PORT = 0;
		isAllowSend = true;
		isAllPersonForbid = false;
		isAllDeptForbid = false;
		isAllowSendFile = true;
		isAllPersonForbidSendFile = false;
		isAllDeptForbidSendFile = false;
		isHaveOtherDomain = false;
		domainName = "";
		IS_FRESH_DATA = false;
		IS_FRESH_AFFICHE_DATA = false;
		IS_CHECK_UPDATE = false;
		chooseChatMemberNum = 0;
		chooseChatAddHeads = new ArrayList<Long>();
	}
}
