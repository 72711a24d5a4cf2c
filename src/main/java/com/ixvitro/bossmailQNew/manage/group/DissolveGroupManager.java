/*
 * Applies a server notice that a group was dissolved. The parsed notice gives the group id and
 * update time, and groups not in GroupCache are ignored. Otherwise the cache marks the group
 * dissolved, its database state is set to 2 and listeners are told it was deleted. A localized tip
 * is then saved as a group chat message, and the group's chat task is removed.
 */
package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupDeleteNotify;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import org.apache.log4j.Logger;

/**
 * 解散组管理。
 * 
 */
public class DissolveGroupManager {

	private static final Logger logger = Logger
			.getLogger(DissolveGroupManager.class);

	/**
	 * 解散组。
	 * 
	 * @param recvData
	 * @throws ConvertDataException
	 */
	public void execute(byte[] recvData, boolean isNeedToNotice)
			throws ConvertDataException {
		DataParser dp = new DataParser(recvData);
		SMessageGroupDeleteNotify mDeleteNotify = new SMessageGroupDeleteNotify();
		mDeleteNotify.convertByDp(dp);
		logger.info("SMessageGroupDeleteNotify:" + mDeleteNotify);

		// This check makes a repeated notice for the same group a no-op.
		if (GroupCache.getInstance().findGroupById(mDeleteNotify.sid) == null)
			return;
		GroupCache.getInstance().dissolveGroupById(mDeleteNotify.sid);
		// State 2 is written here, while ExitGroupManager writes 3 for a group the user left.
		new GroupDB().updateGroupState(mDeleteNotify.sid, 2);

		GroupCache.getInstance().noticeDeleteGroup(mDeleteNotify.sid);

		ChatMessageManager manager = new ChatMessageManager();
		manager.saveGroupMsg(mDeleteNotify.sid, GlobalData.globalContext
				.getString(R.string.chat_tip_dissolve_group),
				mDeleteNotify.updateTime * 1000L);
		GroupCache.getInstance().removeGroupChatTask(mDeleteNotify.sid);
	}

}
