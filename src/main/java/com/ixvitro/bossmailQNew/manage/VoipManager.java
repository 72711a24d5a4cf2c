/*
 * Builds outgoing call requests and call answers and queues them under the "QServer" key of
 * BQQueueManager's send lists, and also handles incoming call payloads. execute parses a raw
 * payload and sends type 155 to the invite handling and type 156 to the ack handling. Invites
 * either go through an offline batch path, which records and rings, or a live path split into
 * audio and video handlers. Each live handler either records the call through one of the two
 * record managers or starts the incoming-call activity. Acks go to the audio or the video
 * communicator singleton, but only while that communicator reports a call in progress.
 */
package com.ixvitro.bossmailQNew.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipActivity;
import com.ixvitro.bossmailQNew.activity.voip.CallVoipVideoActivity;
import com.ixvitro.bossmailQNew.activity.voip.callback.IVoipMessageCallback;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipCallRecordManager;
import com.ixvitro.bossmailQNew.activity.voip.manager.VoipRecordManager;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipCallUtils;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckRecv;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaAckSend;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaRecv;
import com.ixvitro.bossmailQNew.socket.data.SMessageSingleMediaSend;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.Ip2Number;
import com.ixvitro.bossmailQNew.util.NetUtil;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class VoipManager {
	private Logger logger = Logger.getLogger("");
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static VoipManager voipManager = null;
	/**
	 * Reused for every incoming-call launch and overwritten each time one of the handlers starts
	 * an activity.
	 */
	private Intent intent;
	/**
	 * Holds the parser for the latest payload; execute replaces it on every call, even for types
	 * it does not handle.
	 */
	private DataParser dp;
	/**
	 * Audio paths record calls through mCallRecordManager; video paths use mVoipRecordMg, which
	 * also takes an audio flag.
	 */
	private VoipCallRecordManager mCallRecordManager = new VoipCallRecordManager();
	private VoipRecordManager mVoipRecordMg = new VoipRecordManager();

	
	private VoipManager(){ }
	
	public static VoipManager getInstance(){
		if(voipManager == null){
			voipManager = new VoipManager();
		}
		return voipManager;
	}
	
	/**
	 * 向qServer发送电话请求
	 * @param sid
	 * @param mint
	 * @param mip
	 * @param mport
	 * @param ui
	 * @throws IOException 
	 */
	public void sendCallRequet(long sid, short mint, String mip, short mport, IVoipMessageCallback ui) throws IOException{
		// The dotted IP string is converted to a number by Ip2Number.ip2long before the message is
		// built, so a malformed address fails here as an IOException.
		SMessageSingleMediaSend message = new SMessageSingleMediaSend(sid, mint, Ip2Number.ip2long(mip), mport);
		message.setmCallback(ui);
		logger.info("_send message:" + message.toString());
		
		// The message is only placed on the QServer queue; this method does not wait for any
		// response.
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(message);
	}
	
	/**
	 * 向qServer发送应答请求
	 * @param sidHight
	 * @param sidLow
	 * @param mCallFrom
	 * @param mint
	 * @param update_time
	 * @param mip
	 * @param mport
	 * @throws IOException 
	 */
	public void sendReplyRequet(long sidHight, long sidLow, long mCallFrom, short mint, long update_time,
			String mip, short mport) throws IOException {
		ZzyUtil.printMessage("mTo:" + mCallFrom);
		// Same queueing as sendCallRequet, but for an answer message carrying both halves of the
		// session id and the caller id.
		SMessageSingleMediaAckSend message = new SMessageSingleMediaAckSend(sidHight, sidLow, mCallFrom, mint, update_time, Ip2Number.ip2long(mip), mport);
		logger.info("_sendReplyRequet_send message:" + message.toString());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(message);
	}
	
	/**
	 * Same as sendReplyRequet except that the IP is already numeric, so no address conversion
	 * happens.
	 */
	public void sendRequet(long sidHigh, long sidLow, long mCallFrom, short mint, long update_time, long ip,
			short mport) throws IOException{
		ZzyUtil.printMessage("mTo:" + mCallFrom);
		SMessageSingleMediaAckSend message = new SMessageSingleMediaAckSend(sidHigh, sidLow, mCallFrom, mint, update_time, ip, mport);
		logger.info("_sendRequet_send message:" + message.toString());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(message);
	}
	
	/**
	 * Example: type 155 parses an invite and handles it as a live, non-batch message, 156 parses
	 * an ack, and any other type builds the parser but does nothing with it.
	 */
	public void execute(byte[] value, long type) throws ConvertDataException{
		dp = new DataParser(value);
		if(type == 155L){
			// The false and zero arguments select the live path; the offline-time and last-sid
			// values matter only for batches.
			executeInviteLogic(dp,false,0,0,false);
		}else if(type == 156L){
			executeAckLogic(dp);
		}
	}

	
	/**
	 * Video-only ack delivery: the ack is passed to VoipQServerCommunicator while it reports a
	 * call, and otherwise it is dropped.
	 */
	private void executeAckVoipLogic(DataParser dp) throws ConvertDataException {
		SMessageSingleMediaAckRecv message = new SMessageSingleMediaAckRecv();
		message.convertByDp(dp);
		logger.info("I receive a SMessageSingleMediaAckRecv from qserver:" + message.toString());
        logger.debug("sip video call ack message from qs....");
		if (VoipQServerCommunicator.newInstance().isCalling()) {
			VoipQServerCommunicator.newInstance().receive(message);
		}
	}
		
	/**
	 * Audio acks get one delayed second chance through the timer below, while video acks are
	 * dropped when no video call is in progress.
	 */
	private void executeAckLogic(DataParser dp)
			throws ConvertDataException {
		final SMessageSingleMediaAckRecv message = new SMessageSingleMediaAckRecv();
		message.convertByDp(dp);
		logger.info("I receive a SMessageSingleMediaAckRecv from qserver:" + message.toString());
		if(!message.isVoipVideo()){
            logger.debug("sip audio call ack message from qs....");
			if (VoipQServerCommunication.newInstance().isCalling) {
				VoipQServerCommunication.newInstance().receive(message);
			} else {
				/**
				 * 尚未处于通话中，1秒后若已在通话中再投递这条应答
				 */
				final Timer timer = new Timer();
				// This task only delivers the ack if a call has started by the time it runs after
				// 1000 ms. If isCalling is still false then, the ack is never delivered. The timer
				// is cancelled after the task runs either way.
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if (VoipQServerCommunication.newInstance().isCalling) {
							VoipQServerCommunication.newInstance().receive(message);
						}
						timer.purge();
						timer.cancel();
					}
				}, 1000);
			}
		}else{
            logger.debug("sip video call ack message from qs....");
			if (VoipQServerCommunicator.newInstance().isCalling()) {
				VoipQServerCommunicator.newInstance().receive(message);
			}
		}
	}

	/**
	 * isBatch marks offline delivery: such invites are only recorded and rung, never answered or
	 * shown as a live call screen.
	 */
	public void executeInviteLogic(DataParser dp, boolean isBatch, long offSideSvrTime, long lastOffSideMsgSid, boolean isVoipMsgOmitMsgDoNotDisturb) throws ConvertDataException {
		SMessageSingleMediaRecv message = new SMessageSingleMediaRecv();
		message.convertByDp(dp);
		logger.info("I receive a SMessageSingleMediaRecv from qserver:" + message.toString());
		if (isBatch) {
			// 设置离线的接收任务的sid为最大sid
			message.revSid = lastOffSideMsgSid;
			// Logs the absolute gap between server time and message time; offSideSvrTime 5000 and
			// update_time 3000 log 2000.
			logger.info("I receive a offline voip message from qserver:" + Math.abs(offSideSvrTime - message.update_time));
			// Non-audio invites go to mVoipRecordMg with the audio flag; audio invites go to
			// mCallRecordManager, which takes no such flag.
			if (!message.isVoipAudio()) {
				mVoipRecordMg.recordVoipForDisturb(message.isVoipAudio(), true, true, message.mFrom, message.revSid, message.update_time, isVoipMsgOmitMsgDoNotDisturb);
			} else {
				mCallRecordManager.recordVoipForDisturb(true, true, message.mFrom, message.revSid, message.update_time, isVoipMsgOmitMsgDoNotDisturb);
			}

			// The ring is requested once per offline invite processed.
			OfflineRingTimeHelper.getInstance().ring();
		} else {
			if (message.isVoipAudio()) {
				doNotOfflineVoipMessage(message, isVoipMsgOmitMsgDoNotDisturb);
			} else {
				executeNotOfflineVoipMessage(message, isVoipMsgOmitMsgDoNotDisturb);
			}
		}
	}
	
	/**
	 * Handles a live video invite in this order: the do-not-disturb check, then the network type,
	 * then a busy state, then a launch of the video call screen.
	 */
	private void executeNotOfflineVoipMessage(SMessageSingleMediaRecv incomingvoip, boolean isVoipMsgOmitMsgDoNotDisturb) {
		Person p = PersonCache.getPersonById(incomingvoip.mFrom);
		// An unknown caller gets an empty cache entry with 0 and an empty string, so later lookups
		// by this id find a Person.
		if (p == null) {
			PersonCache.insertEmptyNewPersonById(incomingvoip.mFrom, 0, "");
		}
		// The call is handled further only when this check returns true; otherwise it is recorded
		// with both flags false.
		if (ZzyUtil.doNotDisturb((short) 1, incomingvoip.mFrom)) {
			// On a 2G network the user sees a toast, the call is recorded and the method returns
			// without answering.
			if (NetUtil.is2G(GlobalData.globalContext)) {
				AndroidUtil.showShortToastNotUi(R.string.voip_video_net_cannot_support);
				mVoipRecordMg.recordVoipForDisturb(incomingvoip.isVoipAudio(), false, false, incomingvoip.mFrom, incomingvoip.revSid, incomingvoip.update_time, isVoipMsgOmitMsgDoNotDisturb);
				return;
			}

			VoipQServerCommunicator qs = VoipQServerCommunicator.newInstance();
			logger.info("isCalling:" + qs.isCalling());
			// Busy on a video call, or the video screen still exists: the new invite is answered
			// automatically and recorded as a repeat call.
			if (qs.isCalling() || CallVoipVideoActivity.instance != null) {
				//我当前在打电话，记录已二次呼叫
				long incomingId = incomingvoip.mFrom;
				long revSid = incomingvoip.revSid;
				long sidHigh = incomingvoip.mSidHigh;
				long sidLow = incomingvoip.mSidLow;
				long update_time = incomingvoip.update_time;
				// transfer is 1 for audio and 0 for video, so transfer ^ 1 sends 1 for a video
				// invite and 0 for an audio one.
				int transfer = (incomingvoip.isVoipAudio() ? 1 : 0);

				long mCallIP = 0;
				try {
					// If the conversion throws, mCallIP stays 0.
					mCallIP = Ip2Number.ip2long("0.0.0.0");
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}

				VoipCallUtils.replyCall(this, sidHigh, sidLow, incomingId, transfer ^ 1, 5, mCallIP, (short) 0);
				mVoipRecordMg.recordVoipForDisturb(transfer != 0, false, true, incomingId, revSid, update_time, isVoipMsgOmitMsgDoNotDisturb);
			} else {
				/**
				 * 判断是否正在语音呼叫中，
				 */
				if (VoipQServerCommunication.newInstance().isCalling) {
					mCallRecordManager.recordVoipForDisturb(false, true, incomingvoip.mFrom, incomingvoip.revSid, incomingvoip.update_time, isVoipMsgOmitMsgDoNotDisturb);
				} else {
					// When VoipModel reports that this invite is not in a call, the invite is
					// recorded and no screen opens.
					if (VoipModel.getInstance().isNotInCall(incomingvoip)) {
						logger.error("you are operated on pc....");
						mVoipRecordMg.recordVoipForDisturb(incomingvoip.isVoipAudio(), false, false, incomingvoip.mFrom, incomingvoip.revSid, incomingvoip.update_time, isVoipMsgOmitMsgDoNotDisturb);
						return;
					}
					// The video communicator instance is reset before the activity starts.
					VoipQServerCommunicator.newInstance().setInstanceNull();
					// The extra keys here must match the keys CallVoipVideoActivity reads;
					// renaming one on only one side loses that value.
					intent = new Intent(GlobalData.globalContext, CallVoipVideoActivity.class);
					intent.putExtra("is_voip_audio", incomingvoip.isVoipAudio());
					intent.putExtra("to_call_key", incomingvoip.mFrom);
					intent.putExtra("freeswitch_ip_key", incomingvoip.mIp);
					intent.putExtra("freeswitch_port_key", incomingvoip.mPort);
					intent.putExtra("call_type_key", "in_coming_type");
					intent.putExtra("rev_sid_key", incomingvoip.revSid);
					intent.putExtra("sid_hight_key", incomingvoip.mSidHigh);
					intent.putExtra("sid_low_key", incomingvoip.mSidLow);
					intent.putExtra("update_time", incomingvoip.update_time);
					// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the global
					// context rather than an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					GlobalData.globalContext.startActivity(intent);
				}
			}
		} else {
			mVoipRecordMg.recordVoipForDisturb(incomingvoip.isVoipAudio(), false, false, incomingvoip.mFrom, incomingvoip.revSid, incomingvoip.update_time, isVoipMsgOmitMsgDoNotDisturb);
		}

	}
	
	/**
	 * Handles a live audio invite: it is answered when an audio call is in progress, recorded when
	 * a video call is being received, checked against the stored ack, and otherwise opens the
	 * audio call screen.
	 */
	private void doNotOfflineVoipMessage(SMessageSingleMediaRecv incomingvoip, boolean isVoipMsgOmitMsgDoNotDisturb) {
		Person p = PersonCache.getPersonById(incomingvoip.mFrom);
		if (p == null) {
			PersonCache.insertEmptyNewPersonById(incomingvoip.mFrom, 0, "");
		}
		if (ZzyUtil.doNotDisturb((short) 1, incomingvoip.mFrom)) {
			VoipQServerCommunication qs = VoipQServerCommunication.newInstance();
			logger.info("isCalling:" + qs.isCalling);
			// Busy on audio: the answer is sent with the value 0 where the video path sends
			// transfer ^ 1, and with 5 as the status argument.
			if (qs.isCalling) {
				long incomingId = incomingvoip.mFrom;
				long revSid = incomingvoip.revSid;
				long sidHigh = incomingvoip.mSidHigh;
				long sidLow = incomingvoip.mSidLow;
				long update_time = incomingvoip.update_time;

				long mCallIP = 0;
				try {
					mCallIP = Ip2Number.ip2long("0.0.0.0");
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}

				VoipCallUtils.replyCall(this, sidHigh, sidLow, incomingId, 0, 5, mCallIP, (short) 0);
				mCallRecordManager.recordVoipForDisturb(false, true, incomingId, revSid, update_time, isVoipMsgOmitMsgDoNotDisturb);
			} else if (VoipQServerCommunicator.newInstance().isCalled()) {
				//我当前正接听新的视频电话，记录已二次呼叫
				long incomingId = incomingvoip.mFrom;
				long revSid = incomingvoip.revSid;
				long update_time = incomingvoip.update_time;

				mVoipRecordMg.recordVoipForDisturb(incomingvoip.isVoipAudio(), false, true, incomingId, revSid, update_time, isVoipMsgOmitMsgDoNotDisturb);
			} else {
				// An ack already stored for this same revSid with mAck 21 makes the invite count
				// as handled; it is recorded, and the stored ack is cleared so it cannot match
				// again.
				if (VoipAudioModel.getInstance().singleMediaAckRecv != null
						&& VoipAudioModel.getInstance().singleMediaAckRecv.revSid == incomingvoip.revSid
						&& VoipAudioModel.getInstance().singleMediaAckRecv.mAck == 21L) {
					logger.error("you are operated on pc....");
					mCallRecordManager.recordVoipForDisturb(false, false, incomingvoip.mFrom, incomingvoip.revSid, incomingvoip.update_time, isVoipMsgOmitMsgDoNotDisturb);
					VoipAudioModel.getInstance().singleMediaAckRecv = null;
					return;
				}
				// The audio communicator is reset before CallVoipActivity starts with the invite's
				// details.
				VoipQServerCommunication.newInstance().setInstanceNull();
				intent = new Intent(GlobalData.globalContext, CallVoipActivity.class);
				intent.putExtra("is_from_user_to_call", true);
				intent.putExtra("to_call_key", incomingvoip.mFrom);
				intent.putExtra("freeswitch_ip_key", incomingvoip.mIp);
				intent.putExtra("freeswitch_port_key", incomingvoip.mPort);
				intent.putExtra("call_type_key", "in_coming_type");
				intent.putExtra("rev_sid_key", incomingvoip.revSid);
				intent.putExtra("sid_hight_key", incomingvoip.mSidHigh);
				intent.putExtra("sid_low_key", incomingvoip.mSidLow);
				intent.putExtra("update_time", incomingvoip.update_time);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GlobalData.globalContext.startActivity(intent);
			}
		} else {
			mCallRecordManager.recordVoipForDisturb(false, false, incomingvoip.mFrom, incomingvoip.revSid, incomingvoip.update_time, isVoipMsgOmitMsgDoNotDisturb);
		}
	}
	
	/**
	 * With isStartTime false, arg1 is always 1; otherwise OfflineRingTimeHelper decides. msg must
	 * be non-null because its subject is read.
	 */
	public void notifyRing(boolean isStartTime, BaseChat msg) {
		boolean vibrator = false;
		if (!isStartTime) {
			vibrator = true;
		} else {
			vibrator = OfflineRingTimeHelper.getInstance().isRing();
		}

		Message message = new Message();
		// The value 550 in what and the bundle key must match the handling on the application
		// side.
		message.what = 550;
		message.obj = msg;
		message.arg1 = vibrator ? 1 : 0;
		Bundle bundle = new Bundle();
		bundle.putString(GlobalConstant.BUNDLE_NOTIFY_NEW_MSG, FacesConverter.getInstance().getNotifyString(msg.subject));
		message.setData(bundle);
		((CrashApplication) GlobalData.appContext.getApplication()).sendMessage(message);
	}
	
	/**
	 * A thin wrapper that delegates to sendCallRequet.
	 */
	public void call(long sid, short mint, String mip, short mport, IVoipMessageCallback ui) throws IOException {
		sendCallRequet(sid, mint, mip, mport, ui);
	}

	/**
	 * A thin wrapper that delegates to sendReplyRequet, which converts the IP string.
	 */
	public void reply(long sidHigh, long sidLow, long mCallFrom, short mint, long update_time, String mip,
			short mport) throws IOException {
		sendReplyRequet(sidHigh, sidLow, mCallFrom, mint, update_time, mip, mport);
	}

}
