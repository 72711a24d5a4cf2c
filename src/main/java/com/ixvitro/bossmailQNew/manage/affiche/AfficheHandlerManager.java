/*
 * Exchanges announcement (affiche) data with the "AppServer" queue. It sends sync, read and
 * receipt requests, then applies results and pushed notices to AfficheDB, AfficheContentDB,
 * AfficheAttachDB and three SystemSetting times. The three times are for announcements, receipts
 * and reads. sendAfficheSelectRequest sends all three, and each select handler raises its own time
 * to the newest value it reads. Database writes sit between beginTransaction and endTransaction
 * calls on AfficheDB, and listeners such as AfficheNotify, AfficheSyncNotify and
 * BaseChatCache.iMainNotice are told afterwards. executeAfficheReadSelect also clears
 * GlobalData.IS_FRESH_AFFICHE_DATA and reports the end of the sync.
 */
package com.ixvitro.bossmailQNew.manage.affiche;

import com.ixvitro.bossmailQNew.activity.affiche.AfficheNotify;
import com.ixvitro.bossmailQNew.activity.affiche.AfficheSyncNotify;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.data.entity.AfficheContent;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.AfficheAttachDB;
import com.ixvitro.bossmailQNew.database.AfficheContentDB;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.manage.chat.AfficheMessageManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageTransAck;
import com.ixvitro.bossmailQNew.socket.data.affiche.SMessageAfficheDeleteNotify;
import com.ixvitro.bossmailQNew.socket.data.affiche.SMessageAfficheReceiptNotify;
import com.ixvitro.bossmailQNew.socket.data.affiche.SmessageAfficheSelect;
import com.ixvitro.bossmailQNew.socket.data.feed.SMessageTransSid;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AfficheHandlerManager {
	protected final static Logger logger = Logger.getLogger("");
	public static final String TAG = "AfficheHandlerManager";

	/*同步公告*/
	public void sendAfficheSelectRequest() throws IOException{
		// All three stored times go out in one request, so one round trip covers announcements,
		// receipts and reads.
		long updatetime = SystemSetting.getInstance().getAfficheUpdatetime();
		long receiptUpdatetime = SystemSetting.getInstance().getAfficheReceiptUpdatetime();
		long readUpdatetime = SystemSetting.getInstance().getAfficheReadUpdatetime();
		
		logger.info("sync affiche updatetime = " + updatetime + "," + receiptUpdatetime + "," + readUpdatetime);
		SmessageAfficheSelect smm = new SmessageAfficheSelect(updatetime, receiptUpdatetime, readUpdatetime);
		// No callback is attached here, unlike the read and receipt requests below.
		BQQueueManager.getInstance().getSendMessageList("AppServer").putMessage(smm);
	}

	/*发送公告已读请求*/
	public void sendAfficheReadRequest(long afficheId, IMessageCallBack callBack) throws IOException{
		SMessageTransSid smm = new SMessageTransSid(afficheId, CommandConstant.CMDG_AFFICHE_SET_READ);
		smm.setmCallback(callBack);
		BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(smm);
	}
	/*公告已读请求的结果*/
	public long executeAfficheRead(byte[] datas,long afficheId) throws ConvertDataException{
		
		// Only parses the acknowledgement and returns its state. No database row changes here,
		// unlike executeAfficheReceipt, which marks the announcement on state 0.
		DataParser wp = new DataParser(datas);
		SMessageTransAck mReply = new SMessageTransAck();
		mReply.convertByDp(wp);
		long state = mReply.state;
		return mReply.state;
	}
	
	
	/*公告已读通知*/
	public void executeAfficheReadNotify(byte[] datas) throws ConvertDataException{
		// The payload carries only the announcement id, which is read from the ack field.
		SMessageAck mReply = new SMessageAck();
		mReply.convertBytes(datas);
		long afficheId = mReply.mAck;
			AfficheDB afficheDB = new AfficheDB();
			// A failure inside the transaction is printed and swallowed; the unread reset and the
			// listener update below still run.
			try {
				afficheDB.beginTransaction();
				afficheDB.setReadByAfficheId(afficheId);
				afficheDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				afficheDB.endTransaction();
			}
			// Runs after endTransaction, so the reset sees the new read flag.
			BaseChatCache.reSetAfficheUnreadnum();//重置消息未读数
			// iMainNotice is static and may be null when no listener is registered; the check
			// avoids a NullPointerException.
			if(BaseChatCache.iMainNotice != null){
				BaseChatCache.iMainNotice.update(true);
			}
	}
	
	/*发送公告回执请求*/
	public void sendAfficheReceiptRequest(long afficheId, IMessageCallBack callBack) throws IOException{
		SMessageTransSid smm = new SMessageTransSid(afficheId, CommandConstant.CMDG_AFFICHE_RECEIPT);
		smm.setmCallback(callBack);
		BQQueueManager.getInstance().getSendMessageList("AppServer").putTransMessage(smm);
	}
	/*公告回执的结果*/
	public long executeAfficheReceipt(byte[] datas,long afficheId) throws ConvertDataException{
		
		DataParser wp = new DataParser(datas);
		SMessageTransAck mReply = new SMessageTransAck();
		mReply.convertByDp(wp);
		// Only state 0 marks the row receipted, but any state is returned to the caller.
		if(mReply.state == 0){
			new AfficheDB().setReceiptedByAfficheId(afficheId);
		}
		return mReply.state;
	}
	
	
	/*公告回执通知*/
	public void executeAfficheReceiptNotify(byte[] datas) throws ConvertDataException{
		long receiptUpdatetime	= SystemSetting.getInstance().getAfficheReceiptUpdatetime();
		DataParser wp = new DataParser(datas);
		SMessageAfficheReceiptNotify message = new SMessageAfficheReceiptNotify();
		message.convertByDp(wp);
		// The notified time replaces the stored receipt time outright, even when it is older. The
		// select handlers instead keep the maximum.
		receiptUpdatetime = message.updatetime;
		SystemSetting.getInstance().setAfficheReceiptUpdatetime(receiptUpdatetime);
		
		// GlobalData.currentAccount and its person must be set here, because the person id is read
		// for the comparison.
		if(message.contactId != GlobalData.currentAccount.person.personId ){//我自己员工回执我不处理
			new AfficheDB().setReceiptedByAfficheId(message.afficheId);
		}
	}
	/*公告删除通知*/
	public void executeDelAffiche(byte[] datas) throws ConvertDataException{
		DataParser wp = new DataParser(datas);
		SMessageAfficheDeleteNotify message = new SMessageAfficheDeleteNotify();
		message.convertByDp(wp);
		
		// Keeps the larger of the stored and notified times. For example, stored 500 and notified
		// 450 keep 500, so the sync point never moves back.
		long updatetime = Math.max(SystemSetting.getInstance().getAfficheUpdatetime(), message.updatetime);
		SystemSetting.getInstance().setAfficheUpdatetime(updatetime);
		
		AfficheDB afficheDB = new AfficheDB();
		AfficheContentDB afficheContentDB = new AfficheContentDB();
		AfficheAttachDB afficheAttachDB = new AfficheAttachDB();
		// Rows for the id are removed from all three tables. If this fails, the error is printed
		// and the listeners are still told of the deletion.
		try {
			afficheDB.beginTransaction();
			afficheDB.deleteByAfficheId(message.afficheId);
			afficheContentDB.deleteByAfficheId(message.afficheId);
			afficheAttachDB.deleteByAfficheId(message.afficheId);
			afficheDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			afficheDB.endTransaction();
		}
		List<Long> delAfficheIds = new ArrayList<Long>();
		delAfficheIds.add(message.afficheId);
		// Sends an empty list of added rows together with the single deleted id.
		AfficheNotify.getInstance().notifyAddAndDelAffiches(new ArrayList<Affiche>(), delAfficheIds);
	}
	
	public void executeAfficheSelect(byte[] datas) throws ConvertDataException{
		// Rows are collected in memory while parsing and written in one transaction further down.
		List<Affiche> insertAfficheList = new ArrayList<>();
		List<AfficheContent> insertAfficheContentList = new ArrayList<>();
		List<AfficheAttach> insertAfficheAttachList = new ArrayList<>();
		List<Long> delAfficheIdList = new ArrayList<>();
		long updatetime = SystemSetting.getInstance().getAfficheUpdatetime();

		DataParser wp = new DataParser(datas);
		new SMessagePacket().fromBytes(wp);
		// Each entry starts with id, log time and a delete flag. Only non-deleted entries carry
		// the remaining fields, so the flag decides how many values are read.
		long afficheCount = wp.parseLong();
		for(int i = 0; i < afficheCount; i++){
			Affiche affiche = new Affiche();
			AfficheContent afficheContent = new AfficheContent();
			affiche.afficheId = wp.parseLong();
			affiche.logtime = wp.parseLong() * 1000;//服务器端返回的time以秒为单位 本地为毫秒为单位
			// The sync time is compared in milliseconds. For example, a server value of 120
			// becomes 120000 before the max is taken.
			updatetime = Math.max(updatetime, affiche.logtime);
			boolean isDelete = wp.parseLong() != 0;
			if(!isDelete){
				afficheContent.afficheId = affiche.afficheId;
				// Called once the id is set. When it returns true, the entry is still fully parsed
				// so the parser stays aligned, but nothing from it is queued.
				boolean isExistInDB = affiche.isExistInDB();
				affiche.sender = wp.parseLong();
				affiche.isRead = affiche.sender == GlobalData.currentAccount.person.personId ? (short)1:(short)0 ;//如果是自己的公告直接设置已读
				affiche.receiptState = (short) wp.parseLong();
				// Receiver ids are joined with commas and the trailing comma is cut off. For
				// example, ids 7 and 9 give "7,9", and zero receivers leave receiver unset.
				int receiverCount = (int) wp.parseLong();
				String receiver = "";
				for(int j = 0; j < receiverCount; j++){
					receiver += (wp.parseLong() + ",");
				}
				if(receiver.length() > 0){
					affiche.receiver = receiver.substring(0,receiver.length()-1);
				}
				// Each string is preceded by its length, sent as a long.
				affiche.title = wp.parseString((int) wp.parseLong());
				afficheContent.htmlContent = wp.parseString((int) wp.parseLong());
				afficheContent.content = wp.parseString((int) wp.parseLong());
				// subject is the first 50 characters of the plain content, or all of it when the
				// content is shorter.
				if(afficheContent.content.length() > 50){
					affiche.subject = afficheContent.content.substring(0,50);
				}else{
					affiche.subject = afficheContent.content;
				}
				// Two attachment lists follow. Type 0 entries hold an id and a size. Type 1
				// entries hold an id, a length-prefixed name and a size.
				int afficheAttachCount = (int) wp.parseLong();
				for(int j = 0; j < afficheAttachCount; j++){
					AfficheAttach afficheAttach = new AfficheAttach();
					afficheAttach.type = 0;
					afficheAttach.afficheId = affiche.afficheId;
					afficheAttach.attachmentId = wp.parseLong();
					afficheAttach.size = wp.parseLong();
					if(!isExistInDB){
						insertAfficheAttachList.add(afficheAttach);
					}
				}
				int afficheNamedAttachCount = (int) wp.parseLong();
				for(int j = 0; j < afficheNamedAttachCount; j++){
					AfficheAttach afficheAttach = new AfficheAttach();
					afficheAttach.type = 1;
					afficheAttach.afficheId = affiche.afficheId;
					afficheAttach.attachmentId = wp.parseLong();
					afficheAttach.name = wp.parseString((int) wp.parseLong());
					afficheAttach.size = wp.parseLong();
					if(!isExistInDB){
						insertAfficheAttachList.add(afficheAttach);
					}
				}
				// Counts both lists; for example, 2 plain and 1 named attachment give 3.
				affiche.attachmentcount = afficheAttachCount + afficheNamedAttachCount;
				if(!isExistInDB){//只添加本地不存在的
					insertAfficheList.add(affiche);
					insertAfficheContentList.add(afficheContent);
				}
			}else{
				delAfficheIdList.add(affiche.afficheId);
			}
		}

		// When nothing is inserted or deleted, the transaction is skipped, but the sync time below
		// is still advanced.
		if(insertAfficheList.size() > 0 || delAfficheIdList.size() > 0){
			AfficheContentDB afficheContentDB = new AfficheContentDB();
			AfficheAttachDB afficheAttachDB = new AfficheAttachDB();
			AfficheDB afficheDB = new AfficheDB();
			try {
				afficheDB.beginTransaction();
				afficheDB.insertAffiches(insertAfficheList);
				afficheContentDB.insertAfficheContents(insertAfficheContentList);
				afficheAttachDB.insertAfficheAttachs(insertAfficheAttachList);
				afficheDB.deleteByAfficheIds(delAfficheIdList);
				afficheContentDB.deleteByAfficheIds(delAfficheIdList);
				afficheAttachDB.deleteByAfficheIds(delAfficheIdList);
				afficheDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here also skips saveAfficheMessage and the listener update, so nothing
				// is announced for a failed write.
				return;
			}finally{
				afficheDB.endTransaction();
			}
			// Only newly inserted announcements are passed on, after the transaction has ended.
			new AfficheMessageManager().saveAfficheMessage(insertAfficheList);
			AfficheNotify.getInstance().notifyAddAndDelAffiches(insertAfficheList, delAfficheIdList);
		}
		// Saved only once the database write, if any, has succeeded.
		SystemSetting.getInstance().setAfficheUpdatetime(updatetime);//下次从新的时间同步数据
	}
	
	/**
	 * 公告回执同步结果
	 * @param datas
	 * @throws ConvertDataException
	 */
	public void executeAfficheReceiptSelect(byte[] datas) throws ConvertDataException{
		DataParser wp = new DataParser(datas);
		new SMessagePacket().fromBytes(wp);
		List<Long> receipts = new ArrayList<Long>();
		long updatetime	= SystemSetting.getInstance().getAfficheReceiptUpdatetime();
		// Each entry holds an id, its time and a count-prefixed list of contact ids. The id is
		// queued once for every time the current user's id appears in that list.
		long count = wp.parseLong();
		for(int i = 0; i < count; i++){
			long afficheid = wp.parseLong();
			updatetime = Math.max(updatetime, wp.parseLong());
			long readCount = wp.parseLong();
			for(int j = 0; j < readCount; j++){
				if(wp.parseLong() == GlobalData.currentAccount.person.personId){
					receipts.add(afficheid);
				}
			}
		}
		
		AfficheDB afficheDB = new AfficheDB();
		try {
			afficheDB.beginTransaction();
			afficheDB.setReceiptedByAfficheIds(receipts);
			afficheDB.setTransactionSuccessful();
			// Saved after setTransactionSuccessful inside the try, so the receipt time does not
			// advance when marking throws.
			SystemSetting.getInstance().setAfficheReceiptUpdatetime(updatetime);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			afficheDB.endTransaction();
		}
	}
	

	
	/**
	 * 公告已读同步结果
	 * @param datas
	 * @throws ConvertDataException
	 */
	public void executeAfficheReadSelect(byte[] datas) throws ConvertDataException{
		DataParser wp = new DataParser(datas);
		new SMessagePacket().fromBytes(wp);
		List<Long> readList = new ArrayList<Long>();
		long updatetime	= SystemSetting.getInstance().getAfficheReadUpdatetime();
		long count = wp.parseLong();
		// Every listed id is marked read, with no filter on the user, and the newest time seen is
		// kept.
		for(int i = 0; i < count; i++){
			long afficheid = wp.parseLong();
			updatetime = Math.max(updatetime, wp.parseLong());
			readList.add(afficheid);
		}
		
		AfficheDB afficheDB = new AfficheDB();
		try {
			afficheDB.beginTransaction();
			afficheDB.setReadByAfficheIds(readList);
			afficheDB.setTransactionSuccessful();
			// As in the receipt sync, the read time is saved only when marking did not throw.
			SystemSetting.getInstance().setAfficheReadUpdatetime(updatetime);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			afficheDB.endTransaction();
		}

		// The unread count is reset only when at least one id was marked.
		if(readList.size() > 0){
			BaseChatCache.reSetAfficheUnreadnum();
		}
		// This step and the ones after it run even if the transaction failed. They close the sync
		// by clearing the flag and telling AfficheSyncNotify.
		GlobalData.IS_FRESH_AFFICHE_DATA = false;
		AfficheSyncNotify.getInstance().notifyAfficheSyncOver();

		if(BaseChatCache.iMainNotice != null){
			BaseChatCache.iMainNotice.update(true);
		}

		// When the account is not receiving messages, OfflineRingTimeHelper is ended here, as the
		// last step of the read sync.
		if(!GlobalData.currentAccount.isReceivingMsg){
			OfflineRingTimeHelper.getInstance().end();
		}
	}
}
