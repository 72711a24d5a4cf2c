/*
 * Static helpers for placing and replying to VoIP calls and for describing call state. placeCall
 * passes a number and an account id to the remote ISipService and shows a toast when the service
 * or the account is unusable; placeVideoCall does the same with the video option set.
 * getActiveCallInfo folds an array of sessions through getPrioritaryCall to pick the one to show.
 * getCallStateBySession builds notification text from the shared VoipQServerCommunication session,
 * and backToBossmailQ posts that text through VoipNotifications.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.Ip2Number;

import java.io.IOException;

/**
 * 通话相关Util
 * 
 */
public class VoipCallUtils {
	public static final int OTHER_ONLINE_NOTICE = 22;//在对方已经在线的时候，发对方的通知信息
	public static final int OTHER_NOT_ONLINE_NOTICE = 23;//在对方不在线的时候，要发出的提示信息
	public static final int PC_MOBILE_ONLINE_OPERA_NOTICE = 21;//PC与Mobile同时在线的时候，操作方的提示通知消息
	public static final int TAKE_CALL = 1;//接听 物理按键
	public static final int REJECT_CALL = 2;//挂断拒接 物理按键
	public static final int CANCEL_CALL = 3;//关闭 物理按键
	public static final int TERMINATE_CALL = 4;//取消 物理按键
	public static final int INVITE_CALL_FAIL = 5;//邀请通话失败及发出被叫方忙及UI显示状态
	public static final int INVITE_CALL_AUTO_CANCEL = 6;//邀请通话自动取消
	public static final int CALL_VOIP_FAIL = 7;
	public static final int REGISTER_VOIP_FAIL = 8;
	public static final int CHECK_OTHER_ONLINE_STATE = 30;
	private static final String THIS_FILE = "VoipCallUtils";
	
	/**
	 * 视频通话
	 * @param context
	 * @param service
	 * @param mLastSelectedAccountProfile
	 * @param number
	 */
	public static void placeVideoCall(Context context, ISipService service, SipProfile mLastSelectedAccountProfile, String number) {
		// The bundle carries only the video flag, and every other call option is left unset.
		Bundle bundle = new Bundle();
		bundle.putBoolean(SipCallSession.OPT_CALL_VIDEO, true);
		placeCall(context, service, mLastSelectedAccountProfile, number, bundle);
	}

	/**
	 * 通话主方法
	 * 
	 * @param ctxt
	 *            le contexte pour le toast d'erreur
	 * @param service
	 *            le service sip
	 * @param number
	 *            le numero à appeler
	 */
	public static void placeCall(Context ctxt, ISipService service, SipProfile acct, String number, Bundle b) {
		if (service == null) {
			AndroidUtil.showShortToastNotUi(ctxt, R.string.voip_service_not_start);
			return;
		}
		// acct must be non-null.
		Long accountId = acct.id;
		// A non-negative id places the call. An id of -1 returns with no toast, and any other
		// negative id shows the "not registered" toast. intValue keeps only the low 32 bits of the
		// id.
		if (accountId >= 0) {
			try {
				service.makeCallWithOptions(number, accountId.intValue(), b);
				
			} catch (RemoteException e) {
				// The failure is only logged, so the caller cannot tell that no call was placed.
				Log.e(THIS_FILE, "Service can't be called to make the call");
			}
		}else if(accountId != -1) {				
			AndroidUtil.showShortToastNotUi(ctxt, R.string.voip_not_register_account);
		}	
	}
	
	/**
	 * 通话回复
	 * @param voipManager
	 * @param sidHigh
	 * @param sidLow
	 * @param toCall
	 * @param type
	 * @param ack
	 * @param ip
	 * @param port
	 */
	public static void replyCall(VoipManager voipManager, long sidHigh, long sidLow, 
			long toCall, int type, int ack, long ip, short port) {
		try {
			// Going through String makes an out-of-range type fail: 40000 exceeds
			// Short.MAX_VALUE (32767), throws NumberFormatException, and no reply is sent.
			short typeShort = Short.parseShort(String.valueOf(type));
			long ackLong = Long.parseLong(String.valueOf(ack));
			// Converts the numeric address to dotted text before it is handed to
			// voipManager.reply.
			String ipText = Ip2Number.long2ip(ip);
			voipManager.reply(sidHigh, sidLow, toCall, typeShort, ackLong, ipText, port);
		} catch (NumberFormatException e) {
			// Both exceptions are printed and swallowed, so replyCall never passes them to its
			// caller.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * 获取当前用户主叫中的sipCall中sipCallSession
	 * @param callsInfo
	 * @return
	 */
	public static SipCallSession getActiveCallInfo(SipCallSession[] callsInfo) {
		// A null array gives null. An empty array, or one whose entries are all null, also gives
		// null because the fold starts from null.
		if (callsInfo == null) {
			return null;
		}
		SipCallSession callSipToShow = null;
		for (SipCallSession callInfo : callsInfo) {
			// Each element competes with the current winner, so the result depends only on
			// pairwise preference.
			callSipToShow = getPrioritaryCall(callInfo, callSipToShow);
		}
		return callSipToShow;
	}
	
	/**
	 * 获得优先级CallSipSession值
	 * @param c1
	 * @param c2
	 * @return
	 */
	public static SipCallSession getPrioritaryCall(SipCallSession c1, SipCallSession c2) {
		// Preference order is non-null, then not ended, then not locally held, then earliest
		// start. For example, two live unheld calls starting at 100 and 250 yield the one at 100.
		// On a tie c1 wins, which in getActiveCallInfo is the later array element.
		if (c1 == null) {
			return c2;
		}
		if (c2 == null) {
			return c1;
		}
		if (c1.isAfterEnded()) {
			return c2;
		}
		if (c2.isAfterEnded()) {
			return c1;
		}
		if (c1.isLocalHeld()) {
			return c2;
		}
		if (c2.isLocalHeld()) {
			return c1;
		}
		if (c1.getCallStart() > c2.getCallStart()) {
			return c2;
		} else {
			return c1;
		}
	}
	
	/**
	 * 点击“返回BossmailQ”按钮使通话在后台运行
	 * @param context
	 */
	public static void backToBossmailQ(Context context) {
		new VoipNotifications().showNotificationForCall(context);
	}
	
	/**
	 * 根据当前状态设置通知栏的文字信息
	 * @param context
	 * @return
	 */
	public static String getCallStateBySession(Context context) {
		StringBuffer sb = new StringBuffer(context.getString(R.string.app_name)+":");
		// The state is read from the shared singleton's voipInfo, so the text reflects whatever
		// session that instance holds now.
		VoipSession voipInfo = VoipQServerCommunication.newInstance().voipInfo;
		switch (voipInfo.getCallState()) {
		case VoipSession.InvState.INVALID:
		case VoipSession.InvState.NULL:
		case VoipSession.InvState.DISCONNECTED:// disconnected
			sb.append(context.getString(R.string.call_state_disconnected));
			break;
		case VoipSession.InvState.CALLING:
		case VoipSession.InvState.CONNECTING:
			sb.append(context.getString(R.string.call_state_calling_notification));
			break;
		case VoipSession.InvState.CONFIRMED: // Confirmed Call
			sb.append(context.getString(R.string.call_state_confirmed));
			break;
		case VoipSession.InvState.EARLY:// Early call (later 180 Ringing)
			sb.append(context.getString(R.string.call_state_early));
			break;
		case VoipSession.InvState.INCOMING:
			// The caller's name comes from PersonDB looked up by call id and is placed before the
			// incoming text. A person must exist for that id.
			sb.append(new PersonDB().findPersonById(voipInfo.getCallId()).name + context.getString(R.string.call_state_incoming));
			break;
		// Any state not listed leaves only the app name and colon.
		default:
			break;
		};
		return sb.toString();
	}
	
}
