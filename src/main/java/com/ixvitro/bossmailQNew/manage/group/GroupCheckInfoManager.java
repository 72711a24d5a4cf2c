/*
 * Runs the group-join workflow against the QServer queue. The send methods queue outgoing join
 * requests and join replies, each carrying the caller's callback. The execute methods parse server
 * acknowledgements and notify packets into SMessage objects. Each notify handler builds an
 * Information record with infotype 1 plus a type and a state, writes it to InformationDB inside a
 * transaction, and then, depending on whether a row id came back and who acted, refreshes the
 * group through QueryGroupObj, updates the check entry in BaseChatCache and signals CheckMsgCache.
 * A static list of weak listener references receives reply counts.
 */
package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CheckMsgCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.database.InformationDB;
import com.ixvitro.bossmailQNew.javaapi.WeakReference;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupAddMemberRequest;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupJoinReply;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupJoinReplyNotify;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupJoinRequest;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupJoinRequestNotify;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupJoinSuccNotify;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupTransAck2;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupTransAck3;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GroupCheckInfoManager {

	private static final Logger logger = Logger.getLogger("");
	
	/**发送申请入群*/
	public void sendGroupJoinRequest(long sid, String remark, IMessageCallBack mCallback)throws IOException
	{
		SMessageGroupJoinRequest mSMessageGroupJoinRequest = new SMessageGroupJoinRequest(sid,remark);
		mSMessageGroupJoinRequest.setmCallback(mCallback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(mSMessageGroupJoinRequest);
		logger.info("sendGroupJoinRequest:"+mSMessageGroupJoinRequest);
	}
	
	/**
	 * Parses the server's acknowledgement to a join request and stores a local record only when
	 * the ack state is 6. The ack is returned whatever its state, so callers must inspect it
	 * themselves.
	 */
	public SMessageGroupTransAck2 executeJoinGroup(byte[] content) throws ConvertDataException
	{
		DataParser dp = new DataParser(content);
		SMessageGroupTransAck2 mGroupTransAck2 = new SMessageGroupTransAck2();
		mGroupTransAck2.convertByDp(dp);
		logger.info("executeJoinGroup:"+mGroupTransAck2);
		Information mInformation = new Information();
		// The record is built with the current account as applicant, already read, and with apply
		// and audit times both set to now.
		mInformation.rev_sid = 0;
		mInformation.send_sid = 0l;
		mInformation.isRead = true;
		mInformation.applytime = System.currentTimeMillis();
		mInformation.audittime = mInformation.applytime;
		mInformation.applyid = GlobalData.currentAccount.person.personId;
		mInformation.contactGroupId = mGroupTransAck2.sid;
		mInformation.checkId = mGroupTransAck2.reqId;
		mInformation.infotype = 1;
		mInformation.type = 0;
		
		InformationDB db = new InformationDB();
		
		// Any other state leaves the database untouched. An exception from the insert is only
		// printed, so setTransactionSuccessful is skipped while endTransaction still runs in
		// finally.
		if(mGroupTransAck2.state == 6){
			try{
				db.beginTransaction();
				db.insertInformation(mInformation);
				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
		}
		return mGroupTransAck2;
	}
	
	/**
	 * Stores someone's request to join a group as a pending record (type 0, state 3). isFill picks
	 * the packet's own time instead of the current time, and isRead applies only when the
	 * applicant is another person.
	 */
	public void excuteJoinGroupNotify(DataParser dp,long packetTime,boolean isRead,boolean isFill) throws ConvertDataException{
		SMessageGroupJoinRequestNotify notify = new SMessageGroupJoinRequestNotify();
		notify.convertByDp(dp);
		logger.info(notify);
		InformationDB db = new InformationDB();
		Information information = new Information();
		information.rev_sid = notify.mSid;
		information.send_sid = 0l;
		if(isFill){
			information.applytime = packetTime;
		}
		else{
			information.applytime = System.currentTimeMillis();
		}
		information.audittime = information.applytime;
		information.applycontent = notify.remark;
		information.applyid = notify.contactid;
		information.contactGroupId = notify.mGroupId;
		information.checkId = notify.reqId;
		information.infotype = 1;
		information.type = 0;
		information.state = 3;
		// A request made by the current account is marked read regardless of isRead. For example,
		// if contactid equals the current personId, isRead becomes true and neither block below
		// runs.
		if(information.applyid == GlobalData.currentAccount.person.personId){
			information.isRead = true;
		}else{
			information.isRead = isRead;
		}
		
		// Makes sure the person cache holds the applicant under the name from the packet before
		// the record refers to that id.
		PersonCache.insertEmptyNewPersonById(information.applyid,0l,notify.contactName);
		boolean isupdate = true;
		try{
			db.beginTransaction();
			long id = db.insertGroupInformation(information);
			// A returned id of 0 clears isupdate, which suppresses the group refresh and both
			// notices below.
			if(id == 0l){
				isupdate = false;
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		if(information.applyid != GlobalData.currentAccount.person.personId && isupdate){
			try {
				QueryGroupObj.createInstance().queryGroupWithCheckCache(information.contactGroupId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Posts the localized "apply" text to the applicant's check chat and tells the check
		// message list that an entry was added.
		if(information.applyid != GlobalData.currentAccount.person.personId && isupdate){
			String htt = GlobalData.globalContext.getResources().getString(R.string.check_info_apply);
			BaseChatCache.updateCheckBaseChat(information.applyid, htt, information.applytime,information.isRead,isFill);
			CheckMsgCache.getInstance().noticeAddCheckMsg();
		}
	}
	
	/**
	 * Queues the accept or reject decision for request reqid; the state value is passed through
	 * unchanged to the packet.
	 */
	public void sendGroupJoinReply(long reqid,short state,IMessageCallBack mCallback) throws IOException{
		SMessageGroupJoinReply reply = new SMessageGroupJoinReply(reqid, state);
		reply.setmCallback(mCallback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(reply);
		logger.info(reply);
	}
	
	/**
	 * Applies the server's answer to a reply sent from this device to record infid. Ack states 0
	 * and 1 store the caller's state, 3 stores 2, and 4 stores 1; any other ack state changes
	 * nothing. For example, ack state 3 leaves record infid at state 2.
	 */
	public short executeJoinGroupReply(byte[] content,long infid,int state)throws ConvertDataException{
		DataParser dp = new DataParser(content);
		SMessageGroupTransAck3 ack3 = new SMessageGroupTransAck3();
		ack3.convertByDp(dp);
		logger.info(ack3);
		InformationDB db = new InformationDB();
		if(ack3.state == 0 || ack3.state == 1){
			db.setInfomationStateById(infid, state);
		}else{
			if(ack3.state == 3){
				db.setInfomationStateById(infid, 2);
			}
			
			if(ack3.state == 4){
				db.setInfomationStateById(infid, 1);
			}
		}
		// The raw ack state is returned so the caller can tell which of these cases happened.
		return ack3.state;
	}
	
	/**
	 * Same mapping as executeJoinGroupReply, but the record is found by the ack's reqId, and
	 * states 0 and 1 store the ack's own reply_state instead of a value from the caller.
	 */
	public short executeJoinGroupReplySync(DataParser dp) throws ConvertDataException{
		SMessageGroupTransAck3 ack3 = new SMessageGroupTransAck3();
		ack3.convertByDp(dp);
		logger.info(ack3);
		InformationDB db = new InformationDB();
		if(ack3.state == 0 || ack3.state == 1){
			db.setInfomationStateByreqId(ack3.reqId, ack3.reply_state);
		}else{
			if(ack3.state == 3){
				db.setInfomationStateByreqId(ack3.reqId, 2);
			}
			
			if(ack3.state == 4){
				db.setInfomationStateByreqId(ack3.reqId, 1);
			}
		}
		return ack3.state;
	}

	/**
	 * Records the outcome of a join request or invitation decided by operator op_id. A notify
	 * state of 1 becomes stored state 2, and every other value becomes 1. The existing record with
	 * the same checkId then chooses the record type, the text and whether anything is inserted.
	 */
	public void excuteJoinGroupReplyNotify(DataParser dp,long packetTime,boolean isRead,boolean isFill) throws ConvertDataException{
		SMessageGroupJoinReplyNotify notify = new SMessageGroupJoinReplyNotify();
		notify.convertByDp(dp);
		logger.info(notify);
		InformationDB db = new InformationDB();
		Information information = new Information();
		information.rev_sid = notify.mSid;
		information.send_sid = 0l;
		if(isFill){
			information.applytime = packetTime;
		}
		else{
			information.applytime = System.currentTimeMillis();
		}
		information.audittime = information.applytime;
		information.applyid = notify.op_id;
		information.contactGroupId = notify.groupId;
		information.checkId = notify.reqId;
		information.infotype = 1;
		
		if(information.applyid == GlobalData.currentAccount.person.personId){
			information.isRead = true;
		}else{
			information.isRead = isRead;
		}
		if(notify.state == 1){
			information.state = 2;
		}else{
			information.state = 1;
		}
		
		PersonCache.insertEmptyNewPersonById(information.applyid,0l,notify.op_name);
		boolean isupdate = true;
		// whether the check message list has to be notified
		boolean isobser = false;
		try{
			db.beginTransaction();
			
			// The lookup runs inside the transaction so the decision and the insert or update
			// below share one transaction block. A null result falls through to the final else.
			Information isch = db.getIsCheckNotifyBycheckId(information.checkId);
			// The current account applied, so a type 2 record carrying the agree or reject text is
			// inserted and the check list is always notified.
			if(isch != null && isch.applyid == GlobalData.currentAccount.person.personId){
				isobser = true;
				information.type = 2;
				// Stored state 1 comes from any notify state other than 1, so it selects the
				// "agree" string.
				if(information.state == 1){
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_agree_check);
				}else{
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_reject_check);
				}
				long id = db.insertGroupInformation(information);
				if(id == 0l){
					isupdate = false;
				}
			}
			else if(isch != null && isch.type == 0 && information.applyid != isch.applyid){
				information.type = 2;
				information.applyid = GlobalData.currentAccount.person.personId;
				information.isRead = true;
				if(information.state == 1){
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_agree_invite);
				}else{
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_reject_invite);
				}
				if(information.applyid != GlobalData.currentAccount.person.personId){
					long id = db.insertGroupInformation(information);
					if(id == 0l){
						isupdate = false;
					}
				}else{
					// the existing record only gets its new state
					isobser = true;
					isupdate = false;
					db.setInfomationStateById(isch.id, information.state);
				}
			}
			else if(isch != null && isch.type == 1 && information.applyid != isch.applyid){
				information.type = 3;
				information.applyid = GlobalData.currentAccount.person.personId;
				information.isRead = true;
				if(information.state == 1){
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_agree_invite);
				}else{
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_reject_invite);
				}
				if(information.applyid != GlobalData.currentAccount.person.personId){
					long id = db.insertGroupInformation(information);
					if(id == 0l){
						isupdate = false;
					}
				}else{
					// the existing record only gets its new state
					isobser = true;
					isupdate = false;
					db.setInfomationStateById(isch.id, information.state);
				}
			}
			else{
				isobser = information.applyid != GlobalData.currentAccount.person.personId;
				information.type = 3;
				
				if(information.state == 1){
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_agree_invite);
				}else{
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_reject_invite);
				}
				
				long id = db.insertGroupInformation(information);
				if(id == 0l){
					isupdate = false;
				}
			}
	
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		// The group is re-queried only when the stored applicant is not the current account and a
		// row was inserted. Both middle branches set applyid to the current account, so they never
		// trigger it.
		if(information.applyid != GlobalData.currentAccount.person.personId && isupdate){
			try {
				QueryGroupObj.createInstance().queryGroupWithCheckCache(information.contactGroupId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The chat entry needs both flags, but the check list notice needs only isobser. So an
		// update-only path, where isupdate is false, still signals CheckMsgCache.
		if(isobser && isupdate){
			BaseChatCache.updateCheckBaseChat(information.applyid, information.applycontent, information.applytime,information.isRead,isFill);
		}
		
		if(isobser){
			CheckMsgCache.getInstance().noticeAddCheckMsg();
		}
	}
	
	/**
	 * Stores an invitation into a group as a pending record (type 1, state 3) and saves the group
	 * itself with state 4 and the master id from the packet.
	 */
	public void excuteGroupInviteNotify(DataParser dp,long packetTime,boolean isRead,boolean isFill) throws ConvertDataException{
		SMessageGroupAddMemberRequest request = new SMessageGroupAddMemberRequest();
		request.convertByDp(dp);
		logger.info(request);
		InformationDB db = new InformationDB();
		Information information = new Information();
		information.rev_sid = request.mSid;
		information.send_sid = 0l;
		information.checkId = request.reqId;
		information.contactGroupId = request.groupId;
		information.applyid = request.op_id;
		if(isFill){
			information.applytime = packetTime;
		}
		else{
			// Without a fill time, ChatMessageManager.timeInterver is added to the current time.
			// The other handlers add no offset.
			information.applytime = System.currentTimeMillis()+ChatMessageManager.timeInterver;
		}
		information.audittime = information.applytime;
		information.infotype = 1;
		information.type = 1;
		if(information.applyid == GlobalData.currentAccount.person.personId){
			information.isRead = true;
		}else{
			information.isRead = isRead;
		}
		information.state = 3;
		information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_invite);
		
		PersonCache.insertEmptyNewPersonById(information.applyid,0l,request.op_name);
		// The group master is cached with an empty name, because the packet supplies no name for
		// that id.
		PersonCache.insertEmptyNewPersonById(request.master_id,0l,"");
		boolean isupdate = true;
		
		Group group = new Group();

		group.state = 4;

		group.sId = request.groupId;
		group.name = request.name;
		group.remark = request.synopsis;
		GroupDB gdb = new GroupDB();
		try{
			db.beginTransaction();
			long id = db.insertGroupInformation(information);
			if(id == 0l){
				isupdate = false;
			}
			// The group insert sits inside the InformationDB transaction block, so an exception
			// from it also skips setTransactionSuccessful for the information insert.
			gdb.insertGroupByCheckInfo(group,request.master_id);
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		if(information.applyid != GlobalData.currentAccount.person.personId && isupdate){
			try {
				QueryGroupObj.createInstance().queryGroupWithCheckCache(information.contactGroupId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(information.applyid != GlobalData.currentAccount.person.personId && isupdate){
			BaseChatCache.updateCheckBaseChat(information.applyid, information.applycontent, information.applytime,information.isRead,isFill);
			CheckMsgCache.getInstance().noticeAddCheckMsg();
		}
	}
	
	/**
	 * Stores a notice that applicant contactId joined the group, as a type 4 record with state 1
	 * and the localized "join succeeded" text. Unlike the other notify handlers, it never
	 * re-queries the group.
	 */
	public void excuteJoinGroupSuccNotify(DataParser dp,long packetTime,boolean isRead,boolean isFill) throws ConvertDataException{
		SMessageGroupJoinSuccNotify notify = new SMessageGroupJoinSuccNotify();
		notify.convertByDp(dp);
		logger.info(notify);
		InformationDB db = new InformationDB();
		Information information = new Information();
		information.rev_sid = notify.mSid;
		information.send_sid = 0l;
		if(isFill){
			information.applytime = packetTime;
		}
		else{
			information.applytime = System.currentTimeMillis();
		}
		information.audittime = information.applytime;
		
		information.applyid = notify.contactId;
		information.contactGroupId = notify.groupId;
		information.checkId = notify.reqId;
		information.infotype = 1;
		information.state = 1;
		
		if(information.applyid == GlobalData.currentAccount.person.personId){
			information.isRead = true;
		}else{
			information.isRead = isRead;
		}
		
		information.type = 4;
		information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_info_join_succ);
		PersonCache.insertEmptyNewPersonById(information.applyid,0l,notify.op_name);
		boolean isupdate = true;
		try{
			db.beginTransaction();
			long id = db.insertGroupInformation(information);
			if(id == 0l){
				isupdate = false;
			}
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		// The notices fire only for other people's joins and only when a row id other than 0 came
		// back.
		if(information.applyid != GlobalData.currentAccount.person.personId && isupdate){
			BaseChatCache.updateCheckBaseChat(information.applyid, information.applycontent, information.applytime,information.isRead,isFill);
			CheckMsgCache.getInstance().noticeAddCheckMsg();
		}
	}
	
	/**
	 * Shared by all instances. Entries are held weakly, so listeners that are collected are
	 * skipped but never removed from the list.
	 */
	private static List<WeakReference<IJoinGroupReply>> iJoinGroupReplys = new ArrayList<WeakReference<IJoinGroupReply>>();
	
	public interface IJoinGroupReply{
		public void notifyJoinReplyResult(int countsum,int succ,int err);
	}
	
	/**
	 * Passes the three counts unchanged to each listener that is still reachable, in registration
	 * order.
	 */
	public static void notifyJoinReplyResult(int countsum,int succ,int err){
		for(WeakReference<IJoinGroupReply> mi :iJoinGroupReplys){
			IJoinGroupReply in = mi.get();
			if(in != null){
				in.notifyJoinReplyResult(countsum, succ, err);
			}
		}
	}
	
	/**
	 * Each call appends a new weak entry, so registering the same listener twice makes it receive
	 * every notification twice.
	 */
	public static void addIQueryGroup(IJoinGroupReply mAddContactMessageByPhone)
	{
		iJoinGroupReplys.add(new WeakReference<IJoinGroupReply>(mAddContactMessageByPhone));
	}
	
	public static void removeIQueryGroup(IJoinGroupReply mLoginManager)
	{
		iJoinGroupReplys.remove(new WeakReference<IJoinGroupReply>(mLoginManager));
	}
	
}
