/*
 * Moves an ongoing video call to the background: it shows a hint toast, posts a status bar
 * notification whose tap reopens CallVoipVideoActivity, and finishes the visible activity. Every
 * method goes through GlobalData.globalContext, so it must be set first. The cancel methods remove
 * either one notification by id or all of this app's notifications.
 */
package com.ixvitro.bossmailQNew.activity.voip.widgets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.comm.VoipConstant;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipVideoCallUtils;
import com.ixvitro.bossmailQNew.data.GlobalData;

public class VoipVideoNotifications {
   
    public static String VOIP_FROM_NOTIFY="voip_from_notify";
    
    /**
     * 显示电话相关的通知
     */
    public static Notification showNotificationForCall(){
        showBackVoipVideoPause();
        NotificationManager nm = (NotificationManager) GlobalData.globalContext.getSystemService(GlobalData.globalContext.NOTIFICATION_SERVICE);	
        // show the Call icon in the notification bar
        String callState=VoipVideoCallUtils.getCallStateBySession(GlobalData.globalContext);
        long when = System.currentTimeMillis();
        
        
        Intent i = new Intent(GlobalData.globalContext, CallVoipVideoActivity.class);
        // SINGLE_TOP together with CLEAR_TOP brings back an existing activity instance instead of
        // stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before creating
		// this one.
		PendingIntent qidong = PendingIntent.getActivity(GlobalData.globalContext,0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
        
		Notification.Builder mBuilder= new Notification.Builder(GlobalData.globalContext);
	    mBuilder.setContentTitle(callState);
	    mBuilder.setContentText(callState);
	    mBuilder.setSmallIcon(android.R.drawable.stat_sys_phone_call);
	    mBuilder.setContentIntent(qidong);
	    
	    // FLAG_AUTO_CANCEL removes the notification once the user taps it.
	    Notification notification = mBuilder.getNotification();
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
	    
        
        // A fixed id, so a later post replaces this notification and cancelNotificationById can
        // remove it.
        nm.notify(VoipConstant.CALL_NOTIF_ID, notification);
        
        // Finishing the activity after posting leaves the notification as the way back into the
        // call.
        if(CallVoipVideoActivity.instance!=null){
        		CallVoipVideoActivity.instance.finish();
        }
        
        return notification;
    }
    public static void showBackVoipVideoPause(){
    	Toast t = Toast.makeText(GlobalData.globalContext, 
    			GlobalData.globalContext.getString(R.string.voip_video_back_hint), Toast.LENGTH_LONG);
    	// Shows the toast near the top, 50 px down.
    	t.setGravity(Gravity.TOP, 0, 50);
    	t.show();
    }
    public static void cancelNotification(){
    	NotificationManager nm = (NotificationManager) GlobalData.globalContext.getSystemService(GlobalData.globalContext.NOTIFICATION_SERVICE);	
    	// cancelAll removes every notification this app has posted, not only the call one.
    	nm.cancelAll();
    }
    
    public static void cancelNotificationById(int id){
    	NotificationManager nm = (NotificationManager) GlobalData.globalContext.getSystemService(GlobalData.globalContext.NOTIFICATION_SERVICE);	
    	nm.cancel(id);
    }
}
