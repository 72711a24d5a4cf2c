/*
 * Process-wide singleton holding the state of a VoIP audio call. This includes the speaker and
 * mute flags, the bound SIP service handles, the id of the current call record, and helpers that
 * store call records through CallRecordDB. insertCallRecord sets curId, and getCurCallRecordById
 * and the four-argument updateCallRecord then work on that row, so for a given call the insert
 * must come first. Two text helpers render a record as a "[voip]"-prefixed status string and draw
 * each "[voip]" marker in a string as an icon.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.ChatModel;
import com.ixvitro.bossmailQNew.activity.voip.conn.MyVoipingServiceConnection;
import com.ixvitro.bossmailQNew.activity.voip.entity.VoipSession;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipViewUtils;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckRecv;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class VoipAudioModel {
	private Logger logger = Logger.getLogger("");
	private boolean IsRegisterServiceVoing;
	private ISipService serviceVoiping;
	private ServiceConnection connectionVoiping;
	private boolean speakerOpen = false;
	private boolean muteOpen = false;
	private static VoipAudioModel instance;
	private long curId;
	private ChatModel model;
	private boolean isRejectTempChat = false;
	private ISipService callService;

	private static final String VOIP_PREFIX = "[voip]";

	public WeakReference<Activity> activity;

	public SMessageSingleMediaAckRecv singleMediaAckRecv = null;

	public static VoipAudioModel getInstance() {
		if (instance == null) {
			instance = new VoipAudioModel();
		}
		return instance;
	}

	public boolean isRejectTempChat() {
		return isRejectTempChat;
	}

	public ISipService getCallService() {
		return callService;
	}

	public void setCallService(ISipService callService) {
		this.callService = callService;
	}

	public void setRejectTempChat(boolean isRejectTempChat) {
		this.isRejectTempChat = isRejectTempChat;
	}

	public boolean isSpeakerOpen() {
		return speakerOpen;
	}

	public void setSpeakerOpen(boolean speakerOpen) {
		this.speakerOpen = speakerOpen;
	}

	public boolean isMuteOpen() {
		return muteOpen;
	}

	public void setMuteOpen(boolean muteOpen) {
		this.muteOpen = muteOpen;
	}

	/**
	 * Does nothing unless a connection was stored. The bound flag is cleared before unbinding, so
	 * a failing unbind is only logged and not retried. The service, the connection and the static
	 * callback are then dropped.
	 */
	public void unbindVoipingService() {
		logger.error("unbindVoipingService():");
		if (connectionVoiping != null) {
			if(IsRegisterServiceVoing){
				IsRegisterServiceVoing = false;
				try{
					GlobalData.globalContext.unbindService(connectionVoiping);
				}catch(Exception e){
					logger.error("unbindVoipingService():",e);
				}
			}
			serviceVoiping = null;
			connectionVoiping = null;
			MyVoipingServiceConnection.setiVoipingServiceCallback(null);
		}
	}

	public boolean isIsRegisterServiceVoing() {
		return IsRegisterServiceVoing;
	}

	public void setIsRegisterServiceVoing(boolean isRegisterServiceVoing) {
		IsRegisterServiceVoing = isRegisterServiceVoing;
	}

	public ISipService getServiceVoiping() {
		return serviceVoiping;
	}

	public void setServiceVoiping(ISipService serviceVoiping) {
		this.serviceVoiping = serviceVoiping;
	}

	public ServiceConnection getConnectionVoiping() {
		return connectionVoiping;
	}

	/**
	 * Storing a connection also marks it as bound. That flag is what makes unbindVoipingService
	 * call unbindService for it.
	 */
	public void setConnectionVoiping(ServiceConnection connectionVoiping) {
		this.connectionVoiping = connectionVoiping;
		IsRegisterServiceVoing = true;
	}

	public long getCurId() {
		return curId;
	}

	public void setCurId(long curId) {
		this.curId = curId;
	}

	public ChatModel getModel() {
		return model;
	}

	public void setModel(ChatModel model) {
		this.model = model;
	}

	public void insertCallRecord(CallRecord callRecord) {
		CallRecordDB db = new CallRecordDB();
		// The id returned by the insert becomes curId, which the lookup and the four-argument
		// update use afterwards.
		curId = db.insertCallRecord(callRecord);
	}

	public int updateCallRecord(CallRecord callRecord) {
		CallRecordDB db = new CallRecordDB();
		return db.updateCallRecord(callRecord);
	}

	public void updateCallRecord(boolean isanswer, long starttime, long endtime,
			long state) {
		// If no record exists for curId, the call does nothing.
		CallRecord callRecord = getCurCallRecordById();
		if (callRecord == null) {
			return;
		}
		callRecord.isanswer = isanswer;
		callRecord.state = state;
		// only the non-negative one of start and end time is stored
		if (state == CallRecord.ALREADY_CALL) {
			if (endtime < 0 && starttime >= 0) {
				callRecord.starttime = starttime;
			} else if (starttime < 0 && endtime >= 0) {
				callRecord.endtime = endtime;
			}
		}
		updateCallRecord(callRecord);
	}

	public CallRecord getCurCallRecordById() {
		CallRecordDB db = new CallRecordDB();
		return db.getCallRecordById(curId);
	}

	public String getCallRecordStateStrById(Context context, CallRecord record,
			boolean isSend) {
		String result = "";
		// Every known state is prefixed as "[voip],<state>," ahead of its readable text.
		String voip = VOIP_PREFIX + "," + record.state + ",";
		if (record.state == CallRecord.ALREADY_CALL) {
			VoipQServerCommunication communication = VoipQServerCommunication
					.newInstance();
			// The duration text is used unless all of these hold: the communicator is calling, the
			// record is the current one, its call state is CONFIRMED, and the message is not the
			// sender's copy. Only then is the call_state_confirmed text shown.
			if (!communication.isCalling || (record.id != curId)
					|| (communication.voipInfo.getCallState() != VoipSession.InvState.CONFIRMED || isSend)) {
				result = voip
						+ DateUtil.converLongTimeToStrForCall(record.starttime,
								record.endtime);
			} else {
				result = voip
						+ context.getResources().getString(
								R.string.call_state_confirmed);
			}
		} else if (record.state == CallRecord.DONT_ANSWER) {
			result = voip
					+ context.getResources().getString(
							R.string.incall_missed_call_newest);
		} else if (record.state == CallRecord.NO_ANSWER) {
			// isout picks outgoing or incoming wording. An incoming NO_ANSWER uses the same
			// missed-call text as DONT_ANSWER.
			if (record.isout) {
				result = voip
						+ context.getResources().getString(
								R.string.outcall_no_answer_newest);
			} else {
				result = voip
						+ context.getResources().getString(
								R.string.incall_missed_call_newest);
			}
		} else if (record.state == CallRecord.CANCEL_CALL) {
			result = voip
					+ context.getResources().getString(
							R.string.outcall_cancel_call_newest);
		} else if (record.state == CallRecord.REJECT_CALL) {
			if (record.isout) {
				result = voip
						+ context.getResources().getString(
								R.string.outcall_reject_call_newest);
			} else {
				result = voip
						+ context.getResources().getString(
								R.string.incall_reject_call_newest);
			}
		} else {
			// Unknown states return the generic VoIP text with no prefix.
			result = context
					.getResources().getString(R.string.chat_voip_msg_content);
		}
		return result;
	}

	public SpannableString getCallStateWithIconByResIdAndIsSend(Context context,
			int resId, String callState, String voip, boolean isSend) {
		// The icon resource is chosen from resId and isSend, then decoded at 0.6 scale.
		int resAudioId = VoipViewUtils.getVoipAudioResIdByStateAndIsSend(resId,
				isSend);
		Bitmap imgAudio = BitmapUtil.decodeResource(resAudioId, 0.6F, context);
		// The title puts a "[voip]" marker and two spaces before callState. Every "[voip]" in the
		// title, including any inside the voip argument, gets its own ImageSpan using the same
		// bitmap, baseline-aligned.
		String title = voip + "[voip]  " + callState;
		SpannableString ss = new SpannableString(title);
		Pattern patternname = Pattern.compile("\\[voip\\]");
		Matcher matchername = patternname.matcher(title);
		while (matchername.find()) {
			ImageSpan span0 = new ImageSpan(context, imgAudio, 1);
			ss.setSpan(span0, matchername.start(), matchername.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
