/*
 * Static helpers for the video call flow. The class holds integer codes for call-control messages,
 * builds notification text from the communicator's current call state, and forwards reply messages
 * to VoipManager. It also returns the ongoing-call notification and checks the network and account
 * state before a call, showing a dialog when the check fails.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.app.Notification;
import android.content.Context;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSipSession;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipVideoNotifications;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.util.Ip2Number;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

public class VoipVideoCallUtils {
	
    /**
     * Codes 1 to 8 cover call-control outcomes; the other groups use 21 to 23, 30 to 36 and 41 to
     * 42, so a new code must pick an unused value.
     */
    public static final int TAKE_CALL = 1;
    public static final int REJECT_CALL = 2;
    public static final int CANCEL_CALL = 3;
    public static final int TERMINATE_CALL = 4;
    
    public static final int INVITE_CALL_FAIL = 5;
    public static final int INVITE_CALL_AUTO_CANCEL = 6;

    public static final int CALL_VOIP_FAIL = 7;
	public static final int REGISTER_VOIP_FAIL = 8;

    public static final int CHECK_OTHER_ONLINE_STATE = 30;
    
    public static final int ACK_CAMERA_CLOSE = 31;
    public static final int ACK_CAMERA_OPEN = 32;
    public static final int ACK_MICROPHONE_CLOSE = 33;
    public static final int ACK_MICROPHONE_OPEN = 34;
    public static final int ACK_VIDEO_SIZE = 35;
    
    //本用户VoIP、端能视频同时在线操作。
    public static final int PC_MOBILE_ONLINE_OPERA_NOTICE = 21;
    
    public static final int ACK_OTHER_SUPPORTED_VIDEO = 36;

    // 被叫方在线
    public static final int OTHER_ONLINE_NOTICE = 22;
    // 被叫方不在线
    public static final int OTHER_NOT_ONLINE_NOTICE = 23;
    /**
     * 本用户未开通VOIP权限。
     */
    public static final int OTHER_NOT_VOIP_AUTH = 41;
    /**
     * 本用户未开通VOIP视频权限。
     */
    public static final int OTHER_NOT_VOIP_VIDEO_AUTH = 42;
    /**
     * The text starts with the app name and a colon, then adds the state text; only INCOMING also
     * adds the remote name. Any state not listed, for example NULL, falls back to the disconnected
     * text, giving "AppName:" followed by that string.
     */
    public static String getCallStateBySession(Context context){
    	StringBuffer sb = new StringBuffer(context.getString(R.string.app_name) + ":");

	    	switch(VoipQServerCommunicator.newInstance().getState()){
		        case VoipSipSession.InvState.INCOMING:
		        	sb.append(VoipQServerCommunicator.newInstance().getName() + context.getString(R.string.call_state_incoming));
		            break;
		
		        case VoipSipSession.InvState.CALLING:
		        case VoipSipSession.InvState.CONNECTING:
		            sb.append(context.getString(R.string.call_state_calling_notification));
		            break;
		
		        case VoipSipSession.InvState.CONFIRMED:
		            sb.append(context.getString(R.string.call_state_confirmed));
		            break;
		
		        case VoipSipSession.InvState.EARLY:
		            sb.append(context.getString(R.string.call_state_early));
		            break;
		
		        case VoipSipSession.InvState.DISCONNECTED:
		            sb.append(context.getString(R.string.call_state_disconnected));
		            break;
		
		        default:
		        	sb.append(context.getString(R.string.call_state_disconnected));
		    }
        return sb.toString();
    }
    
    /**
     * 发送应答Service消息，此处只处理发送。
     */
    public static void replyCall(VoipManager manager,long sessionId,long localSequenceId,long localQccNo,int message,int data,long remoteIp,short remotePort){
		try {
			// The int message becomes a short through its decimal string, so a value outside
			// -32768 to 32767 throws NumberFormatException and nothing is sent. The numeric
			// remoteIp is turned into address text by Ip2Number before sending.
			manager.reply(sessionId, localSequenceId, localQccNo, 
					Short.parseShort(String.valueOf(message)),
					Long.parseLong(String.valueOf(data))
					, Ip2Number.long2ip(remoteIp), remotePort);
		} catch (NumberFormatException e) {
			// Both failures are only printed, never rethrown, so the caller cannot tell that the
			// reply was not sent.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	

    /**
     * 返回通话页面的Notification
     */
    public static Notification backToBossmailQ(Context context){
    	return VoipVideoNotifications.showNotificationForCall();
    }
    
    /**
     * 检查网络是否可用，不可用时弹出提示框
     */
    public static boolean isNet(Context context){
    	
    	// Returns true only when the system network is available and IS_ACCOUNT_ONLINE equals 0.
    	// Both other cases show the same failure dialog and return false.
    	boolean isNet = false;
    	if(ZzyUtil.isSystemNetAvailable(context)){
    		// Here 0 counts as online; any other value takes the failure branch.
    		if(0 == GlobalData.IS_ACCOUNT_ONLINE){
    			isNet = true;
    		}else{
    			VoipDialog.callingFailNetDialog();
    		}
    	}else{
    		VoipDialog.callingFailNetDialog();
    	}
    	
    	return isNet;
    }
}
