/*
 * Video-call counterpart of the audio model. It is a singleton holding speaker and mute flags, the
 * current call record id, a pending single-media ack and an unregister flag, with the same
 * call-record storage and "[voipvideo]" status and icon helpers. Compared with the audio model,
 * updating an answered call writes both start and end times. Its status text checks only whether a
 * SIP call is in progress, not the call state.
 */
package com.ixvitro.bossmailQNew.activity.voip.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.ChatModel;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipVideoCallUtils;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipViewUtils;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckRecv;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaRecv;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class VoipModel {
	private Logger logger = Logger.getLogger("");
	private boolean speakerOpen = false;
	private boolean muteOpen = false;
	private static VoipModel instance;
	private long curId;
	private ChatModel model;
	private SMessageSingleMediaAckRecv singleMediaAckRecv = null;
	private boolean isNeedUnRegister = true;

	public static VoipModel getInstance() {
		if (instance == null) {
			instance = new VoipModel();
		}
		return instance;
	}
	
	/**
	 * Returns true only if the stored ack has the same revSid as recv and its mAck equals
	 * PC_MOBILE_ONLINE_OPERA_NOTICE. The ack is then cleared, so a second call with the same recv
	 * returns false.
	 */
	public boolean isNotInCall(SMessageSingleMediaRecv recv){
		if(singleMediaAckRecv != null && singleMediaAckRecv.revSid == recv.revSid && singleMediaAckRecv.mAck == VoipVideoCallUtils.PC_MOBILE_ONLINE_OPERA_NOTICE){
			setSingleMediaAckRecv(null);
			return true;
		}
		return false;
	}

	public boolean isSpeakerOpen() {
		return speakerOpen;
	}

	public boolean isNeedUnRegister() {
		return isNeedUnRegister;
	}

	public void setNeedUnRegister(boolean isNeedUnRegister) {
		this.isNeedUnRegister = isNeedUnRegister;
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

	public void setSingleMediaAckRecv(
			SMessageSingleMediaAckRecv singleMediaAckRecv) {
		this.singleMediaAckRecv = singleMediaAckRecv;
	}

	public void insertCallRecord(CallRecord callRecord) {
		CallRecordDB db = new CallRecordDB();
		// The returned id becomes curId, the row that the lookup and the four-argument update act
		// on later.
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
		// Both times are written as given, negative values included. For example, starttime 1000
		// and endtime -1 stores -1 as the end.
		if (state == CallRecord.ALREADY_CALL) {
			callRecord.starttime = starttime;
			callRecord.endtime = endtime;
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
		// Every known state is prefixed as "[voipvideo],<state>,"; the record is logged first.
		String voip = "[voipvideo]," + record.state + ",";
		logger.info("getCallRecordStateStrById:" + record);
		if (record.state == CallRecord.ALREADY_CALL) {
			// The confirmed text appears only while a SIP call is in progress, the record is the
			// current one, and the message is not the sender's copy. Otherwise the duration from
			// starttime and endtime is shown.
			if (!VoipQServerCommunicator.newInstance().isSipCalling()
					|| (record.id != curId) || isSend) {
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
			// isout picks outgoing or incoming wording. An incoming NO_ANSWER shares the
			// missed-call text with DONT_ANSWER.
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
		int resAudioId = VoipViewUtils
				.getVoipVideoResIdByStateAndIsSend(resId, isSend);
		Bitmap imgAudio = BitmapUtil.decodeResource(resAudioId, 0.6F, context);
		// The title puts a "[voipvideo]" marker, two spaces and the video chat label before
		// callState.
		String title = voip + "[voipvideo]  " + context.getString(R.string.voip_video_chat_record) + callState;
		SpannableString ss = new SpannableString(title);
		// Each "[voipvideo]" occurrence, including any inside the voip argument, gets its own
		// baseline-aligned ImageSpan drawn from the same 0.6-scale bitmap.
		Pattern patternname = Pattern.compile("\\[voipvideo\\]");
		Matcher matchername = patternname.matcher(title);
		while (matchername.find()) {
			ImageSpan span0 = new ImageSpan(context, imgAudio, 1);
			ss.setSpan(span0, matchername.start(), matchername.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
