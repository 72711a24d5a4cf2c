/*
 * Handles members leaving or being removed from a group. execute reads the update time, group id
 * and a counted list of member ids, and calls exitGroup only when the list is non-empty. If the
 * current user is among the ids, exitGroup marks the cached group exited in cache and database,
 * announces its deletion and, when asked, saves a tip as a chat message. With any cached group,
 * the listed members are then removed in cache and database and an update is announced.
 */
package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.database.GroupMemberDB;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 退出组管理。
 * 
 */
public class ExitGroupManager {

	private static final Logger logger = Logger
			.getLogger(ExitGroupManager.class);

	/**
	 * 退出组。
	 * 
	 * @param recvData
	 * @throws ConvertDataException
	 */
	public void execute(byte[] recvData) throws ConvertDataException {
		DataParser dp = new DataParser(recvData);
		SMessagePacket rPacket = new SMessagePacket();
		rPacket.fromBytes(dp);
		long updateTime = dp.parseLong();
		long groupId = dp.parseLong();
		// A count of zero or less makes execute do nothing at all.
		long memberListCount = dp.parseLong();
		if (memberListCount > 0) {
			List<Long> memberList = new ArrayList<Long>();
			for (int i = 0; i < memberListCount; i++) {
				long memberId = dp.parseLong();
				memberList.add(memberId);
			}
			exitGroup(memberList, groupId, updateTime,true);
		}
	}

	/**
	 * 退出多人组，或被多人组踢出。
	 * 
	 * @param memberList
	 * @param groupId
	 * @param updateTime
	 */
	public void exitGroup(List<Long> memberList, long groupId,
			long updateTime,boolean isNeedToNotice) {
		Group group = GroupCache.getInstance().findGroupById(groupId);
		logger.info("exit group:" + group);
		if (group != null) {
			// Only groups present in the cache are changed; unknown ids are logged as null and
			// skipped.
			group.updateTime = updateTime;
			// 如果是当前用户退出。
			for (Long menberId : memberList) {
				if (menberId == GlobalData.currentAccount.person.personId) {
					GroupCache.getInstance().exitGroupById(groupId);
					new GroupDB()
							.updateGroupState(groupId, 3);
					GroupCache.getInstance().noticeDeleteGroup(groupId);
					// The chat tip is saved only when isNeedToNotice is true; execute always
					// passes true.
					if(isNeedToNotice){
						ChatMessageManager manager = new ChatMessageManager();
						manager.saveGroupMsg(group.sId, GlobalData.globalContext
								.getString(R.string.chat_tip_exit_group), updateTime*1000);
					}
				}
			}
			// The chat task is removed for any member list, not only when the current user leaves.
			GroupCache.getInstance().removeGroupChatTask(groupId);
			logger.info("exit group memberList:" + memberList);
			group.deleteMember(memberList);

			GroupDB groupDb = new GroupDB();
			// The group row update and the member deletion run between beginTransaction and
			// setTransactionSuccessful on groupDb.
			groupDb.beginTransaction();
			groupDb.updateGroupInfoById(group);

			GroupMemberDB memberDb = new GroupMemberDB();
			memberDb.deleteGroupMember(memberList, group.sId);

			groupDb.setTransactionSuccessful();
			groupDb.endTransaction();

			// The update notice follows the delete notice when the current user was among the
			// leavers.
			GroupCache.getInstance().noticeUpdateGroup(group, true);
		}
	}
	
}
