/*
 * Adapts a CallLog for list display: head picture, person name, time text and a styled call-state
 * line. The time text is worked out once, using a today, current-year or older format. The
 * call-state line asks VoipModel or VoipAudioModel for a comma-separated state string and turns it
 * into text with an icon. The class also defines the view type ids used by PerCallRecordAdapter.
 */
package com.ixvitro.bossmailQNew.activity.callrecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;

import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipModel;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class CallRecordItem implements Serializable {
	protected CallLog callLog;
	private SpannableString recentMsgSs;
	private static final long serialVersionUID = 1L;
	private String timeStr;
	
	/**
	 * View type ids for PerCallRecordAdapter: title row 0, menu row 1, call rows 2. TYPE_COUNT
	 * must stay one above the largest id, because ListView expects types from 0 to count - 1.
	 */
	public static final int TYPE_MENU = 1;
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_DATA = 2;
	public static final int TYPE_COUNT = 3;
	
	public long getId(){
		return this.callLog.getCallRecord().id;
	}
	
	public BaseChat getBaseChat(){
		return this.callLog.getBaseChat();
	}
	
	public String getTelno(){
		return this.callLog.getCallRecord().telno;
	}
	
	public CallRecordItem(CallLog callLog){
		this.callLog = callLog;
	}
	
	public Bitmap getHeadPic(Context context){
		return callLog.getPerson().getHeadPic(context);
	}
	
	public SpannableString getRecentMessage(Context context){
		if(null==recentMsgSs){
			boolean isSend = callLog.isSend();
			// Video calls are described by VoipModel and all others by VoipAudioModel. Both return
			// text split on commas, where field 1 is the icon resource id and field 2 is the shown
			// result; field 0 is not used here.
			if(callLog.getCallRecord().isVoipVideo()){
				String info[]= VoipModel.getInstance()
						.getCallRecordStateStrById(context,callLog.getCallRecord(),false).split(",");
				// A state string with fewer than three fields throws
				// ArrayIndexOutOfBoundsException. A non-numeric field 1 throws
				// NumberFormatException.
				int iconResId = Integer.valueOf(info[1]);
				String result = info[2];
				
				return VoipModel.getInstance().getCallStateWithIconByResIdAndIsSend(context, iconResId, result, "", isSend);
			}else{
				String info[]= VoipAudioModel.getInstance()
						.getCallRecordStateStrById(context,callLog.getCallRecord(),false).split(",");
				int iconResId = Integer.valueOf(info[1]);
				String result = info[2];
				
				return VoipAudioModel.getInstance().getCallStateWithIconByResIdAndIsSend(context, iconResId, result, "", isSend);
			}
		}else{
			return recentMsgSs;
		}
	}
	
	/**
	 * Worked out once and then cached. setCallLog resets it.
	 */
	public String getTimeStr(){
		if(null==timeStr){
			// Today is checked first because a time from today also falls in the current year and
			// would otherwise get the day format.
			if(DateUtil.isToday(callLog.getTime())){
				timeStr =  DateUtil.DateToString2(new Date(callLog.getTime()));
			}else if(DateUtil.isCurrentYear(callLog.getTime())){
				timeStr = DateUtil.DateToStringDay(new Date(callLog.getTime()));
			}else{
				timeStr = DateUtil.DateToString(new Date(callLog.getTime()));
			}
		}
		
		return timeStr;
	}
	
	public Date getTime(){
		return new Date(callLog.getTime());
	}
	
	public String getPersonNameStr(){
		return callLog.getPerson().name;
	}
	
	public Intent getHeadPicIntent(Context context){
		return PersonInfo.getPersonInfoIntent(context, -1, callLog.getPerson());
	}
	
	public CallLog getCallLog(){
		return this.callLog;
	}
	
	public void setCallLog(CallLog callLog){
		this.callLog = callLog;
		this.timeStr = null;
	}
}
