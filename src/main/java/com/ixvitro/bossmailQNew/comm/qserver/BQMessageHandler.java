/*
 * Dispatches each incoming server command, identified by its short code, to the manager that
 * parses its payload and applies it to client state. handleSMessage and handlePacketMessage each
 * cover their own set of codes and share one return contract: 0 for an unrecognised code, 1 once
 * the message is handled here, and 2 when it is left for the queue. Most branches build a new
 * manager per call, so the handler keeps no state of its own. Shared state lives in GlobalData,
 * BaseChatCache and the VoipManager and OfflineRingTimeHelper singletons. Exceptions from managers
 * propagate to the caller unless a branch catches them.
 */
package com.ixvitro.bossmailQNew.comm.qserver;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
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
import com.ixvitro.bossmailQNew.manage.GetPermissionDepts;
import com.ixvitro.bossmailQNew.manage.GetSelfOnlineListManager;
import com.ixvitro.bossmailQNew.manage.GetSeperatedPersonManager;
import com.ixvitro.bossmailQNew.manage.LogoutManager;
import com.ixvitro.bossmailQNew.manage.MailParaManager;
import com.ixvitro.bossmailQNew.manage.PCLoginManager;
import com.ixvitro.bossmailQNew.manage.RefreshManager;
import com.ixvitro.bossmailQNew.manage.SyncNotifyManager;
import com.ixvitro.bossmailQNew.manage.VoipManager;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.manage.bqteam.BQTeamManager;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;
import com.ixvitro.bossmailQNew.manage.chat.ChatMsgSendManager;
import com.ixvitro.bossmailQNew.manage.chat.FileRecvRemindManager;
import com.ixvitro.bossmailQNew.manage.chat.GetOfflineMessageManager;
import com.ixvitro.bossmailQNew.manage.chat.GetPicAudioManager;
import com.ixvitro.bossmailQNew.manage.chat.LocationMsgManager;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.manage.chat.MultiChatAddManager;
import com.ixvitro.bossmailQNew.manage.chat.MultiChatQuitManager;
import com.ixvitro.bossmailQNew.manage.chat.MultiOffLineFileManager;
import com.ixvitro.bossmailQNew.manage.chat.OAMessageManager;
import com.ixvitro.bossmailQNew.manage.chat.OffLineFileManager;
import com.ixvitro.bossmailQNew.manage.chat.ReceiptRemindMessageManager;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;
import com.ixvitro.bossmailQNew.manage.feedadv.FeedAdvertiseManager;
import com.ixvitro.bossmailQNew.manage.group.AddGroupMemberManager;
import com.ixvitro.bossmailQNew.manage.group.DissolveGroupManager;
import com.ixvitro.bossmailQNew.manage.group.ExitGroupManager;
import com.ixvitro.bossmailQNew.manage.group.GroupCheckInfoManager;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.bossmailQNew.manage.group.GroupSetLeverManager;
import com.ixvitro.bossmailQNew.manage.group.ModifyGroupManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.util.OfflineRingTimeHelper;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.IMessageHandler;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.util.BQLog;

import java.io.IOException;

public class BQMessageHandler implements IMessageHandler {

	/**
	 * 返回值: 0 未识别的指令, 1 已处理, 2 需要交由队列继续处理
	 */
	@Override
	public int handleSMessage(short cmd, byte[] mayLoad) throws Exception {
		// A code with no case falls to default and returns 0; every case that ends in break
		// reaches the final return 1.
		switch (cmd) {
		case 5: // 注销
			new LogoutManager().execute(mayLoad);
			break;
		case 40:
		case 97:{		// 强制下线
			new ForceLoginManager().execute(mayLoad);
			}
			break;
		// The single-contact state update runs only while GlobalData.IS_ACCOUNT_ONLINE is 0;
		// otherwise the notice is dropped, yet the method still returns 1.
		case 15:{ // 单个用户状态通知
			if(GlobalData.IS_ACCOUNT_ONLINE == 0)
				new ContactStateSingleManager().execute(mayLoad);
			}
			break;
		// Only logged; no manager reacts to this code.
		case 75:
			BQLog.info("HandlerMessageThread=>RejectTempChat....对方拒绝临时会话");
			break;
		case 41: // 接收到服务器发来的离线文件
			// Codes 41 and 224 go to the same manager and differ only in the third flag, which is
			// false here and true for 224.
			new OffLineFileManager().execute(mayLoad, false,false);
			break;
		case 224:
			new OffLineFileManager().execute(mayLoad, false, true);
			break;
		case 85:  //PC登录状态通知
			new PCLoginManager().execute(mayLoad);
			break;
		case 138: // 修改群资料通知
			new ModifyGroupManager().execute(mayLoad);
			break;
		case 237: // 群邀请通知
			// The four group notices 237, 238, 239 and 242 each wrap the payload in a DataParser
			// and pass 0L and two false flags to the matching GroupCheckInfoManager method.
			DataParser dpInvite = new DataParser(mayLoad);
			new GroupCheckInfoManager().excuteGroupInviteNotify(dpInvite, 0L, false,false);
			break;
		case 238: // 用户申请加群
			DataParser dpAdd = new DataParser(mayLoad);
			new GroupCheckInfoManager().excuteJoinGroupNotify(dpAdd, 0L, false,false);
			break;
		case 239: // 群回复用户的加群请求
			DataParser dpReply = new DataParser(mayLoad);
			new GroupCheckInfoManager().excuteJoinGroupReplyNotify(dpReply, 0L, false,false);
			break;
		case 242: // 加群成功通知
			DataParser dpSuc = new DataParser(mayLoad);
			new GroupCheckInfoManager().excuteJoinGroupSuccNotify(dpSuc, 0L, false,false);
			break;
		case 150: // 修改群用户权限通知
			new GroupSetLeverManager().execute(mayLoad, false);
			break;
		case 141: // 群解散通知
			new DissolveGroupManager().execute(mayLoad, false);
			break;
		case 23: // 临时会话当中有人退出
			new MultiChatQuitManager().execute(mayLoad, false);
			break;
		case 165: // 离线更新提示
			new SyncNotifyManager().execute(mayLoad);
			break;
		case 123: // 离线消息发送完毕;
			ZzyUtil.printMessage("---离线消息结束---");
			BQLog.info("offline msg receive end...");
			// The account's receiving flag is cleared first, then MessageSyncManager is told that
			// receiving has ended, then the main notice is refreshed.
			GlobalData.currentAccount.isReceivingMsg=false;
			MessageSyncManager.notifyEndRecvMsg(true);
			// iMainNotice is null-checked because no main notice may be registered when this code
			// arrives.
			if (BaseChatCache.iMainNotice!=null)
			{
				BaseChatCache.iMainNotice.update(true);
			}
			if (!GlobalData.IS_FRESH_AFFICHE_DATA) {
				OfflineRingTimeHelper.getInstance().end();
			}
			break;
		case 155:
		case 156:
			  BQLog.info("HandlerMessageThread Voip:"+cmd);
				// Both VoIP codes go to the one shared VoipManager instance, which receives cmd so
				// it can tell 155 from 156.
				VoipManager.getInstance().execute(mayLoad, cmd);
			break;
		case 270: //未读文件提醒
			new FileRecvRemindManager().execute(mayLoad, false);
			break;
		case 269:
			new ReceiptRemindMessageManager().execute(mayLoad, false);
			break;
		case 199:
		case 201:// 好友事件通知
			// Codes 199 and 201 share one handler, and both of its flags are passed as false.
			new FriendHandlerManager().executeAddOrReplayNotify(new DataParser(mayLoad), false, false);
			break;
		case 243:		// 消息发送确认
			new ChatMsgSendManager().executeSendAck(mayLoad);
			break;
		case 99:
		case 101:
		case 103:
		case 134:
		case 137:
		case 140:
		case 143:
		case 146:
		case 167:
		case 171:
		case 179:
		case 181:
		case 183:
		case 185:
		case 189:
		case 191:
		case 193:
		case 228:
		case 230:
		case 234:
		case 236:
			// None of these codes is processed in this method; each returns 2 at once, before the
			// final return 1, so the queue path deals with them.
			return 2;
		case 118:{
			RefreshManager refreshManager = new RefreshManager();
			// An IOException from the refresh request is printed and not rethrown, so code 118
			// still returns 1 when the request fails.
			try {
				refreshManager.sendRequet();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			return 0;
		}
		return 1;
	}

	/**
	 * Follows the same 0/1/2 contract as handleSMessage, with its own set of codes.
	 */
	@Override
	public int handlePacketMessage(short cmd, byte[] mayLoad) throws Exception {
		switch (cmd) {
		case 14:{ // 服务器返回联系人状态信息列表
			new ContactStateManager().execute(mayLoad);
			}
			break;
		case 17:
			case 74:{	// 聊天消息
				new ChatMessageManager().execute(mayLoad,false);
			}
			break;
		case 20:{
			new GetOfflineMessageManager().execute(mayLoad);
			}
			break;
		case 21:{ // 同临时会话当中有人加入
				new MultiChatAddManager().execute(mayLoad, false);
			}
			break;
		case 43:{
				new MultiOffLineFileManager().execute(mayLoad);
			}
			break;
		case 79:{
				DomainManager domainManager = new DomainManager();
				// The IOException is printed and then rethrown, unlike code 118 in handleSMessage,
				// so a failure here reaches the caller instead of returning 1.
				try {
					domainManager.execute(mayLoad);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			break;
		case 81:{ // 接收到联系人基本信息
				ContactManager contactManager = new ContactManager();
				// Same print-and-rethrow handling as code 79.
				try {
					contactManager.execute(mayLoad);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			break;
		case 83:	{ // 返回单个联系人信息
				new ContactSingleManager().execute(mayLoad);
			}
			break;
		case 169:{
				new GetNoHintItemsManager().executeInquire(mayLoad);
			}
			break;
		case 177:	{ // 请求联系人分组返回
				new ContactGroupManager().executeAll(mayLoad);
			}
			break;
		case 173:{
				new ContactConfManager().executeQuery(mayLoad);
			}
			break;
		case 187:{ // 修改联系人分组 返回
				new FriendHandlerManager().executeContactGroup(mayLoad);
			}
			break;
		case 132: {// 创建或修改群
				new GroupManager().execute(mayLoad);
			}
			break;
		case 144: {// 添加群成员
				new AddGroupMemberManager().execute(mayLoad);
			}
			break;
		case 212:{ // 同步消息SID列表
				System.out.println("同步消息SID列表");
				new MessageSyncManager().executeSynbMsgSidList(mayLoad);
			}
			break;
		case 214:{ // 同步消息内容
				System.out.println("同步消息内容");
				new MessageSyncManager().executeSynbChatMessage(mayLoad);
			}
			break;
		case 215:{ // 设置消息已读状态
				new ChatReadStateManager().executeSet(mayLoad);
			}
			break;
		case 218:{ // 同步消息已读状态
				new ChatReadStateManager().executeSync(mayLoad);
			}
			break;
		case 126:{ // oa消息
				System.out.println("在线接收到oa消息");
				new OAMessageManager().execute(mayLoad,false);
			}
			break;
		case 105:{
				new CustomGroupManager().execute(mayLoad);
			}
			break;
		case 147: {// 用户退群信息返回
				new ExitGroupManager().execute(mayLoad);
			}
			break;
		case 125: { // 获取权限内的部门列表
				new GetPermissionDepts().execute(mayLoad);
			}
			break;
		case 68: {// 通知被删除
				GetDeletedPersonManager getDeletedPersonManager = new GetDeletedPersonManager();
					getDeletedPersonManager.execute(mayLoad);
			}
			break;
		case 58:{
			GetSeperatedPersonManager getSeperatedPersonManager = new GetSeperatedPersonManager();
				getSeperatedPersonManager.execute(mayLoad);
			}
			break;
		case 203:{//同步邮件配置
				MailParaManager mailParaManager = new MailParaManager();
				mailParaManager.execute(mayLoad);
				// In this block and the next few, break sits inside the braces; the effect is the
				// same as a break placed after them.
				break;
			}
		case 95:{
				GetSelfOnlineListManager getSelfOnlineListManager = new GetSelfOnlineListManager();
				getSelfOnlineListManager.execute(mayLoad);
				break;
			}
		case 207:	{ // 查询用户信息
				ContactSingleManager contactSingleManager = new ContactSingleManager();
				contactSingleManager.executeFind(mayLoad);
				break;
			}
		case 205:	{
			ContactSingleManager contactSingleManager = new ContactSingleManager();
			contactSingleManager.executeContactConf(mayLoad);
			break;
		}
		// Code 210 is recognised but ignored, so it returns 1 with no work done.
		case 210:
			break;
		case 232:
			// Of the packet codes, only 232 is left for the queue.
			return 2;
		case 245:	{	// 接收到用户的地理位置信息
			System.out.println("在线接收到地理位置消息，未解析");
			new LocationMsgManager().execute(mayLoad, false);
			break;
		}
		case 77:
			new GetPicAudioManager().execute(mayLoad);
			break;
		case 255:
		// Codes 255 and 256 share BQTeamManager, and 259 and 260 share FeedAdvertiseManager; since
		// cmd is not passed on, any difference between the two codes must come from the payload.
		case 256:
			new BQTeamManager().execute(mayLoad);
			break;
		case 259:	// 广告用
		case 260:
			new FeedAdvertiseManager().execute(mayLoad);
			break;
		case 267:	// 增值应用设置通知
			new AuthorityManager().execute(mayLoad);
			break;
		default:
			return 0;
		}
		return 1;
	}

}
