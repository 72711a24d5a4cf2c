/*
 * Turns raw chat packets into stored conversations and also records the user's own outgoing
 * messages. Incoming bytes go from execute to executeLogic, which reads the fields in a fixed
 * order and returns null on any rejected or malformed packet. Otherwise it builds a
 * BaseChatMessage and hands it to saveMessage, then to ringAfterSaveMessage. saveMessage picks a
 * branch by message type: it writes database rows, updates BaseChatCache and ChatManagerCache,
 * starts attachment downloads and informs any registered listeners. The sendsuccess field is
 * shared state: sendRequest and sendTipRequest set it before saving, and initSingleChat copies it
 * into every row it builds, received rows included.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Bundle;
import android.os.Message;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.BaseChatMessageFactory;
import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItemFactory;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.ChatManagerCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.IgnoreAutoReplyPersonCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.BroadCastDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.database.SysChatDB;
import com.ixvitro.bossmailQNew.manage.thread.SendMessageList;
import com.ixvitro.bossmailQNew.media.ZzyPlayer;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.bossmailQNew.socket.data.SMessageSid;
import com.ixvitro.bossmailQNew.socket.data.message.SMessageTempChatAnswer;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.DateUtil;
import com.ixvitro.bossmailQNew.util.NetUtil;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Instances keep parse and send state in fields, so all calls made on one instance share the last
 * sendsuccess value and the last parsed packet.
 */
public class ChatMessageManager {
	private static final Logger logger = Logger.getLogger(ChatMessageManager.class);
	/**
	 * Overwritten by each execute call; executeLogic reads its own dp parameter, which hides this
	 * field.
	 */
	private DataParser dp;
	/**
	 * Starts true and is changed only by sendRequest and sendTipRequest; initSingleChat stores it
	 * as each SingleChat's state.
	 */
	private boolean sendsuccess = true;
	/**
	 * Packet header read from the start of the bytes in execute; this class only writes it.
	 */
	private SMessagePacket smp;
	
	
	/**
	 * The message is marked as tip text, so saveMessage gives it an unread count of 0; it is saved
	 * as received (isSend false) and ringAfterSaveMessage is not called.
	 */
	public void saveGroupMsg(long sId,String content){
		BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(5, sId, content) ;
		bcm.setTipText(true);
		this.saveMessage(bcm, false);
	}
	
	/**
	 * sendsuccess must be set before saveMessage, because the rows built during the save take
	 * their state from it.
	 */
	public BaseChat sendRequest(SendChatMessage message) throws IOException{
		sendsuccess = GlobalData.IS_ACCOUNT_ONLINE == 0 ;
		
		BaseChat bc = this.saveMessage(message.getChatMessage(), true);
		
		BaseChatMessage bcm = message.getChatMessage();
		// recvIds is rewritten only after the save, so the stored chat's partner keeps the
		// original list while the message object (and the queue) carry the rewritten one.
		String recvStr = StringUtil.deletePersonStr(bcm.getRecvIds(), bcm.getSendPersonId());
		bcm.setRecvIds(recvStr);
		// Only when GlobalData.IS_ACCOUNT_ONLINE was 0 does the message join the send queue;
		// otherwise it is only marked with sendflag false and nothing is retried here.
		if(sendsuccess){
			SendMessageList.getInstance().putMessage(message);
		}else{
			message.getChatMessage().setSendflag(false);
		}		
		return bc;
	}
	
	/**
	 * Only parses and logs the reply; no cache or database is touched.
	 */
	public SMessageSid executeSendSid(byte[] data) throws ConvertDataException{
		DataParser dp = new DataParser(data);
		SMessageSid safn = new SMessageSid();	
		safn.convertByDp(dp);
		logger.info("executeSendSid:"+safn);
		return safn;
	}
	
	/**
	 * 保存提示消息，不加入发送队列
	 */
	public BaseChat sendTipRequest(SendChatMessage message) throws IOException{
		// Same save and recvIds rewrite as sendRequest, but nothing is queued and sendflag is left
		// as it is.
		sendsuccess = GlobalData.IS_ACCOUNT_ONLINE == 0 ;
		BaseChat bc = this.saveMessage(message.getChatMessage(), true);
		
		BaseChatMessage bcm = message.getChatMessage();
		String recvStr = StringUtil.deletePersonStr(bcm.getRecvIds(), bcm.getSendPersonId());
		bcm.setRecvIds(recvStr);
		return bc;
	}
	
	public void execute(byte[] bytes, boolean isOffline) throws ConvertDataException {
		dp = new DataParser(bytes);
		smp = new SMessagePacket();
		// The packet header must be consumed first, so the parser sits at the receive sid when the
		// body is read.
		smp.fromBytes(dp);
		ZzyUtil.printMessage("命令总长度:"+dp.getData().length);
		long rev_sid = dp.parseLongLong();
		// The server time arrives in seconds and is stored in milliseconds, e.g. 1000 becomes
		// 1,000,000.
		long sendTime = dp.parseLong() * 1000;
		// Until MessageSyncManager.hasReceived is set, filterRecvSid is lowered to the smallest
		// rev_sid seen so far.
		if(!MessageSyncManager.hasReceived && MessageSyncManager.filterRecvSid > rev_sid)
			MessageSyncManager.filterRecvSid = rev_sid;
		// Pushed packets have no send sid, so 0 is passed, and they always start unread.
		this.executeLogic(dp, isOffline, 0, rev_sid, sendTime, false);
	}
	
	/**
	 * 解析消息数据并保存
	 */
	public BaseChat executeLogic(DataParser dp,boolean isOffline, long send_sid, long rev_sid, long sendTime, boolean isRead) throws ConvertDataException {
		// Field order: type, sender, receiver count, receivers (or a skipped field and a receive
		// type for type 4), style block, content, attachments. Any failed check returns null
		// before anything is saved.
		logger.info("isOffline:"+isOffline + " send_sid:"+ send_sid +" rev_sid:"+rev_sid +" sendTime:"+sendTime +" isRead:"+isRead);
		short msgType = (short) dp.parseLong();
		int sendId = (int) dp.parseLong();	
		// System messages (type 4) always pass; other types pass only when the sender is in
		// PersonCache or server mode is on, and otherwise null is returned without reading
		// further.
		if(msgType == 4 || (PersonCache.getPersonById(sendId)!=null) || GlobalData.serverMode){
			// Rings for every offline packet that passes the gate above, including packets that a
			// later check rejects.
			if(isOffline)
			OfflineRingTimeHelper.getInstance().ring();
			int recvCount = (int) dp.parseLong();	
			int createId = 0;
			int chatId = 0;
			String recvIds = ""; 
			// For type 2 the first two receiver slots hold createId and chatId, so at least 3 are
			// needed; e.g. a count of 5 gives createId, chatId and 3 receiver ids.
			if(msgType == 2){
				if(recvCount<3){
					logger.error("data error---recvCount:"+recvCount);
					return null;
				}
				createId = (int) dp.parseLong();
				chatId = (int) dp.parseLong();
				recvCount = recvCount - 2;
			}
			
		    if(msgType != (short)4){
				ZzyUtil.printMessage("recvCount:"+recvCount);
				// isValidLength bounds the count by the whole buffer length, not by the bytes left
				// after the current position.
				if(!isValidLength(dp, recvCount)){
					logger.error("data error---recvCount:"+recvCount);
					return null;
				}
				    StringBuilder revIdsBuilder = new StringBuilder("");
					for(int i=0;i<recvCount;i++){
						revIdsBuilder.append(dp.parseLong()).append(",");
					}
				// Ids are joined with commas and the trailing comma is cut, e.g. 7, 8, 9 give
				// "7,8,9"; a count of 0 leaves "".
				if(recvCount>0)
					recvIds = revIdsBuilder.toString().substring(0, revIdsBuilder.length()-1);
		    }else{
		    	//系统消息：跳过一个字段后读取接收类型
		    	dp.parseLong();
		    	int recType = (int)dp.parseLong();
		    	// Only receive types 0 and 3 are accepted; any other value drops the system
		    	// message.
		    	if(recType!=0&&recType!=3)
		    		return null;
		    }
			String syschatTheme = "";
			// For type 4 with a positive length, the block is read as version, expiry, show time
			// and theme, so styleLen is not used as a byte count there.
			int styleLen = (int) dp.parseLong();
			boolean antoReply = false;
			if(msgType == (short)4&&styleLen>0){
				int version = (int)dp.parseLong();
				// Only version 0 or 0x0A is accepted.
				if(version!=0&&version!=0x0A)
					return null;
				ZzyUtil.printMessage("version:"+version);
				long overtime = dp.parseLong();
				// Expiry is compared in seconds against the current time; 0 means the message
				// never expires.
				if(overtime!=0&&overtime < System.currentTimeMillis()/1000){					
					return null;
				}
				int showtime = (int)dp.parseLong();
				ZzyUtil.printMessage("showtime:"+showtime);
				int themeLen = (int)dp.parseLong();
				if(!isValidLength(dp, themeLen)){
					logger.error("data error---themeLen:"+themeLen);
					return null;
				}
				syschatTheme = dp.parseString(themeLen);
				// The last character of the theme is removed; an empty theme stays empty.
				if(syschatTheme.length()>0)
					syschatTheme = syschatTheme.substring(0, syschatTheme.length()-1);
			}else{
				// Every other case, including type 4 with styleLen 0, reads the style as raw
				// bytes; a length of 0 reads nothing.
				if(!isValidLength(dp, styleLen)){
					logger.error("data error---styleLen:"+styleLen);
					return null;
				}
				byte[] style = dp.parseByte(styleLen);
				// For types 1, 2 and 5 the first style byte marks an auto-reply when it equals 1.
				if(styleLen>0&&(msgType==(short)1||msgType==(short)2||msgType==(short)5)){
					if(style[0]==1){
						antoReply=true;
					}else{
						antoReply=false;
					}
					// Auto-replies from persons on the ignore list are dropped, and so is any
					// styled type 1, 2 or 5 message whose sender is the current user.
					if((antoReply&&IgnoreAutoReplyPersonCache.isInIgnorePersonIds(sendId))||(sendId==GlobalData.currentPersonId)){
						return null;
					}				
				}
				ZzyUtil.printMessage("antoReply:"+antoReply);
			}
			
			int contentLen = (int) dp.parseLong();
			if(!isValidLength(dp, contentLen)){
				logger.error("data error---contentLen:"+contentLen);
				return null;
			}
			String content = dp.parseString(contentLen);
			
			List<FileTranslation> fileTrans = new ArrayList<FileTranslation>();
			int attachCount = (int)dp.parseLong();
			if(!isValidLength(dp, attachCount)){
				logger.error("data error---attachCount:"+attachCount);
				return null;
			}
			// For types other than 3 and 4 the head is a single number used as the file id; for
			// types 3 and 4 it is a string of attachHeadLen characters that is skipped.
			for(int i=0;i<attachCount;i++){
				FileTranslation ft = null;
				int attachHeadLen = (int)dp.parseLong();
				int attachHead = 0;
				if((msgType!=(short)4)&&(msgType!=(short)3))
				 attachHead = (int)dp.parseLong();
				else{
				 if(!isValidLength(dp, attachHeadLen)){
					logger.error("data error---attachHeadLen:"+attachHeadLen);
					return null;
				 }
				 dp.parseString(attachHeadLen);
				}
				int attachContentLen = (int)dp.parseLong();
				// Only types 3 and 4 check the body length; for other types it is just kept as the
				// file size.
				if((msgType==(short)4||msgType==(short)3)&&!isValidLength(dp, attachContentLen)){
					logger.error("data error---attachContentLen:"+attachContentLen);
					return null;
				}
				// Type 4 takes the first attachment body, minus its last character, as the
				// content; type 3 skips the body. Both stop after the first attachment.
				if(msgType==(short)4){
					content = dp.parseString(attachContentLen);
					if(content.length()>0)
						content = content.substring(0, content.length()-1);
					break;
				}else if(msgType==(short)3){
					dp.parseString(attachContentLen);
					break;
				}
				int attachNameLen = (int)dp.parseLong();
				ZzyUtil.printMessage("attachNameLen:"+attachNameLen);
				if(!isValidLength(dp, attachNameLen)){
					logger.error("data error---attachNameLen:"+attachNameLen);
					return null;
				}
				String attachName = dp.parseString(attachNameLen);
				ft = new FileTranslation();
				ZzyUtil.printMessage("attachName:"+attachName);
				ft.name = attachName;
				ft.fileid = attachHead;	
				// The type comes from markers in the message content, so every attachment of one
				// message gets the same type; e.g. content containing the picture marker gives
				// "1".
				ft.type = getAttachType(content)+"";
				ft.filePath = "";
				ft.size = attachContentLen;
				ft.chatId = 0;
				ft.isread = false;
				fileTrans.add(ft);		
			}
			
			boolean isSend;
			if(sendId == GlobalData.currentPersonId)
				isSend = true;
			else
				isSend = false;
			
			// The sender is added to recvIds for received type 1 messages and for every type 2
			// message; types 3, 4, 5 and the user's own type 1 messages keep the list as read.
			// E.g. receivers "7" from sender 42 give "7,42", and an empty list gives ",42".
			if((msgType==3||msgType==4||msgType==5)||isSend){
				//广播、系统消息、群消息、自己发送的单聊消息、都不存在在msgHead里面添加recvid的情况，因此，此处需要处理一下
				if(msgType==2)
					recvIds = recvIds + ","+sendId;
			}else{
				recvIds = recvIds + "," + sendId;
			}
			BaseChatMessage chatMessage = new BaseChatMessage(msgType, sendId, recvIds, recvCount, content, fileTrans, sendTime, antoReply,createId,chatId,syschatTheme,rev_sid,send_sid);
			chatMessage.setRead(isRead);
			chatMessage.setPCSend(isSend);
			chatMessage.setOffline(isOffline);
			// The save must come first, because the ring check needs the BaseChat it returns,
			// which may be null.
			BaseChat chat = this.saveMessage(chatMessage, isSend);//保存消息
			ringAfterSaveMessage(chatMessage,chat,isSend,isRead,isOffline);
			return chat;
		}
		return null;
	}
	
	/**
	 * 保存消息后判断是否需要新消息提醒
	 */
	public void ringAfterSaveMessage(BaseChatMessage bcm, BaseChat bc, boolean isSend, boolean isRead, boolean isOffline){
		//判断是否新消息提示
		boolean isNeedNotify = true;
		// A PC login with new-message notices turned off suppresses every notice; otherwise a
		// forbidden sender (type 1) or forbidden group (type 5) suppresses it.
		if(GlobalData.currentAccount.isPCLogined && !GlobalData.currentAccount.isNotifyNewMsg){
			isNeedNotify = false;
		}
		else if(bcm.getMsgType() == (short)1){
			Person p = PersonCache.getPersonById(bcm.getSendPersonId());
			if(p!=null && p.isforbidden) isNeedNotify = false;
		}
		else if(bcm.getMsgType() == 5){
			// recvIds must be a single numeric group id here; anything else makes Integer.parseInt
			// throw NumberFormatException.
			Group g = GroupCache.getInstance().findGroupById(Integer.parseInt(bcm.getRecvIds()));
			if(g !=null && g.isforbidden) isNeedNotify = false;
		}
			
		//自己发送或已读的消息不提示
		if(isSend || isRead) isNeedNotify = false;
		//判断是否在禁扰时间
		if(isNeedNotify && SystemSetting.getInstance().isProgramStop && SystemSetting.getInstance().isSetDoNotDisturb){
			// The checks below compare strings, so the order used is string order between
			// DateToString2's output and the hour:minute strings built here.
			String nowTime = DateUtil.DateToString2(new Date());
			String disturbStartTime = DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_startTime_hour)+":"+DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_startTime_minute);
			String disturbEndTime  = DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_endTime_hour)+":"+DateUtil.convertTimeToStr(SystemSetting.getInstance().doNotDisturb_endTime_minute);
			// A start not after the end is a same-day window; otherwise the window spans midnight.
			// E.g. start 22:00 and end 07:00 silence 23:15 because it is at or after 22:00.
			if(disturbStartTime.compareTo(disturbEndTime)<=0){
				if(nowTime.compareTo(disturbStartTime)>=0&&nowTime.compareTo(disturbEndTime)<=0){
					isNeedNotify = false;
				}
			}else{
				if(nowTime.compareTo(disturbStartTime)>=0||nowTime.compareTo(disturbEndTime)<=0){
					isNeedNotify = false;
				}
				
			}
		}
		// bc is null when saveMessage rejected the message, e.g. a type 5 message for an unknown
		// group.
		if(bc!=null&&isNeedNotify)
		notifyRing(isOffline, bc);
		
	}
	
	/**
	 * 发送新消息提醒通知
	 */
	public void notifyRing(boolean isOffline, BaseChat baseChat){
    	// Messages received online always ring (arg1 1); for offline ones
    	// OfflineRingTimeHelper.isRing decides.
    	int arg1 = !isOffline?1:OfflineRingTimeHelper.getInstance().isRing()?1:0; 
    	Message msg = new Message();
		msg.what =550;
		msg.obj=baseChat;
		msg.arg1=arg1;
		
		Bundle bundle = new Bundle();
		// The notice text is derived from the chat subject by FacesConverter.getNotifyString.
		bundle.putString(GlobalConstant.BUNDLE_NOTIFY_NEW_MSG, FacesConverter.getInstance().getNotifyString(baseChat.subject));
		msg.setData(bundle);
		((CrashApplication)GlobalData.appContext.getApplication()).sendMessage(msg);
	}
	
	public void updateVoipMessage(){
		
	}
	
	/**
	 * Builds the conversation header from the message, then stores it by type. Types 1, 2 and 5
	 * return the cached BaseChat from updateBaseChatList, types 3 and 4 the one from
	 * updateSingleBaseChat, type 5 for an unknown group returns null, and any other type returns
	 * the header without storing it.
	 */
	public BaseChat saveMessage(BaseChatMessage chatMessage, boolean isSend) {
		short msgType = (short)chatMessage.getMsgType();
		String content = chatMessage.getContent();
		String revIds = chatMessage.getRecvIds();
		String syschatTheme = chatMessage.getSyschatTheme();
		
		BaseChat baseChat = new BaseChat();
		baseChat.type = msgType;
		baseChat.lastUpdateTime = chatMessage.getSendTime();
		baseChat.logTime = chatMessage.getSendTime();
		// Unread count is 1 only for a received, unread, non-tip message.
		baseChat.unReadNum = (!isSend&&!chatMessage.isRead()&&!chatMessage.isTipText())?1:0;
		baseChat.chatId = chatMessage.getChatId();
		baseChat.partner = revIds;
		baseChat.currentPartner = revIds;
		
		// createId keys the conversation: for a sent type 1 message it is the receiver parsed from
		// revIds (which must then be a single number), for a received one the sender, for type 2
		// the creator from the packet, for type 5 the group id in revIds, otherwise the sender.
		if(msgType == 1){
			if(isSend){
				baseChat.createId = Long.valueOf(revIds);
			}else{
				baseChat.createId =  chatMessage.getSendPersonId();
			}		
		}else if(msgType == 2){			
			baseChat.createId = chatMessage.getCreateId();
		}else if(msgType == 5){
			baseChat.createId = Long.valueOf(revIds);
		}
		else{
			baseChat.createId = chatMessage.getSendPersonId();
		}
		
		// In server mode an unknown creator gets an empty placeholder person, except for system
		// messages.
		if(msgType!=4&&GlobalData.serverMode){
			if(PersonCache.getPersonById(baseChat.createId)==null){
				PersonCache.insertEmptyNewPersonById(baseChat.createId,0,"");
			}
		}
		
		//提前获取联系人
		if((GlobalData.serverMode)&&(PersonCache.getPersonById(baseChat.createId)!=null)&&PersonCache.getPersonById(baseChat.createId).deptId == -1l){
			ContactSingleManager csm = new ContactSingleManager();
			try {
				csm.sendRequest(baseChat.createId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//根据类型把信息存入数据库并更新缓存列表	
		switch(msgType){
		case 1://单聊
		{
			if(!isSend)
				baseChat.lastPersonInfo = chatMessage.getSendPersonId();
			else{
				baseChat.lastPersonInfo = Integer.valueOf(revIds);
			}		
			List<FileTranslation> fileTrans = chatMessage.getFileTrans();
			SingleChatDb sdb = new SingleChatDb();
			CallRecord callRecord = chatMessage.getCallRecord();
			List<SingleChat> results = null;
			short chatType = 0;
			results = new ArrayList<SingleChat>();
			
			// Only a message sent from this device takes this single-row path; messages sent from
			// the PC are split like received ones.
			if(isSend&&!chatMessage.isPCSend()) //本机发送一个消息
			{
				chatType =  getRecvMessageAttachType(chatMessage);// 根据fileTrans和回调信息来判断发的是什么消息				
				SingleChat sc = initSingleChat((short)0, chatType, content, chatMessage.getSendTime(), isSend, chatMessage.getSendPersonId());
				sc.isTipMsg = chatMessage.isTipText();
				sc.fileTrans = fileTrans.size()==0?null:fileTrans.get(0);
				sc.callRecord = callRecord;
				sc.rev_sid = chatMessage.getRevSid();
				sc.send_sid = chatMessage.getSendSid();
				baseChat.subject = sc.getShowContent();
				// Audio ("2") and type "3" attachments get their duration from ZzyPlayer reading
				// the local file path.
				if(sc.fileTrans!=null){
				if(sc.fileTrans.type.equals("2")){
					ZzyPlayer player = new ZzyPlayer(null);
					player.setFilePath(sc.fileTrans.filePath);
					sc.fileTrans.filelen = player.getMediaDuration();			
				}else if(sc.fileTrans.type.equals("3")){
					ZzyPlayer player = new ZzyPlayer(null);
					player.setFilePath(sc.fileTrans.filePath);
					sc.fileTrans.filelen = player.getMediaDuration();	
				}}
				// The database row id is stored as the message's mid.
				long baseChatId = sdb.insertSingleChat(baseChat, sc, isSend);
				chatMessage.setMid(baseChatId);
				// The duration is appended after the insert, so the row keeps the original content
				// while the message object carries e.g. "X[5]"; transToSingleChats reads that
				// trailing bracket back.
				if(chatType == 2 )chatMessage.setContent(chatMessage.getContent()+"["+sc.fileTrans.filelen+"]");
				results.add(sc);
				chatType = sc.chatType;
			}
			else //接收图片和文本
			{
				results = this.transToSingleChats(chatMessage);
				// transToSingleChats inserts picture-split pieces at the front, so index 0 holds
				// the piece from the end of the content.
				baseChat.subject = results.get(0).getShowContent();  //在解析后赋值
				for(SingleChat sc : results)
				{		
					sc.isTipMsg = chatMessage.isTipText();
					sc.isAutoReply = chatMessage.isAntoReply();
					sc.rev_sid = chatMessage.getRevSid();
					sc.send_sid = chatMessage.getSendSid();
					// The largest piece type decides the download handling below.
					if(sc.chatType>chatType){//取最大的消息类型
						chatType = sc.chatType;
					}
					ZzyUtil.printMessage("antoReply1:"+sc.isAutoReply);
					sdb.insertSingleChat(baseChat, sc, isSend);
				}
			}
			
			// Runs for received messages with attachments, or for any message sent from the PC.
			// Audio (2) is always fetched in full; pictures (1) only as small pictures, and only
			// with auto-receive on or Wi-Fi; other types are not fetched.
			if(fileTrans.size()>0&&!isSend||chatMessage.isPCSend()){				
				if(chatType ==2|| (chatType == 1&& (SystemSetting.getInstance().isAutoReceivePic ||NetUtil.isWifi(GlobalData.appContext)))){
					for(FileTranslation fileTran : fileTrans){
						if(chatType ==2 ){
							AttachRecvManage.getAttachInstance().recv(fileTran,chatMessage.getSendPersonId());
						}else{
							logger.info("recv small pic...");
							AttachRecvManage.getAttachInstance().recvSmallPic(fileTran,chatMessage.getSendPersonId());
						}
					}
				}		
			}
			
			// The cached chat returned here is what listeners receive and what the method returns.
			BaseChat updateBc = BaseChatCache.updateBaseChatList(baseChat,isSend);
			ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
			ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
			// Listeners hear about received messages and about sent ones that already have a
			// rev_sid; offline messages are never announced.
			if((!isSend||chatMessage.getRevSid() != 0)&&BaseChatCache.iMsgNotice!=null&&results.size()>0&&!chatMessage.isOffline()){
			BaseChatCache.iMsgNotice.noticeSingleChat(updateBc, results, isSend,chatMessage.isRead());//离线消息不通知
			}
			if((!isSend||chatMessage.getRevSid() != 0)&&BaseChatCache.iMainNotice!=null&&results.size()>0&&!chatMessage.isOffline()){//如果不是离线消息，则弹窗提示
				BaseChatCache.iMainNotice.update(true);
			}
			return updateBc;
		}
		case 2://群聊
		{
			baseChat.lastPersonInfo = chatMessage.getSendPersonId();		
			List<FileTranslation> fileTrans = chatMessage.getFileTrans();
			SingleChatDb sdb = new SingleChatDb();	
			List<SingleChat> results = new ArrayList<SingleChat>();		
			// Same local-send path as type 1, except that only audio ("2") gets a measured
			// duration.
			if(isSend&&!chatMessage.isPCSend()){
				short chattype =  getRecvMessageAttachType(chatMessage);
				SingleChat sc = initSingleChat((short)0, chattype, content, chatMessage.getSendTime(), isSend, chatMessage.getSendPersonId());
				sc.fileTrans = fileTrans.size()==0?null:fileTrans.get(0);
				sc.isTipMsg = chatMessage.isTipText();
				sc.rev_sid = chatMessage.getRevSid();
				sc.send_sid = chatMessage.getSendSid();
				baseChat.subject = sc.getShowContent();
				if(sc.fileTrans!=null){
				if(sc.fileTrans.type.equals("2")){
					ZzyPlayer player = new ZzyPlayer(null);
					player.setFilePath(sc.fileTrans.filePath);
					sc.fileTrans.filelen = player.getMediaDuration();			
				}}
				long mid = sdb.insertMultiChat(baseChat,sc, isSend);
				chatMessage.setMid(mid);
				if(chattype ==2)
				chatMessage.setContent(chatMessage.getContent()+"["+sc.fileTrans.filelen+"]");
				results.add(sc);
			}else{
				results.addAll(this.transToSingleChats(chatMessage));
				// This takes the last list element, which for picture-split content is the piece
				// from the start of the text.
				baseChat.subject = results.get(results.size()-1).getShowContent();
				for(SingleChat sc : results){
					sc.isTipMsg = chatMessage.isTipText();
					sc.isAutoReply = chatMessage.isAntoReply();
					sc.rev_sid = chatMessage.getRevSid();
					sc.send_sid = chatMessage.getSendSid();
					sdb.insertMultiChat(baseChat, sc,isSend);
				}
			}
			
			if(fileTrans.size()>0&&!isSend||chatMessage.isPCSend()){
				short chattype = getLargestChatType(results);
				logger.info("isAutoReceivePic:"+SystemSetting.getInstance().isAutoReceivePic);
				logger.info("isWifi:"+NetUtil.isWifi(GlobalData.appContext));
				if(chattype ==2|| (chattype ==1&&(SystemSetting.getInstance().isAutoReceivePic ||NetUtil.isWifi(GlobalData.appContext)) )){
					for(FileTranslation fileTran : fileTrans){
						if(chattype ==2 ){
							AttachRecvManage.getAttachInstance().recv(fileTran,chatMessage.getSendPersonId());
						}else{
							logger.info("recv small pic...");
							AttachRecvManage.getAttachInstance().recvSmallPic(fileTran,chatMessage.getSendPersonId());
						}
					}
				}
			}
				
			BaseChat updateBc = BaseChatCache.updateBaseChatList(baseChat,isSend);
			ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
			ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
			if((!isSend||chatMessage.getRevSid() != 0)&&!chatMessage.isOffline()&&BaseChatCache.iMsgNotice!=null){
			BaseChatCache.iMsgNotice.noticeSingleChat(updateBc, results, isSend,chatMessage.isRead());//离线消息不通知
			}
			if((!isSend||chatMessage.getRevSid() != 0)&&!chatMessage.isOffline()&&BaseChatCache.iMainNotice!=null){
				BaseChatCache.iMainNotice.update(true);
			}	
			return updateBc;
		}	
		case 3://广播
		{
			// saveBroadCast also fills subject, currentPartner and lastPersonInfo before the cache
			// update.
			BroadCast bc = saveBroadCast(baseChat, chatMessage,isSend);
			if(isSend) baseChat.unReadNum = 0;//如果是自己发的，保证不会更新未读条数
			BaseChat updategBc = BaseChatCache.updateSingleBaseChat(baseChat);
			ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
			ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
			if(BaseChatCache.iMsgNotice!=null&&!chatMessage.isOffline())
			BaseChatCache.iMsgNotice.noticeBroadcast(updategBc, bc, isSend,chatMessage.isRead());
			// The main-screen update is skipped for the user's own broadcasts.
			if(BaseChatCache.iMainNotice!=null&&!isSend&&!chatMessage.isOffline())
			BaseChatCache.iMainNotice.update(true);
			return updategBc;
		}
		case 4://系统消息或追加公告
		{
			// saveSysChat sets the subject to the theme, not to the content.
			SystemChat sc =  saveSysChat(baseChat, chatMessage,isSend,syschatTheme);
			BaseChat updateSCBc = BaseChatCache.updateSingleBaseChat(baseChat);
			ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
			ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
			if(BaseChatCache.iMsgNotice!=null&&!chatMessage.isOffline())
			BaseChatCache.iMsgNotice.noticeSysChat(updateSCBc, sc,chatMessage.isRead());
			if(BaseChatCache.iMainNotice!=null&&!chatMessage.isOffline())
			BaseChatCache.iMainNotice.update(true);
			return updateSCBc;
		}
		case 5:
		{
			baseChat.lastPersonInfo = chatMessage.getSendPersonId();
			// An unknown group drops the message before any row is written or cache updated.
			if(GroupCache.getInstance().findGroupById(baseChat.createId)==null)
				return null;
			List<FileTranslation> fileTrans = chatMessage.getFileTrans();
			SingleChatDb sdb = new SingleChatDb();
			List<SingleChat> results = new ArrayList<SingleChat>();
			if(isSend&&!chatMessage.isPCSend()){
				short chattype =  this.getRecvMessageAttachType(chatMessage);;
				SingleChat gsc = initSingleChat((short)0, chattype, content, chatMessage.getSendTime(), isSend, chatMessage.getSendPersonId());
				gsc.fileTrans = fileTrans.size()==0?null:fileTrans.get(0);
				gsc.isTipMsg = chatMessage.isTipText();
				gsc.rev_sid = chatMessage.getRevSid();
				gsc.send_sid = chatMessage.getSendSid();
				baseChat.subject = gsc.getShowContent();
				// Only audio attachments get a measured duration on this path.
				if(gsc.fileTrans!=null&&gsc.fileTrans.type.equals("2")){
					ZzyPlayer player = new ZzyPlayer(null);
					player.setFilePath(gsc.fileTrans.filePath);
					gsc.fileTrans.filelen = player.getMediaDuration();			
				}
				long mid = sdb.insertGroupChat(baseChat, gsc, isSend);
				chatMessage.setMid(mid);
				if(chattype ==2)
				chatMessage.setContent(chatMessage.getContent()+"["+gsc.fileTrans.filelen+"]");
				results.add(gsc);
			}else{
				results.addAll(this.transToSingleChats(chatMessage));
				baseChat.subject = results.get(results.size()-1).getShowContent();
				for(SingleChat gsc : results){
					gsc.isTipMsg = chatMessage.isTipText();
					gsc.isAutoReply = chatMessage.isAntoReply();
					gsc.rev_sid = chatMessage.getRevSid();
					gsc.send_sid = chatMessage.getSendSid();
					sdb.insertGroupChat(baseChat, gsc, isSend);
				}				
			}
			if(fileTrans.size()>0&&!isSend||chatMessage.isPCSend()){
			short chattype = getLargestChatType(results);
			logger.info("isAutoReceivePic:"+SystemSetting.getInstance().isAutoReceivePic);
			logger.info("isWifi:"+NetUtil.isWifi(GlobalData.appContext));
			if(chattype ==2|| (chattype ==1&&(SystemSetting.getInstance().isAutoReceivePic ||NetUtil.isWifi(GlobalData.appContext)) )){
				for(FileTranslation fileTran : fileTrans){
					if(chattype ==2 ){
						AttachRecvManage.getAttachInstance().recv(fileTran,chatMessage.getSendPersonId());
					}else{
						logger.info("recv small pic...");
						AttachRecvManage.getAttachInstance().recvSmallPic(fileTran,chatMessage.getSendPersonId());
					}
				}
			}}
			// Cache updates and notices follow the same rules as types 1 and 2.
			BaseChat updateBc = BaseChatCache.updateBaseChatList(baseChat,isSend);
			ChatManagerCache.getInstance().addChatItem(ChatManagerItemFactory.createBaseChatManagerItem(baseChat));
			ChatManagerCache.getInstance().noticeUpdateChatItem(baseChat);
			if((!isSend||chatMessage.getRevSid() != 0)&&!chatMessage.isOffline()&&BaseChatCache.iMsgNotice!=null){
			BaseChatCache.iMsgNotice.noticeSingleChat(updateBc, results, isSend,chatMessage.isRead());//离线消息不通知
			}
			if((!isSend||chatMessage.getRevSid() != 0)&&!chatMessage.isOffline()&&BaseChatCache.iMainNotice!=null){
				BaseChatCache.iMainNotice.update(true);
			}	
			return updateBc;
		}
		}	
		// Types outside 1 to 5 fall through with the header built but nothing stored.
		return baseChat;
	}
	
	/**
	 * 保存广播消息
	 */
	private BroadCast saveBroadCast(BaseChat baseChat, BaseChatMessage chatMessage,boolean isSend){
		String content = chatMessage.getContent();
		baseChat.lastPersonInfo = chatMessage.getSendPersonId();
		
		// The first line of the content lists the receivers and the rest is the body, e.g.
		// "7,8\nhello" gives partner "7,8" and subject "hello"; content without a newline makes
		// substring throw.
		int index = content.indexOf("\n");
		String recvids = content.substring(0, index);
		baseChat.currentPartner = recvids;
		BroadCast bc = new BroadCast();
		bc.baseChatId = 0;
		bc.content = content.substring(index+1, content.length());
		bc.logTime = chatMessage.getSendTime();
		bc.rev_sid = chatMessage.getRevSid();
		bc.send_sid = chatMessage.getSendSid();
		bc.state = isSend;
		bc.style = "";
		
		baseChat.subject = bc.content;
		BroadCastDB bdb = new BroadCastDB();
		// The broadcast row id becomes the message's mid.
		long mid = bdb.insertBroadcast(baseChat, bc);
		chatMessage.setMid(mid);
		return bc;
	}
	
	private SystemChat saveSysChat(BaseChat baseChat, BaseChatMessage chatMessage,boolean isSend,String syschatTheme){
		String content = chatMessage.getContent();
		baseChat.lastPersonInfo = chatMessage.getSendPersonId();
		baseChat.currentPartner = chatMessage.getRecvIds();
		SystemChat sc = new SystemChat();
		sc.baseChatId = 0;
		sc.rev_sid = chatMessage.getRevSid();
		sc.send_sid = chatMessage.getSendSid();
		sc.content = content;
		sc.logTime = chatMessage.getSendTime();
		sc.state = isSend;
		sc.style = syschatTheme;
		baseChat.subject = sc.style;
		SysChatDB scdb = new SysChatDB();
		long mid = scdb.insertSysChat(baseChat, sc);
		chatMessage.setMid(mid);
		return sc;
	}
	
	/**
	 * Text with picture markers is split into text and picture pieces; each marker is taken as 22
	 * characters, the 11-character prefix plus 11 more. Pieces are inserted at the front, so "hi
	 * [pic] bye" yields bye, pic, hi. The other markers each give one piece, checked in the order
	 * audio, video, file, voip.
	 */
	private List<SingleChat> transToSingleChats(BaseChatMessage chatMessage){
		String content = chatMessage.getContent();
		List<SingleChat> results = new ArrayList<SingleChat>();
		if(content.indexOf("[\\INSPICID:",0)>-1){
			int start = 0;
			while(true){
				int num = content.indexOf("[\\INSPICID:",start);
				if(num >-1){
					String temp1 = content.substring(start, num).trim();
					SingleChat sc1 = null;
					if(!temp1.equals("")){
						sc1 = initSingleChat((short)1, (short)0, temp1, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
						sc1.rev_sid = chatMessage.getRevSid();
						sc1.send_sid = chatMessage.getSendSid();
						results.add(0, sc1);
					}
					String temp2 = content.substring(num, Math.min(num+22, content.length()));
					sc1 = initSingleChat((short)1, (short)1, temp2, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
					sc1.rev_sid = chatMessage.getRevSid();
					sc1.send_sid = chatMessage.getSendSid();
					sc1.fileTrans = this.getFileTranslation(temp2, chatMessage.getFileTrans());
					// A picture with no matching attachment is kept as text (chatType 0).
					if(sc1.fileTrans == null){ 
						sc1.chatType = 0;
					}
					results.add(0, sc1);
					start = Math.min(num+22, content.length());
				}else{
					String end = content.substring(start, content.length()).trim();
					if(!end.equals("")){
						SingleChat sc1 = initSingleChat((short)1, (short)0, end, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
						sc1.rev_sid = chatMessage.getRevSid();
						sc1.send_sid = chatMessage.getSendSid();
						results.add(0, sc1);
					}
					break;
				}
			}
		}else if(content.indexOf("[\\INSAUDIOID:",0)>-1){
			SingleChat sc1 = initSingleChat((short)1, (short)2, content, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
			sc1.rev_sid = chatMessage.getRevSid();
			sc1.send_sid = chatMessage.getSendSid();
			sc1.fileTrans = chatMessage.getFileTrans().size()==0?null:chatMessage.getFileTrans().get(0);
			// The length is read from the last "[" up to, but not including, the final character,
			// e.g. "...[5]" gives "5"; it is parsed only when an attachment exists.
			String ss = content.substring(content.lastIndexOf("[")+1, content.length()-1);
			if(sc1.fileTrans == null){ 
				sc1.chatType = 0;
			}else{
				sc1.fileTrans.filelen = Integer.valueOf(ss);
			}
			ZzyUtil.printMessage("audio len:"+ss);
			results.add(sc1);
		}else if(content.indexOf("[\\INSVIDEO:",0)>-1){
			// Video content is stored as a plain text piece of chatType 0.
			SingleChat sc1 = initSingleChat((short)1, (short)0, content, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
			sc1.rev_sid = chatMessage.getRevSid();
			sc1.send_sid = chatMessage.getSendSid();
			results.add(sc1);
			
		}else if(content.indexOf("[\\INSFILEID:",0)>-1){
			SingleChat sc1 = initSingleChat((short)1, (short)4, content, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
			sc1.fileTrans = chatMessage.getFileTrans().size()==0?null:chatMessage.getFileTrans().get(0);
			sc1.rev_sid = chatMessage.getRevSid();
			sc1.send_sid = chatMessage.getSendSid();
			results.add(sc1);
		}else if(content.indexOf("[\\INSVOIPID:",0)>-1){
			SingleChat sc1 = initSingleChat((short)1, (short)6, content, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
			sc1.callRecord = chatMessage.getCallRecord();
			sc1.rev_sid = chatMessage.getRevSid();
			sc1.send_sid = chatMessage.getSendSid();
			results.add(sc1);
		}else{
			SingleChat sc1 = initSingleChat((short)1, (short)0, content, chatMessage.getSendTime(), false, chatMessage.getSendPersonId());
			sc1.rev_sid = chatMessage.getRevSid();
			sc1.send_sid = chatMessage.getSendSid();
			results.add(sc1);
		}		
		return results;
	}
	
	/**
	 * An acknowledgement of 1 marks the temporary chat as rejected, flags the matching sent row as
	 * failed, announces its state and saves a tip message.
	 */
	public void executeRejectTempChat(byte[] data) throws ConvertDataException{
		DataParser dp = new DataParser(data);
		SMessageTempChatAnswer msg = new SMessageTempChatAnswer();
		msg.convertByDp(dp);
		logger.info("reject temp chat...SMessageTempChatAnswer:"+msg);
		
		if(msg.mAck == 1){
			VoipAudioModel.getInstance().setRejectTempChat(true);
			SingleChatDb sdb = new SingleChatDb();
			// The row found by msg.sendSid is read directly, so one must exist.
			SingleChat sc = sdb.findSingleChatBySendSid(msg.sendSid);
			sc.state = false;
			sdb.updateSingleChatById(sc);
			BaseChatMessage bcm = BaseChatMessageFactory.getInstance().createSingleBaseChatMessage(1, GlobalData.currentPersonId, GlobalData.appContext.getResources().getString(R.string.not_accept_temp_chat));
			if(BaseChatCache.iMsgNotice!=null){
			BaseChatCache.iMsgNotice.noticeMsgSendState(BaseChatCache.getBaseChatById(sc.baseChatId), sc, sc.state);
			}
			// One millisecond after the rejected message, so the tip sorts after it.
			bcm.setSendTime(sc.logTime+1);
			// With the sender set to msg.mTo and isSend false, saveMessage keys the conversation
			// on the other party.
			bcm.setSendPersonId(msg.mTo);
			bcm.setTipText(true);
			this.saveMessage(bcm, false);
		}
	}
	
	private SingleChat initSingleChat(short type,short chatType,String content,long sendTime,boolean isSend,long sender){
		SingleChat sc = new SingleChat();
		sc.rev_sid = 0;
		sc.send_sid = 0;
		sc.type = type;
		sc.chatType = chatType;
		sc.baseChatId = 0;
		sc.content = content;
		sc.logTime = sendTime;
		// Received pieces also take the last value sendRequest or sendTipRequest left in
		// sendsuccess (true before either is called).
		sc.state = sendsuccess;
		sc.style = "";
		sc.sender = sender;
		return sc;
	}
	
	private boolean isValidLength(DataParser dp, int len){
		// Negative lengths fail; any value up to the whole buffer length passes, even when fewer
		// bytes remain.
		return len >= 0 && len <= dp.getData().length;
	}
	
	private FileTranslation getFileTranslation(String content,List<FileTranslation> fileTrans){
		if(content.length() <= 11)
			return null;
		// Drops the 11-character prefix and the closing character, e.g. "[\INSPICID:12345]" gives
		// 12345; content of 11 characters or less, or a non-numeric id, gives null.
		String fileids = content.substring(11, content.length()-1);
		long fileid;
		try{
			fileid = Long.valueOf(fileids);
		}catch(NumberFormatException e){
			return null;
		}
		for(FileTranslation f : fileTrans){
			if(f.fileid == fileid){
				return f;
			}
		}
		return null;
	}
	private short getAttachType(String content){
		// Markers are checked in the order picture, audio, file, voip, so content with several
		// gets the first match; video and plain text give 0.
		return (content.indexOf("[\\INSPICID:")>=0?(short)1
		:(content.indexOf("[\\INSAUDIOID:")>=0?(short)2
		:(content.indexOf("[\\INSFILEID:")>=0?(short)4
		:(content.indexOf("[\\INSVOIPID:")>=0?(short)6:(short)0))));
	}
	
	/**
	 * The largest piece type of a message's pieces, e.g. 2 (audio) for text, picture and audio.
	 */
	private short getLargestChatType(List<SingleChat> results){
		short chattype = 0;
		for(SingleChat r : results){
			if(r.chatType>chattype) chattype = r.chatType;
		}
		return chattype;
	}
	
	private short getRecvMessageAttachType(BaseChatMessage bcm){
		// Type 0 only when there are no attachments and no call record; otherwise the content
		// markers decide.
		return (bcm.getFileTrans()==null||bcm.getFileTrans().size()<1)&&bcm.getCallRecord()==null?
				(short)0:getAttachType(bcm.getContent());
	}
}
