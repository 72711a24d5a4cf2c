/*
 * Holds process-wide VoIP state behind a lazily created singleton. This covers bindings to three
 * services, the speaker, mute and calling flags, the last media ack, and the id of the current
 * call record. Each binding has a connection, a bound flag and a service reference. Setting a
 * connection raises its flag, and the matching unbind method calls unbindService on
 * GlobalData.globalContext only while that flag is up. It then drops the connection and clears the
 * static callback in the matching connection class. Call records go through CallRecordDB keyed on
 * curId, and the last two methods turn a record into chat text marked by VOIP_PREFIX.
 */
package com.ixvitro.bossmailQNew.activity.voip;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixvitro.bossmailQ.csipsimple.api.ISipService;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.ChatModel;
import com.ixvitro.bossmailQNew.activity.voip.conn.MyVoipRegisterServiceConnection;
import com.ixvitro.bossmailQNew.activity.voip.conn.MyVoipServiceConnection;
import com.ixvitro.bossmailQNew.activity.voip.conn.MyVoipingServiceConnection;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipService;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.database.CallRecordDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckRecv;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;

public class VoipModel {
	private Logger logger = Logger.getLogger(VoipModel.class);
	public WeakReference<Activity> activity;

	private static VoipModel instance = null;

	/**
	 * Created on the first call and returned unchanged afterwards. The bindings and call state
	 * below are shared by every caller.
	 */
	public static VoipModel getInstance() {
		if (instance == null) {
			instance = new VoipModel();
		}
		return instance;
	}

	private VoipService voipService;
	
	private SMessageSingleMediaAckRecv singleMediaAckRecv;
	
	public SMessageSingleMediaAckRecv getSingleMediaAckRecv() {
		return singleMediaAckRecv;
	}
	public void setSingleMediaAckRecv(SMessageSingleMediaAckRecv singleMediaAckRecv) {
		this.singleMediaAckRecv = singleMediaAckRecv;
	}
	private boolean isCalling = false;
	private boolean speakerOpen=false;
	private boolean muteOpen=false;
	private ServiceConnection connectionRegister;
	private ServiceConnection connectionVoiping;
	private boolean IsRegisterServiceRegister;
	private boolean IsRegisterServiceVoing;
	private boolean IsRegisterVoipService;
	private boolean isRejectTempChat=false;
	private ISipService serviceVoiping;

	private ISipService serviceRegister;

	private ServiceConnection voipServerConn;

	/**
	 * Row id returned by the last insertCallRecord. The lookup, update and formatting methods use
	 * it to find the live call's record.
	 */
	private long curId;

	private ChatModel model;
	
	public boolean isRejectTempChat() {
		return isRejectTempChat;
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
	 * The flag is lowered before unbinding, so an unbind that throws is only logged and not
	 * retried. The connection and callback are cleared even if the flag was already down. Unlike
	 * the other two unbind methods, this one leaves serviceRegister as it is.
	 */
	public void unbindVoipRegisterService() {
		if (connectionRegister != null) {
			if (IsRegisterServiceRegister) {
				IsRegisterServiceRegister = false;
				try {
					GlobalData.globalContext.unbindService(connectionRegister);
				} catch (Exception e) {
					logger.error("unbindVoipRegisterService():", e);
				}
			}
			connectionRegister = null;
			MyVoipRegisterServiceConnection.setiRegisterServiceConnectCallback(null);
		}
	}

	public void setIsRegisterServiceRegister(boolean isRegisterServiceRegister) {
		IsRegisterServiceRegister = isRegisterServiceRegister;
	}

	public boolean isIsRegisterServiceRegister() {
		return IsRegisterServiceRegister;
	}

	public ISipService getServiceRegister() {
		return serviceRegister;
	}

	public void setServiceRegister(ISipService serviceRegister) {
		this.serviceRegister = serviceRegister;
	}

	public ServiceConnection getConnectionRegister() {
		return connectionRegister;
	}

	/**
	 * Storing a connection also marks it bound, which is what later lets unbindVoipRegisterService
	 * call unbindService. Passing null still sets the flag.
	 */
	public void setConnectionRegister(ServiceConnection connectionRegister) {
		this.connectionRegister = connectionRegister;
		IsRegisterServiceRegister = true;
	}

	public void unbindVoipingService() {
		logger.error("unbindVoipingService():");
		if (connectionVoiping != null) {
			if (IsRegisterServiceVoing) {
				IsRegisterServiceVoing = false;
				try {
					GlobalData.globalContext.unbindService(connectionVoiping);
				} catch (Exception e) {
					logger.error("unbindVoipingService():", e);
				}
			}
			// The service reference is dropped along with the connection, so getServiceVoiping
			// returns null after unbinding.
			serviceVoiping = null;
			connectionVoiping = null;
			MyVoipingServiceConnection.setiVoipingServiceCallback(null);
		}
	}

	public void unbindVoipService() {
		if (voipServerConn != null) {
			if (IsRegisterVoipService) {
				IsRegisterVoipService = false;
				try {
					GlobalData.globalContext.unbindService(voipServerConn);
				} catch (Exception e) {
					logger.error("unbindVoipService():", e);
				}
			}
			voipService = null;
			voipServerConn = null;
			MyVoipServiceConnection.setVoipServiceConnCallback(null);
		}
	}

	public boolean isIsRegisterVoipService() {
		return IsRegisterVoipService;
	}

	public boolean isIsRegisterServiceVoing() {
		return IsRegisterServiceVoing;
	}

	public void setIsRegisterVoipService(boolean isRegisterVoipService) {
		IsRegisterVoipService = isRegisterVoipService;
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
	 * Like the other connection setters, this marks the binding as registered whatever value is
	 * passed.
	 */
	public void setConnectionVoiping(ServiceConnection connectionVoiping) {
		this.connectionVoiping = connectionVoiping;
		IsRegisterServiceVoing = true;
	}

	public ServiceConnection getVoipServerConn() {
		return voipServerConn;
	}

	public void setVoipServerConn(ServiceConnection voipServerConn) {
		this.voipServerConn = voipServerConn;
		IsRegisterVoipService = true;
	}

	public VoipService getVoipService() {
		return voipService;
	}

	public void setVoipService(VoipService voipService) {
		this.voipService = voipService;
	}

	public boolean isCalling() {
		return isCalling;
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

	public void setCalling(boolean isCalling) {
		this.isCalling = isCalling;
	}

	public void insertCallRecord(CallRecord callRecord) {
		CallRecordDB callRecordDB = new CallRecordDB();
		// The returned id becomes curId, so later getCurCallRecordById and
		// updateCallRecord(boolean, long, long, long) calls act on this record.
		curId = callRecordDB.insertCallRecord(callRecord);
	}

	public int updateCallRecord(CallRecord callRecord) {
		CallRecordDB callRecordDB = new CallRecordDB();
		return callRecordDB.updateCallRecord(callRecord);

	}

	public void updateCallRecord(boolean isAnswer, long startTime, long endTime, long state) {
		// Does nothing if no record exists for curId. isanswer and state are always overwritten.
		// Times change only for state 4, and only one of them, with a negative value meaning
		// "leave unset". For example, (true, 1000, -1, 4) sets starttime to 1000, and (true, -1,
		// 2000, 4) sets endtime to 2000. If both are non-negative or both are negative, neither
		// changes.
		CallRecord callRecord = getCurCallRecordById();
		if (callRecord != null) {
			callRecord.isanswer = isAnswer;
			callRecord.state = state;
			// state 4: answered call
			if (callRecord.state == 4) {

				if (endTime < 0 && startTime >= 0) {
					callRecord.starttime = startTime;
				} else if (startTime < 0 && endTime >= 0) {
					callRecord.endtime = endTime;
				}

			}
			// Saved through the CallRecord overload. Its returned row count is ignored here.
			updateCallRecord(callRecord);

		}

	}

	public CallRecord getCurCallRecordById() {
		CallRecordDB callRecordDB = new CallRecordDB();
		return callRecordDB.getCallRecordById(curId);
	}

	/**
	 * Marks chat text as a call entry. getCallStateWithIconByResId covers exactly this many
	 * leading characters with an image.
	 */
	public final static String VOIP_PREFIX = "[voip]";

	/**
	 * 显示聊天框中的通话文本，转换为需要的文本加上一个语音记录的图片。
	 */
	public String getCallRecordStateStrById(Context context,
			CallRecord callRecord, boolean isUpdateDb) {
		// Strings for states 0 to 4 are the prefix, a comma, a fixed number, a comma and localized
		// text. States other than 4 also have a space after the second comma. Any other state
		// returns plain chat text with no prefix.
		String curStateString = "";
		if (callRecord.state == 4) {
			VoipService voipService = VoipModel.getInstance().getVoipService();
			// A state-4 record shows the in-call text instead of a duration only when all of these
			// hold: it is the live record (curId), the singleton is calling, the service reports
			// call state 5, and the caller is not writing to the database.
			if (voipService != null
					&& VoipModel.getInstance().isCalling()
					&& callRecord.id == curId
					&& voipService.voipInfo.getCallState() == 5
					&& !isUpdateDb) {
				curStateString = VOIP_PREFIX+ ",2130838180,"+ context.getResources().getString(R.string.call_state_confirmed);
			} else {
				// Once a call is no longer live, or when saving, the text ends with the duration
				// DateUtil builds from starttime and endtime.
				String timestr = DateUtil.converLongTimeToStr(
						callRecord.starttime, callRecord.endtime);
				curStateString = VOIP_PREFIX+ ",2130838180,"+ context.getResources().getString(R.string.outcall_already_call_newest) + timestr;
			}
		} else if (callRecord.state == 1) {
			curStateString = VOIP_PREFIX + ",2130838186, "
					+ context.getResources().getString(R.string.incall_missed_call_newest);
		} else if (callRecord.state == 0) {
			// For states 0 and 3, isout picks the outgoing or incoming wording. Incoming state 0
			// uses the same missed-call text as state 1.
			if (callRecord.isout)
				curStateString = VOIP_PREFIX + ",2130838186, "
						+ context.getResources().getString(R.string.outcall_no_answer_newest);
			else
				curStateString = VOIP_PREFIX + ",2130838186, "
						+ context.getResources().getString(R.string.incall_missed_call_newest);
		} else if (callRecord.state == 2) {
			curStateString = VOIP_PREFIX + ",2130838186, "
					+ context.getResources().getString(R.string.outcall_cancel_call_newest);
		} else if (callRecord.state == 3) {
			if (callRecord.isout)
				curStateString = VOIP_PREFIX + ",2130838186, "
						+ context.getResources().getString(R.string.outcall_reject_call_newest);
			else
				curStateString = VOIP_PREFIX + ",2130838186, "
						+ context.getResources().getString(R.string.incall_reject_call_newest);
		} else {
			curStateString = context.getResources().getString(R.string.chat_voip_msg_content);
		}
		return curStateString;
	}

	public SpannableString getCallStateWithIconByResId(Context context,
			int resId, String callstate) {
		Drawable d = context.getResources().getDrawable(resId);
		// The icon is drawn at 80% of its size, using integer division: a 40x30 drawable becomes
		// 32x24.
		d.setBounds(0, 0, d.getIntrinsicWidth() * 8 / 10, d.getIntrinsicHeight() * 8 / 10);
		SpannableString spannable = new SpannableString(VOIP_PREFIX+ callstate);
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// The span covers characters 0 to 6, the length of "[voip]", so the prefix is drawn as the
		// icon and callstate follows it as text.
		spannable.setSpan(span, 0,VOIP_PREFIX.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;

	}

}
