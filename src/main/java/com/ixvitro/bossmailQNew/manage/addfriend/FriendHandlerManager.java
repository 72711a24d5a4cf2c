/*
 * Builds friend requests for the "QServer" send queue and applies the server's replies and pushed
 * notices to PersonCache, InformationDB, BaseChatCache and CheckMsgCache. The send methods wrap
 * their arguments in a message, attach a callback and enqueue it. The contact-group sync uses
 * putMessage, and the add, reply and delete requests use putTransMessage. The execute methods
 * parse a byte payload with DataParser and change local data according to the state code in it;
 * the add, reply and delete handlers return that code to the caller. Friend sync is incremental:
 * the friend update time in SystemSetting goes out with the request, and the reply handler raises
 * it to the newest timestamp it reads.
 */
package com.ixvitro.bossmailQNew.manage.addfriend;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.CheckMsgCache;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.InformationDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.addfriend.SMessageAddFriend;
import com.ixvitro.bossmailQNew.socket.data.addfriend.SMessageAddFriendReply;
import com.ixvitro.bossmailQNew.socket.data.addfriend.SMessageAddOrReplayFriendNotify;
import com.ixvitro.bossmailQNew.socket.data.addfriend.SMessageDeleteFriend;
import com.ixvitro.bossmailQNew.socket.data.addfriend.SMessageDeleteFriendResult;
import com.ixvitro.bossmailQNew.socket.data.addfriend.SMessageFriendResult;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields, so every instance behaves the same. All state lives in static caches,
 * singletons and database helpers created per call.
 */
public class FriendHandlerManager{
    /**同意并相互添加*/
    public static final int REPLAY_TO_AGREE_AND_ADD = 0;
    /**同意*/
	public static final int REPLAY_TO_AGREE = 1;
	/**拒绝*/
	public static final int REPLAY_TO_REJECT = 2;
	
	/**联系人分组*/
	public void sendContactGroupRequest() throws IOException{
		// The stored friend update time is the request's only value. executeContactGroup later
		// raises this same setting from the reply's timestamps.
		long updatetime = SystemSetting.getInstance().getFriendLastUpdateTime();
		SMessageAck smm = new SMessageAck(updatetime, CommandConstant.CMDG_FRIEND_SELECT);
		// The reply goes to PersonCache's shared callback rather than one from the caller, which
		// is why this method takes no callback parameter.
		smm.setmCallback(PersonCache.getiMessageCallBack());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(smm);
	}
	
	/**添加好友*/
	public void sendRequest(long friendid, long groupingsid, String remark, IMessageCallBack callback) throws IOException{
		SMessageAddFriend sms = new SMessageAddFriend(friendid, groupingsid, remark);
		sms.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(sms);
	}
	
	/**回复好友请求*/
	public void sendReplayRequest(long applyid, long groupingsid, long friendid, short result, String remark, IMessageCallBack callback) throws IOException{
		SMessageAddFriendReply sms = new SMessageAddFriendReply(applyid, groupingsid, friendid, result, remark);
		sms.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(sms);
	}
	
	/**删除好友*/
	public void sendDelRequest(long friendid, short removeItems, IMessageCallBack callback) throws IOException{
		SMessageDeleteFriend sms = new SMessageDeleteFriend(friendid, removeItems);
		sms.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(sms);
	}
	
	/**联系人分组*/
	public void executeContactGroup(byte[] datas) throws ConvertDataException{
		// The packet header is consumed first so the parser sits at the body; without it, the
		// header bytes would be read as the friend count.
		DataParser dp = new DataParser(datas);
		new SMessagePacket().fromBytes(dp);
		long updateTime = SystemSetting.getInstance().getFriendLastUpdateTime();
		List<Person> personList = new ArrayList<Person>();
		// The body holds two count-prefixed lists: changed friends, with id, update time and group
		// id each, and then removed friends, with id and update time each. The fields must be read
		// in exactly this order.
		long count = dp.parseLong();
		for(long i = 0; i < count; i++){
			Person person = new Person();
			person.personId = dp.parseLong();
			person.friend_updatetime = dp.parseLong();
			person.groupid = dp.parseLong();
			person.isfriend = true;
			// updateTime ends as the maximum of the stored value and every entry time in both
			// lists. For example, a stored value of 100 and entries at 120 and 90 leave 120.
			if(updateTime < person.friend_updatetime)
				updateTime = person.friend_updatetime;
			personList.add(person);
		}
		// The whole changed list is handed to the cache in one call, before the removal list is
		// parsed.
		PersonCache.updateContactGroup(personList);
		
		long delCount = dp.parseLong();
		for(long i = 0; i < delCount; i++){
			Person person = new Person();
			person.personId = dp.parseLong();
			person.friend_updatetime = dp.parseLong();
			if(updateTime < person.friend_updatetime)
				updateTime = person.friend_updatetime;
			//删除好友并记录其时间戳
			PersonCache.delFriend(person.personId, person.friend_updatetime);
		}
		// Written only after both lists are parsed. A ConvertDataException in the removal list
		// keeps the old time, but cache calls already made are not undone.
		SystemSetting.getInstance().setFriendLastUpdateTime(updateTime);
	}
		
	
	/** 添加好友 */
	public short executeAddFriend(byte[] datas) throws ConvertDataException{
		DataParser wp = new DataParser(datas);
		SMessageFriendResult mAddFriendResult = new SMessageFriendResult();
		mAddFriendResult.convertByDp(wp);
		List<Long> personIds = new ArrayList<Long>();
		// A one-element list is built because updateAddFriend takes a list of ids.
		personIds.add(mAddFriendResult.friendid);
		
		// States 0 and 4 apply the returned group id, and state 3 applies group 0. Any other state
		// leaves the cache untouched and is only returned.
		if(mAddFriendResult.mState == 0){
			//已经是好友 使用返回的分组
			PersonCache.updateAddFriend(personIds, mAddFriendResult.friend_updatetime, mAddFriendResult.groupingsid);
		}else if(mAddFriendResult.mState == 3){
			//无分组
			PersonCache.updateAddFriend(personIds, mAddFriendResult.friend_updatetime, 0);
		}else if(mAddFriendResult.mState == 4){
			//使用返回的分组
			PersonCache.updateAddFriend(personIds, mAddFriendResult.friend_updatetime, mAddFriendResult.groupingsid);
		}
		
		return mAddFriendResult.mState;
	}
	
	/**
	 * 处理收到的好友申请或好友回复通知
	 * @param dp datas
	 * @param isBreak
	 * @param isNotify
	 * @throws ConvertDataException
	 */
	public void executeAddOrReplayNotify(DataParser dp, boolean isBreak,boolean isNotify) throws ConvertDataException{
		SMessageAddOrReplayFriendNotify mAddOrReplyFriendNotify = new SMessageAddOrReplayFriendNotify();
		// An mCmd other than 199 or 201 is parsed and then ignored: nothing is stored and no cache
		// is touched.
		mAddOrReplyFriendNotify.convertByDp(dp);
		Information information = new Information();
		String alertContent;
		//收到申请的相关信息
		if(mAddOrReplyFriendNotify.mCmd == 199){
			// Both branches fill the record the same way. The sender goes in applyid, and the
			// notice time serves as both apply and audit time. Only type differs: 0 here and 1 in
			// the 201 branch.
			information.rev_sid = mAddOrReplyFriendNotify.mSid;
			information.send_sid = 0;
			information.applytime = mAddOrReplyFriendNotify.update_time;
			information.audittime = mAddOrReplyFriendNotify.update_time;
			information.applycontent = mAddOrReplyFriendNotify.remark;
			information.applyid = mAddOrReplyFriendNotify.mFriendid;
			information.contactGroupId = mAddOrReplyFriendNotify.mGroupingsid;//自己的分组
			information.infotype = 0;
			information.type = 0;
			// Called before the record is written, with the sender's id, 0 and an empty string.
			PersonCache.insertEmptyNewPersonById(information.applyid, 0, "");
			// State 0 stores record state 1 and replaces the remark with a fixed text. Any other
			// state stores 3 and keeps a non-empty remark as the record text, but the alert always
			// uses the generic apply text.
			if(mAddOrReplyFriendNotify.mState == 0){
				information.state = 1;
				information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_friend_had_add_you);
				alertContent = information.applycontent;
			}else{
				information.state = 3;
				if(information.applycontent == null || information.applycontent.length() < 1){
					information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_friend_apply_add_you);
				}
				alertContent = GlobalData.globalContext.getResources().getString(R.string.check_friend_apply_add_you);
			}

			// The record is stored before the chat list and the check-message notice are updated.
			new InformationDB().insertInformation(information);


			// Here the alert text can differ from the stored applycontent. isBreak and isNotify
			// are passed through unchanged.
			BaseChatCache.updateCheckBaseChat(information.applyid, alertContent, information.applytime,isBreak,isNotify);

			//下次进去获得这个消息
			CheckMsgCache.getInstance().noticeAddCheckMsg();

		}else if(mAddOrReplyFriendNotify.mCmd == 201){
			//收到回复的相关信息  "0,接受并添加,1,接受,3,好友已满,其他,拒绝"
			information.rev_sid = mAddOrReplyFriendNotify.mSid;
			information.send_sid = 0;
			information.applytime = mAddOrReplyFriendNotify.update_time;
			information.audittime = mAddOrReplyFriendNotify.update_time;
			information.applycontent = mAddOrReplyFriendNotify.remark;
			information.applyid = mAddOrReplyFriendNotify.mFriendid;
			information.contactGroupId = mAddOrReplyFriendNotify.mGroupingsid;//自己的分组
			information.infotype = 0;
			information.type = 1;
			PersonCache.insertEmptyNewPersonById(information.applyid, 0, "");
			// States 0 and 1 differ only in record state and text. Both add the friend to the
			// cache with the notified group id, or, when isNotify is set, only refresh that
			// friend's update time.
			if(mAddOrReplyFriendNotify.mState == 0){
				information.state = 0;
				information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_friend_be_allowed_and_add);
				List<Long> personIds = new ArrayList<Long>();
				personIds.add(mAddOrReplyFriendNotify.mFriendid);
				if(!isNotify){
					PersonCache.updateAddFriend(personIds, mAddOrReplyFriendNotify.update_time, mAddOrReplyFriendNotify.mGroupingsid);
				}else{
					PersonCache.updateFriendUpdatetime(mAddOrReplyFriendNotify.mFriendid, mAddOrReplyFriendNotify.update_time);
				}
			}else if(mAddOrReplyFriendNotify.mState == 1){
				information.state = 1;
				information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_friend_be_allowed);
				List<Long> personIds = new ArrayList<Long>();
				personIds.add(mAddOrReplyFriendNotify.mFriendid);
				if(!isNotify){
					PersonCache.updateAddFriend(personIds, mAddOrReplyFriendNotify.update_time, mAddOrReplyFriendNotify.mGroupingsid);
				}else{
					PersonCache.updateFriendUpdatetime(mAddOrReplyFriendNotify.mFriendid, mAddOrReplyFriendNotify.update_time);
				}
			}else if(mAddOrReplyFriendNotify.mState == 3){
				// State 3, like the fallback below, changes only the Information record and never
				// PersonCache.
				information.state = 3;
				information.applycontent = GlobalData.globalContext.getResources().getString(R.string.add_friend_is_full);
			}else{
				//didn't agree
				information.state = 2;
				information.applycontent = GlobalData.globalContext.getResources().getString(R.string.check_friend_be_rejected);
			}
			new InformationDB().insertInformation(information);

			BaseChatCache.updateCheckBaseChat(information.applyid, information.applycontent, information.applytime,isBreak,isNotify);
			// Unlike the 199 branch, this branch skips the check-message notice when isNotify is
			// set.
			if(!isNotify){
				//下次进去获得这个消息
				CheckMsgCache.getInstance().noticeAddCheckMsg();
			}
		}
	}
		
	
	/** 回复好友 */
	public short executeReplayFriend(byte[] datas, long msgid) throws ConvertDataException{
		DataParser wp = new DataParser(datas);
		SMessageFriendResult mReplyFriendResult = new SMessageFriendResult();
		mReplyFriendResult.convertByDp(wp);
		//回复成功，判断是否是接受并添加，接受则添加好友
		if(mReplyFriendResult.mState == 0){
			if(mReplyFriendResult.mReplyState == 0){
				List<Long> personIds = new ArrayList<Long>();
				personIds.add(mReplyFriendResult.friendid);
				PersonCache.updateAddFriend(personIds, mReplyFriendResult.friend_updatetime, mReplyFriendResult.groupingsid);
			}

			new InformationDB().setInfomationStateById(msgid, mReplyFriendResult.mReplyState);
		}else if(mReplyFriendResult.mState == 2){
			if(mReplyFriendResult.mReplyState == 0){
				List<Long> personIds = new ArrayList<Long>();
				personIds.add(mReplyFriendResult.friendid);
				PersonCache.updateAddFriend(personIds, mReplyFriendResult.friend_updatetime, 0);
			}

			new InformationDB().setInfomationStateById(msgid, mReplyFriendResult.mReplyState);
		}else if(mReplyFriendResult.mState == 4 && mReplyFriendResult.mReplyState == 0){
			if(mReplyFriendResult.mReplyState == 0){
				List<Long> personIds = new ArrayList<Long>();
				personIds.add(mReplyFriendResult.friendid);
				PersonCache.updateAddFriend(personIds, mReplyFriendResult.friend_updatetime, 0);
			}

			new InformationDB().setInfomationStateById(msgid, mReplyFriendResult.mReplyState);
		}else if(mReplyFriendResult.mState == 1 || mReplyFriendResult.mState == 3 || mReplyFriendResult.mState == 4){

			// Reached for states 1 and 3, and for 4 with a non-zero reply state. Any state not
			// covered by these branches leaves the database as it is.
			new InformationDB().delInformationById(msgid);
		}
		// The server state is returned unchanged, whichever branch ran.
		return mReplyFriendResult.mState;
	}
	
	/**删除好友*/
	public short exectuteDelFriend(byte[] datas) throws ConvertDataException{
		DataParser wp = new DataParser(datas);
		// Declared final so the anonymous Runnable below can read friendid.
		final SMessageDeleteFriendResult sfr = new SMessageDeleteFriendResult();
		sfr.convertByDp(wp);
		//删除成功，同时从自定义分组中移除
		if(sfr.mState == 0){
			// Only state 0 changes local data. The cache update runs on the calling thread, while
			// the custom-group removal runs on a new thread and may still be running when the
			// state is returned.
			PersonCache.delFriendNoTime(sfr.friendid, sfr.friend_updatetime);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					CustomGroupCache.getInstance().delPersonFromCustomGroups(sfr.friendid);
				}
			}).start();
		}
		return sfr.mState;
	}

}
