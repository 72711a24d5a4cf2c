/*
 * Base for chat message handlers. Subclasses decode incoming packets through execute and
 * executeLogic, persist them through saveMessage and send through sendRequest, while the shared
 * code here handles ringing, send-sid packets and rejected temporary chats. After a message is
 * saved, ringAfterSaveMessage weighs PC login, notification, mute and do-not-disturb settings, and
 * notifyRing then posts the conversation to the application. executeRejectTempChat ends by calling
 * the subclass's saveMessage to store a tip message. dp, smp and sendsuccess are per-instance
 * state that subclasses set and read between these calls.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import android.os.Bundle;
import android.os.Message;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.data.SMessageSid;
import com.ixvitro.bossmailQNew.socket.data.message.SMessageTempChatAnswer;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class MessageManager {
	protected static final Logger logger = Logger.getLogger("");
	/**
	 * Offset between the server's update time and the local clock, shared by all handlers and
	 * replaced on each send-sid packet.
	 */
	public static long timeInterver = 0;
	
	protected DataParser dp;
	protected SMessagePacket smp;
	/**
	 * Starts true; subclasses change it and read it while building stored messages.
	 */
	protected boolean sendsuccess = true;
	
	public SMessageSid executeSendSid(byte[] data) throws ConvertDataException {
		DataParser pp = new DataParser(data);
		SMessageSid sendSid = new SMessageSid();
		sendSid.convertByDp(pp);
		// Positive when the server's update_time is ahead of System.currentTimeMillis.
		timeInterver = sendSid.update_time - System.currentTimeMillis();
		
		logger.info("executeSendSid:" + sendSid);
		return sendSid;
	}

	public abstract void execute(byte[] data, boolean isOffLine) throws ConvertDataException;

	public abstract BaseChat executeLogic(DataParser dp, boolean isOffLine, long send_sid, long rev_sid, long send_time,
			boolean updateBaseChat) throws ConvertDataException;

	public void ringAfterSaveMessage(BaseChatMessage c, BaseChat dc, boolean isMyMessage , boolean isRead , boolean isOffline , boolean isForbidden) {
		boolean isRing = true;
		// Ringing is considered only if the PC client is not logged in or new-message notification
		// is on; otherwise it starts off.
		if (!GlobalData.currentAccount.isPCLogined || GlobalData.currentAccount.isNotifyNewMsg){
			// Type 1 rings unless the sender is cached and muted. Type 5 looks up the group whose
			// id is recvIds parsed as an int, and rings unless that group is muted. Other types
			// keep ringing.
			if (c.getMsgType() == 1){
				Person p = PersonCache.getPersonById(c.getSendPersonId());
				if(p != null){
					isRing = (p.isforbidden == true) ? false:true;
				}else{
					isRing = true ;
				}
			} else if(c.getMsgType() == 5){
				Group g = GroupCache.getInstance().findGroupById(Integer.parseInt(c.getRecvIds()));
				if(g != null){
					isRing = (g.isforbidden == true) ? false:true;
				}else{
					isRing = true ;
				}
			}
		} else {
			isRing = false;
		}

        // 自己发的消息或已读消息不响铃
		if((isMyMessage && !isForbidden) || isRead) {
			// isForbidden lets an own message still ring, but a read message never rings.
			isRing = false;
		}

        // 程序停止且设置了免打扰时，处于免打扰时段内不响铃
        if(isRing && SystemSetting.getInstance().isProgramStop && SystemSetting.getInstance().isSetDoNotDisturb){
            // The times are built as hour:minute strings and compared with String.compareTo, so
            // all three need the same format.
            String nowStr = DateUtil.DateToString2(new Date());
            String startStr = DateUtil.convertTimeToStr(SystemSetting.getInstance()
                    .doNotDisturb_startTime_hour)
                    + ":"
                    + DateUtil.convertTimeToStr(SystemSetting.getInstance()
                    .doNotDisturb_startTime_minute);
            String endStr = DateUtil.convertTimeToStr(SystemSetting.getInstance()
                    .doNotDisturb_endTime_hour)
                    + ":"
                    + DateUtil.convertTimeToStr(SystemSetting.getInstance()
                    .doNotDisturb_endTime_minute);

            // When start is not after end, the quiet span lies between them, e.g. 08:00 to 12:00
            // with now 09:30 gives silence. Otherwise the span wraps midnight, e.g. 22:00 to
            // 07:00, and only a time after 07:00 and before 22:00 rings.
            if (startStr.compareTo(endStr) <= 0) {
                if (nowStr.compareTo(startStr) < 0
                        || nowStr.compareTo(endStr) > 0) {

                }else{
                    isRing = false;
                }
            } else {
                if (nowStr.compareTo(startStr) < 0
                        && nowStr.compareTo(endStr) > 0) {

                }else {
                    isRing = false;
                }
            }
        }

		// A null dc posts nothing.
		if (dc != null && isRing) {
			notifyRing(isOffline , dc);
		}

	}

    public void notifyRing(boolean isOffline , BaseChat dc){
        int canRing = 0 ; // 1 响 0 不响

        // Online messages always allow sound; offline ones do only when OfflineRingTimeHelper
        // allows it.
        if (!isOffline)
            canRing = 1 ;
        else if (OfflineRingTimeHelper.getInstance().isRing())
            canRing = 1 ;

        // The conversation travels as obj, the ring flag as arg1 and the notification text in the
        // bundle, under what 550.
        Message insertBaseChat = new Message();
        insertBaseChat.what = 550 ;
        insertBaseChat.obj = dc;
        insertBaseChat.arg1 = canRing;
        Bundle bundle = new Bundle();
        // For base type 17 the notification text is prefixed with the partner and a colon.
        if (dc.type != 17) {
            bundle.putString(GlobalConstant.BUNDLE_NOTIFY_NEW_MSG, FacesConverter.getInstance().getNotifyString(dc.subject));
        } else {
            bundle.putString(GlobalConstant.BUNDLE_NOTIFY_NEW_MSG, FacesConverter.getInstance().getNotifyString(dc.partner + ":" + dc.subject));
        }
        insertBaseChat.setData(bundle);

        // globalContext must be the CrashApplication instance, or this cast throws
        // ClassCastException.
        CrashApplication localApp = (CrashApplication) GlobalData.globalContext;
        localApp.sendMessage(insertBaseChat);
    }

	public abstract BaseChat saveMessage(BaseChatMessage c, boolean isMyMessage);

	public abstract BaseChat sendRequest(SendPacket p) throws IOException;
	
	/***************************************临时会话处理逻辑***************************************/
	/**
	 * 拒绝临时会话请求
	 * @param data
	 * @throws ConvertDataException
	 */
	public void executeRejectTempChat(byte[] data) throws ConvertDataException{
		DataParser pp = new DataParser(data);
		SMessageTempChatAnswer ackData = new SMessageTempChatAnswer();
		ackData.convertByDp(pp);
		logger.info("reject temp chat...SMessageTempChatAnswer:" + ackData);
		// Only an ack of 1 is acted on; any other value is only logged.
		if(ackData.mAck == 1){
			VoipAudioModel.getInstance().setRejectTempChat(true);
			if(VoipQServerCommunicator.newInstance().isCalling()){
				VoipQServerCommunicator.newInstance().rejectTempChat();
			}
			SingleChatDb scDao = new SingleChatDb();
			// The original request is found by the send sid in the answer and marked failed, and
			// the conversation is then told of the new state.
			SingleChat singleChat = scDao.findSingleChatBySendSid(ackData.sendSid);
			singleChat.state = false;
			scDao.updateSingleChatById(singleChat); //更新消息发送状态
			
			BaseChatMessage c = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(1
					, GlobalData.currentPersonId , GlobalData.globalContext.getResources().getString(R.string.not_accept_temp_chat));
			//提示对方拒绝对方临时会话消息
			BaseChat b = BaseChatCache.getBaseChatById(singleChat.baseChatId);
			BaseChatCache.notifyMsgSendState(b, singleChat, singleChat.state);
			// The tip is timed one unit after the original so that it sorts right after it, and it
			// is saved as an incoming message from mTo.
			c.setSendTime(singleChat.logTime + 1);
			c.setSendPersonId(ackData.mTo);
			c.setTipText(true);
			saveMessage(c, false);
		}
	}

}
