/*
 * Routes feed and notice (affiche) commands arriving on the app connection. Both handler methods
 * check the callback command set first, so those commands are kept rather than processed. Other
 * known commands are decoded by a manager created for that call. Anything else returns 0. An
 * exception thrown by a manager propagates out of the handler instead of producing a return code.
 */
package com.ixvitro.bossmailQNew.comm.app;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedMessageManager;
import com.ixvitro.bossmailQNew.manage.feed.FeedSyncNotifyManager;
import com.ixvitro.comm.thread.IMessageHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FeedMessageHandler implements IMessageHandler {

	/**
	 * Commands retained with code 2 by both methods. They are tested before every other branch, so
	 * adding a code here overrides any matching branch below.
	 */
	private Short[] array = new Short[] { CommandConstant.CMDS_DONGTAI_SEND,
			CommandConstant.CMDS_DONGTAI_DEL_SEND, CommandConstant.CMDS_DONGTAI_COMMENT_SEND,
			CommandConstant.CMDS_DONGTAI_ZAN_SEND, CommandConstant.CMDS_DONGTAI_COMMENT_DEL_SEND,
			CommandConstant.CMDS_DONGTAI_MESSAGE_READ, CommandConstant.CMDS_DONGTAI_MESSAGE_DELETE,
			CommandConstant.CMDS_AFFICHE_RECEIPT, CommandConstant.CMDS_AFFICHE_SET_READ };
	/**
	 * Built once per handler. The short cmd is auto-boxed to Short for contains, so lookup matches
	 * by value.
	 */
	private Set<Short> SMessageCallbackCmdSet = new HashSet<Short>(Arrays.asList(array));

	/**
	 * 返回0表示此处不处理该命令，1表示已在此处理完，2表示保留该消息
	 */
	@Override
	public int handleSMessage(short cmd, byte[] buffer) throws Exception {

		if (SMessageCallbackCmdSet.contains(cmd)) {
			return 2;
		} else if (cmd == CommandConstant.CMDS_APP_SYNC_NOTIFY) {
			// A new manager is created for each message, so no manager instance is shared between
			// messages.
			FeedSyncNotifyManager manager = new FeedSyncNotifyManager();
			manager.execute(buffer);
		} else if (cmd == CommandConstant.CMDS_AFFICHE_DELETE_NOTIFY) {
			AfficheHandlerManager manager = new AfficheHandlerManager();
			manager.executeDelAffiche(buffer);
		} else if (cmd == CommandConstant.CMDS_AFFICHE_RECEIPT_NOTIFY) {
			AfficheHandlerManager manager = new AfficheHandlerManager();
			manager.executeAfficheReceiptNotify(buffer);
		} else if (cmd == CommandConstant.CMDS_AFFICHE_READ_NOTIFY) {
			AfficheHandlerManager manager = new AfficheHandlerManager();
			manager.executeAfficheReadNotify(buffer);
		} else {
			return 0;
		}

		return 1;
	}

	/**
	 * 返回0表示此处不处理该命令，1表示已在此处理完，2表示保留该消息
	 */
	@Override
	public int handlePacketMessage(short cmd, byte[] buffer) throws Exception {
		if (SMessageCallbackCmdSet.contains(cmd)) {
			return 2;
		} else if (cmd == 30013) {
			FeedHandlerManager manager = new FeedHandlerManager();
			manager.executeFeedListSync(buffer);
		} else if (cmd == 30015) {
			return 2;
		} else if (cmd == 30021) {
			FeedMessageManager manager = new FeedMessageManager();
			manager.executeMyFeedSyncList(buffer);
		} else if (cmd == 30023) {
			FeedHandlerManager manager = new FeedHandlerManager();
			manager.executeFriendFeedSync(buffer);
		} else if (cmd == 30025) {
			FeedMessageManager manager = new FeedMessageManager();
			manager.executeFeedMsgSelect(buffer);
		} else if (cmd == 30030) {
			return 2;
		} else if (cmd == 32012) {
			AfficheHandlerManager manager = new AfficheHandlerManager();
			manager.executeAfficheReceiptSelect(buffer);
		} else if (cmd == 32008) {
			AfficheHandlerManager manager = new AfficheHandlerManager();
			manager.executeAfficheSelect(buffer);
		} else if (cmd == 32020) {
			AfficheHandlerManager manager = new AfficheHandlerManager();
			manager.executeAfficheReadSelect(buffer);
		} else {
			return 0;
		}
		// Reached only when the chosen manager call returned without throwing.
		return 1;
	}

}
