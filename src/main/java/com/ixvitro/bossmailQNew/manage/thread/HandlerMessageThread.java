/*
 * Consumes raw server datagrams on its own thread and dispatches each one by command code.
 * Producers call putHandlerMessage, which appends to receiveBytes and notifies; run waits on that
 * same list and takes entries in arrival order. A datagram passes several filters: session loss
 * triggers a re-login, some codes are ignored, and a sequence-number check drops duplicates. It
 * then goes to a manager, to handleTransResult for replies that match a pending CallBackTask by
 * transId, or through packetMessage to reassemble fragments first. Each of the three lists is
 * shared across threads and guarded by synchronizing on the list itself.
 */
package com.ixvitro.bossmailQNew.manage.thread;

import android.util.Log;

import com.ixvitro.bossmailQNew.data.CallBackTask;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.manage.ChatMessageManager;
import com.ixvitro.bossmailQNew.manage.ContactConfManager;
import com.ixvitro.bossmailQNew.manage.ContactManager;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;
import com.ixvitro.bossmailQNew.manage.ContactStateManager;
import com.ixvitro.bossmailQNew.manage.ContactStateSingleManager;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.manage.DomainManager;
import com.ixvitro.bossmailQNew.manage.ForceLoginManager;
import com.ixvitro.bossmailQNew.manage.GetDeletedPersonManager;
import com.ixvitro.bossmailQNew.manage.GetNoHintItemsManager;
import com.ixvitro.bossmailQNew.manage.GetOfflineMessageManager;
import com.ixvitro.bossmailQNew.manage.GetPicAudioManager;
import com.ixvitro.bossmailQNew.manage.GetSelfOnlineListManager;
import com.ixvitro.bossmailQNew.manage.GetSeperatedPersonManager;
import com.ixvitro.bossmailQNew.manage.LogoutManager;
import com.ixvitro.bossmailQNew.manage.MailParaManager;
import com.ixvitro.bossmailQNew.manage.MessageSyncManager;
import com.ixvitro.bossmailQNew.manage.MultiChatAddManager;
import com.ixvitro.bossmailQNew.manage.MultiChatQuitManager;
import com.ixvitro.bossmailQNew.manage.MultiOffLineFileManager;
import com.ixvitro.bossmailQNew.manage.OffLineFileManager;
import com.ixvitro.bossmailQNew.manage.PCLoginManager;
import com.ixvitro.bossmailQNew.manage.RefreshManager;
import com.ixvitro.bossmailQNew.manage.SyncNotifyManager;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;
import com.ixvitro.bossmailQNew.manage.group.AddGroupMemberManager;
import com.ixvitro.bossmailQNew.manage.group.DissolveGroupManager;
import com.ixvitro.bossmailQNew.manage.group.ExitGroupManager;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.bossmailQNew.manage.group.GroupSetLeverManager;
import com.ixvitro.bossmailQNew.manage.group.ModifyGroupManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HandlerMessageThread extends Thread{
	
	private static final Logger logger= Logger.getLogger(HandlerMessageThread.class);
	

	private SendMessageList sml=null;

	
	/**
	 * FIFO queue of undecoded datagrams; also the monitor that run waits on.
	 */
	private List<byte[]> receiveBytes=new ArrayList<byte[]>();
	
	/**
	 * Fragments of the one multi-packet message being reassembled; only a single message can be in
	 * progress at a time.
	 */
	private List<byte[]> mList=new ArrayList<byte[]>();
	
	/**
	 * Requests awaiting a reply, matched by transId; an entry must be added with putCallback
	 * before its reply arrives, or executeCallback only logs it as missing.
	 */
	private List<CallBackTask> callbackList=new ArrayList<CallBackTask>();
	
	public HandlerMessageThread(SendMessageList sml){
		this.sml=sml;
	}
	
	/**
	 * Every pending request is failed, and queued and half-assembled data is discarded.
	 * doSendFailure runs while the callbackList lock is held.
	 */
	public void clearCallbackList(){
		logger.info("clearCallbackList...");
		synchronized (callbackList) {
			for(CallBackTask item:callbackList){
				item.getCallback().doSendFailure();
			}
			callbackList.clear();
		}
		
		synchronized (receiveBytes) {
			receiveBytes.clear();
		}
		
		synchronized (mList) {
			mList.clear();
		}
	}
	
	public void putCallback(CallBackTask ct){
		synchronized (callbackList) {
			callbackList.add(ct);
		}
	}
	
	/**
	 * The first entry with a matching transId is removed under the lock. Breaking right after
	 * remove keeps the for-each from throwing ConcurrentModificationException. handleResult then
	 * runs outside the lock, so the list is not blocked while the callback works.
	 */
	private void executeCallback(long transId,byte[] data) throws ConvertDataException{
		CallBackTask callback=null;
		synchronized (callbackList) {
			for(CallBackTask ct:callbackList){
				if(ct.getTransId()==transId){
					callback=ct;
					callbackList.remove(ct);
					break;
				}
			}
		}
		if(callback!=null)
			callback.getCallback().handleResult(data);
		else{
			logger.error("cannot find transId callback:"+transId);
			synchronized (callbackList) {
				logger.error("callbackList:"+callbackList);
			}
		}
		
	}
	
	/**
	 * Reads the transId as the long that follows the SMessage header. On failure: if the transId
	 * was never read (still 0), every pending callback is given doSendFailure and cleared; otherwise only the matching one
	 * is removed and given doSendFailure. If handleResult itself threw, the entry is already gone.
	 * The exception is rethrown to the run loop's log.
	 */
	private void handleTransResult(byte[] data) throws Exception{
		long transId=0;
		try{
			DataParser dp=new DataParser(data);
			SMessage smessage=new SMessage();
			smessage.fromBytes(dp);
			transId=dp.parseLong();
			executeCallback(transId, data);
		}catch(Exception e){
			CallBackTask callback=null;
			logger.info("callback handle error...");
			logger.info(ZzyUtil.dumpThrowable(e));
			synchronized (callbackList) {
				// After this clear the search loop below finds nothing, so only the per-callback
				// doSendFailure calls above are made.
				if(transId==0){
					for(CallBackTask item:callbackList){
						item.getCallback().doSendFailure();
					}
					callbackList.clear();
				}
				for(CallBackTask ct:callbackList){
					if(ct.getTransId()==transId){
						callback=ct;
						callbackList.remove(ct);
						break;
					}
				}
			}
			
			if(callback!=null){
				logger.info("doSendFailure...");
				callback.getCallback().doSendFailure();
			}
			
			throw e;
		}
	}
	
	
	public void putHandlerMessage(byte[] buffers){
		synchronized(receiveBytes){
			receiveBytes.add(buffers);
			// Wakes the run loop if it is blocked in wait on this list.
			receiveBytes.notify();
		}
	}
	
	@Override
	public void run() {
		
		for(;;){
			byte[] dataEvent;
			
			synchronized(receiveBytes){	
				
				// The condition is re-checked after every wake-up. An interrupt is only logged and
				// the wait resumes, so interrupting does not stop this thread.
				while(receiveBytes.isEmpty()){
					try {
						receiveBytes.wait();
					} catch (InterruptedException e) {
						logger.info("HandlerMessageThread is InterruptedException");
					}
				}
				dataEvent=receiveBytes.remove(0);
			}
			
			
			// Only the header is decoded here; managers get the full raw datagram.
			SMessage lastMessage=DataUtil.tranToSMessage(dataEvent);
			short mcmd=lastMessage.mCmd;
			logger.info("HandlerMessageThread mcmd:"+mcmd);
			
			// Handled before the sequence check, so a session-loss message is never dropped as a
			// duplicate.
			if(mcmd==110){
				logger.info("session not exist:relogin");
				try {
					Communicator.getInstance().reLogin();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				continue;
			}
			
			// Every command from 219 upward is logged and dropped.
			if(mcmd>=219){
			logger.info("mcmd:"+mcmd);
				continue;
			}
			
			
			// These three codes are dropped before the sequence check, so they never move
			// GlobalData.lastSeqnum.
			if(mcmd==0 || mcmd==7 || mcmd==208){
				continue;
			}
			
			// Example with GlobalData.lastSeqnum at 100: a command 17 with seq 101 passes and
			// raises it to 101; a second command 17 with seq 101 is not greater and is dropped.
			// Command 4 passes when its seq is greater but does not raise the mark. Command 5
			// always passes and never raises it.
			long lastseqNum=lastMessage.getmSeqNum();
		
			//消息重复性排错
			if(lastseqNum>GlobalData.lastSeqnum){
				if(mcmd !=5 && mcmd !=4){
					GlobalData.lastSeqnum=lastseqNum;
				}
				
			}else if(mcmd !=5){
				logger.info("seqNum:"+lastseqNum+" lastSeqnum:"+GlobalData.lastSeqnum);
				continue;
			}
			
			// command 40 is not handled here
			if(mcmd!=40){
				// Any exception from a manager is caught below and logged, so one bad datagram
				// does not end the loop.
				try{
					if(mcmd==97){
						ForceLoginManager flmanager=new ForceLoginManager();
						flmanager.execute(dataEvent);
					}else if(mcmd==15){
						// Command 15 is acted on only while IS_ACCOUNT_ONLINE is 0; otherwise it
						// is dropped, though its sequence number was already recorded.
						if(GlobalData.IS_ACCOUNT_ONLINE==0){
							ContactStateSingleManager cssm=new ContactStateSingleManager();
							cssm.execute(dataEvent);
						}
					}else if(mcmd==5){
						LogoutManager logoutManager=new LogoutManager();
						logoutManager.execute(dataEvent);
					}else if(mcmd==118){
						RefreshManager refreshManager=new RefreshManager();
						try {
							// An IOException from the refresh request is printed and the loop
							// continues.
							refreshManager.sendRequet();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if(mcmd==121){
						// Commands 121 and 122 only toggle GlobalData.isAllowSend; nothing else is
						// read from them.
						GlobalData.isAllowSend=false;
					}else if(mcmd==122){
						GlobalData.isAllowSend=true;
					}else if(mcmd==123){
						ZzyUtil.printMessage("---离线消息结束---");
						logger.info("offline msg receive end...");
						// End of the offline batch: the account's receiving flag is cleared, then
						// sync and the main notice are told, and the offline ring timer ends.
						GlobalData.currentAccount.isReceivingMsg=false;
						MessageSyncManager.notifyEndRecvMsg();
						if(BaseChatCache.iMainNotice!=null){
							BaseChatCache.iMainNotice.update(true);
						}
						OfflineRingTimeHelper.getInstance().end();
					}
					
					else if(mcmd==41){  //离线文件的下载
						OffLineFileManager offLineFileManager=new OffLineFileManager();
						offLineFileManager.execute(dataEvent,false);
					}
					else if(mcmd==99){
						// Each reply code routed to handleTransResult carries its transId right
						// after the header.
						handleTransResult(dataEvent);
					}else if(mcmd==101){
						handleTransResult(dataEvent);
					}
					else if(mcmd==103){
						handleTransResult(dataEvent);
					}
					else if(mcmd==23){  //多人会话离开
						MultiChatQuitManager multiChatQuitManager=new MultiChatQuitManager();
						multiChatQuitManager.execute(dataEvent,false);
					}else if(mcmd==138){
						ModifyGroupManager mgm=new ModifyGroupManager();
						mgm.execute(dataEvent);
					}
					
					else if(mcmd==134){
						handleTransResult(dataEvent);
					}else if(mcmd==140){
						handleTransResult(dataEvent);
					}else if(mcmd==146){
						handleTransResult(dataEvent);
					}else if(mcmd==143){
						handleTransResult(dataEvent);
					}else if(mcmd==137){
						handleTransResult(dataEvent);
					}
					else if(mcmd==141){  //解散群
						DissolveGroupManager dgm=new DissolveGroupManager();
						dgm.execute(dataEvent, false);
					}
					else if(mcmd==150){
						GroupSetLeverManager gslm=new GroupSetLeverManager();
						gslm.execute(dataEvent, false);
					}
					
					else if(mcmd==167){
						handleTransResult(dataEvent);
					}
					else if(mcmd==179){
						handleTransResult(dataEvent);
					}
					else if(mcmd==181){
						handleTransResult(dataEvent);
					}
					else if(mcmd==183){
						handleTransResult(dataEvent);
					}
					else if(mcmd==85){  //PC登陆通知
						PCLoginManager pm=new PCLoginManager();
						pm.execute(dataEvent);
					}
					else if(mcmd==165){  //同步通知
						SyncNotifyManager snm=new SyncNotifyManager();
						snm.execute(dataEvent);
					}
					
					else if(mcmd==189){
						handleTransResult(dataEvent);
					}
					else if(mcmd==191){
						handleTransResult(dataEvent);
					}
					else if(mcmd==193){
						handleTransResult(dataEvent);
					}
					else if(mcmd==185){
						handleTransResult(dataEvent);
					}
					else if(mcmd==199){
						FriendHandlerManager fhm=new FriendHandlerManager();
						// Commands 199 and 201 share one handler call, with both flags false, on a
						// parser over the whole datagram.
						DataParser dp=new DataParser(dataEvent);
						fhm.executeAddOrReplayNotify(dp,false,false);
					}
					else if(mcmd==201){
						FriendHandlerManager fhm=new FriendHandlerManager();
						DataParser dp=new DataParser(dataEvent);
						fhm.executeAddOrReplayNotify(dp,false,false);
					}
					else if(mcmd==75){
						Log.e("HandlerMessageThread=>RejectTempChat....", "对方拒绝临时会话");
						ChatMessageManager cManager = new ChatMessageManager();
						cManager.executeRejectTempChat(dataEvent);
					}
					else if(mcmd == 155 || mcmd == 156){
						Log.e("HandlerMessageThread Voip:", mcmd+"");
						// Both Voip codes go to the shared VoipManager instance with the code
						// passed along, so it can tell them apart.
						VoipManager voipManager = VoipManager.getInstance();
						voipManager.execute(dataEvent,mcmd);
					}
					else if(mcmd==171){
						handleTransResult(dataEvent);
					}
					
					else if(CommandConstant.CMDS_SET.contains(mcmd)){
						
						//消息分包处理
						byte[] result=packetMessage(dataEvent);
						// packetMessage returns null until the final fragment arrives, then
						// returns the rebuilt message. Codes matched by an earlier branch never
						// reach this point even if they are in CMDS_SET. A code in the set with no
						// case below is reassembled and then dropped by default.
						if(result!=null){
							switch (mcmd) {
							case 14:	
								// A new manager is created for each message; no manager state
								// carries over between datagrams.
								ContactStateManager contactStateManager=new ContactStateManager();
								contactStateManager.execute(result);
								break;
							case 17: case 74:
								logger.info("message seqNum:"+lastseqNum);
								ChatMessageManager chatManager=new ChatMessageManager();
								chatManager.execute(result,false);
								break;
							case 20:
								GetOfflineMessageManager offlineChatManager=new GetOfflineMessageManager();
								offlineChatManager.execute(result);
								break;
							case 21:
								MultiChatAddManager multiChatAddManager=new MultiChatAddManager();
								multiChatAddManager.execute(result,false);
								break;
							case 58:
								GetSeperatedPersonManager gspManager=new GetSeperatedPersonManager();
								gspManager.execute(result);
								break;
							case 68:
								GetDeletedPersonManager gdpManager=new GetDeletedPersonManager();
								gdpManager.execute(result);
								break;
							case 77://读取图片
								GetPicAudioManager getPicManager=new GetPicAudioManager();
								getPicManager.execute(result);
								break;
							case 79:	
							// Commands 79 and 81 print IOException locally; other exceptions still
							// reach the outer catch.
							try {
								DomainManager dmanager=new DomainManager();
								dmanager.execute(result);
							} catch (IOException e) {
								e.printStackTrace();
							}
								break;
							case 81:
							try {
								ContactManager cmanager=new ContactManager();
								cmanager.execute(result);
							} catch (IOException e) {
								e.printStackTrace();
							}
								break;
							case 132:
								GroupManager gm=new GroupManager();
								gm.execute(result);
								break;
							case 144:
								AddGroupMemberManager gamm=new AddGroupMemberManager();
								gamm.execute(result);
								break;
							case 147:
								ExitGroupManager egm=new ExitGroupManager();
								egm.execute(result);
								break;
							case 83:	
								ContactSingleManager csm=new ContactSingleManager();
								csm.execute(result);
								break;
							case 43:
								MultiOffLineFileManager multiOffLineFileManager=new MultiOffLineFileManager();
								multiOffLineFileManager.execute(result);
								break;
							case 169:
								GetNoHintItemsManager gnim=new GetNoHintItemsManager();
								gnim.executeInquire(result);
								break;
							case 95:
								GetSelfOnlineListManager manager=new GetSelfOnlineListManager();
								manager.execute(result);
								break;
							case 173:
								ContactConfManager contactConfManager=new ContactConfManager();
								contactConfManager.executeQuery(result);
								break;
							case 177:
								ContactGroupManager ccgm=new ContactGroupManager();
								ccgm.executeAll(result);
								break;
							case 105:
								CustomGroupManager cgm=new CustomGroupManager();
								cgm.execute(result);
								break;
							case 187:
								FriendHandlerManager fhm=new FriendHandlerManager();
								fhm.executeContactGroup(result);
								break;
							case 203:
								MailParaManager mm=new MailParaManager();
								mm.execute(result);
								
								break;
							case 212://同步消息队列列表
								MessageSyncManager msm=new MessageSyncManager();
								msm.executeSynbMsgSidList(result);
								break;
							case 214://同步消息
								MessageSyncManager msManager=new MessageSyncManager();
								msManager.executeSynbChatMessage(result);
								break;
							case 215://同步会话信息
								ChatReadStateManager crsm=new ChatReadStateManager();
								crsm.executeSet(result);
								break;
							case 218://获取会话信息
								ChatReadStateManager crsmg=new ChatReadStateManager();
								crsmg.executeSync(result);
								break;
							case 205://通知联系人配置信息
								ContactSingleManager contactSingleManager=new ContactSingleManager();
								contactSingleManager.executeContactConf(result);
								break;
								//查找用户信息
							case 207:
								ContactSingleManager csmf=new ContactSingleManager();
								csmf.executeFind(result);
								break;
							default:
								break;
							}
						}
						
						
					}
					
					
					
				}catch(Exception e){
					// After logging, the loop goes on to the next queued datagram.
					logger.error("handleServerMessage error...");
					logger.error(ZzyUtil.dumpThrowable(e));
				}
			}
			
		}
		
	}
	
	
	/**
	 * Per the offsets read below, a fragment has a 16-byte header: bytes 0-1 hold the big-endian
	 * total length and bytes 14-15 the data length, with data starting at offset 16. Returns the
	 * complete message, or null while more fragments are expected or when a length check fails.
	 * Fragments are joined in arrival order; mSeqNum is only printed, never used to reorder.
	 */
	private byte[] packetMessage(byte[] datas){
		
		logger.info("packetMessage...");
		// Holding the mList lock for the whole method keeps clearCallbackList from clearing
		// fragments mid-assembly.
		synchronized (mList) {
		
		byte[] result=null;
		SMessagePacket messagePacket=new SMessagePacket();
		messagePacket=DataUtil.tranToSMessagePacket(datas);
		
		// A type-3 packet is returned unchanged and discards any partial message.
		if(messagePacket.mType==3){
			mList.clear();
			result=datas;
		}else{
			
			//开始包
			if((messagePacket.mType&GlobalData.MESSAGEPACKET_TYPE_BEGIN)!=0){
				// A begin flag discards leftover fragments of an unfinished message.
				mList.clear();
			}
				
			//消息全长
			int fullLength=((datas[0]&0xFF)<<8)| (datas[1]&0xFF);
			// Example: bytes 0x01, 0x20 give 288, valid for a 1416-byte buffer. The lower bound
			// makes sure the 16-byte header, including bytes 14-15, can be read later.
			if(fullLength<16 || fullLength>datas.length){
				logger.error("invalid packet length:"+fullLength+" buffer:"+datas.length);
				mList.clear();
				return null;
			}
			// Trimming to fullLength drops the zero padding of the fixed receive buffer.
			byte[] newMessage=new byte[fullLength];
			System.arraycopy(datas, 0, newMessage, 0, fullLength);
			
			ZzyUtil.printMessage("mseqnum:"+messagePacket.mSeqNum);
			
			mList.add(newMessage);
				// A fragment without the end flag is only stored, so null tells run to wait for
				// more.
				result=null;
				
				//结束包
				if((messagePacket.mType&GlobalData.MESSAGEPACKET_TYPE_END)!=0){
					// Example: fragments with data lengths 1000 and 300 give len 1316, and with
					// the 16-byte header the rebuilt message is 1316 + 16 = 1332 bytes.
					int len=0;
					for(byte[] temp:mList){
						int partLen=(((temp[14]&0xFF)<<8)| (temp[15]&0xFF));
						// A data length running past the fragment would overrun the copy below, so
						// the whole message is abandoned instead.
						if(partLen>temp.length-16){
							logger.error("invalid packet data length:"+partLen+" packet:"+temp.length);
							mList.clear();
							return null;
						}
						len+=partLen;
					}
					len+=16;
					byte[] smessage=new byte[len];
					// The header comes from the final fragment. Its leading bytes are then
					// overwritten with DataUtil.toHL2(len) so the length field matches the joined
					// message.
					System.arraycopy(datas, 0, smessage, 0, 16);
					
					byte[] mLen=DataUtil.toHL2(len);
					
					for(int i=0;i<mLen.length;i++){
						smessage[i]=mLen[i];
					}
					// Each fragment's data is appended after the 16-byte header, in the order the
					// fragments were stored.
					int descPos=16;
					for(byte[] temp:mList){
						int dataLen=((temp[14]&0xFF)<<8)| (temp[15]&0xFF);
						System.arraycopy(temp, 16, smessage, descPos, dataLen);
						descPos+=dataLen;
					}
					
					result=smessage;
				}
		}
		
		return result;
		}
		
	}
	
	
}
