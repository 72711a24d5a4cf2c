/*
 * Asks the server for the account's domain group and, when the reply arrives, fills the domain
 * cache and starts the rest of the login-time sync. sendRequest clears
 * GlobalData.isHaveOtherDomain, raises the static isRequest flag, and queues the query on
 * "QServer". It also stores the highest sent and received chat sids from the local database in
 * SystemSetting. execute parses the reply into Domain objects and hands them to DomainGroupCache.
 * It then sends authority, mail-parameter, contact, online-list, deleted-person, permission,
 * group, read-state, do-not-disturb, team and contact-config requests, and finally reconnects the
 * "AppServer" and possibly "MServer" queues.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.callback.AllRefreshMessageCallBack;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.manage.bqteam.BQTeamManager;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.bossmailQNew.manage.readstate.ChatReadStateManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description：域管理器
 * 
 */
public class DomainManager {

	private SMessagePacket smp;
	private DataParser dp;
	/**
	 * Set true by sendRequest; no shown code resets it.
	 */
	public static boolean isRequest;

	public void sendRequest() throws IOException {
		GlobalData.isHaveOtherDomain = false;
		isRequest = true;
		SMessageAck im = new SMessageAck(0, CommandConstant.CMDG_MULTI_DOMAIN_SELECT);
		// The reply goes to PersonCache's shared callback, not to a caller-supplied one.
		im.setmCallback(PersonCache.getiMessageCallBack());
		//将消息添加到发送消息队列
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(im);

		//消息同步
		SystemSetting.getInstance().setMaxRecvSid(new SingleChatDb().getMaxRevSid());
		SystemSetting.getInstance().setMaxSendSid(new SingleChatDb().getMaxSendSid());
	}

	public void execute(byte[] data) throws IOException {
		if (data != null) {
			dp = new DataParser(data);
			smp = new SMessagePacket();
			smp.fromBytes(dp);
			// A gid of 0 means the account has no domain group, so no group, remark or count
			// follows in the packet.
			long gid = dp.parseLong();
			ZzyUtil.printMessage("gid:"+gid);
			List<Domain> domains = new ArrayList<Domain>();
			if(gid != 0){
				String group = dp.parseString();
				String remark = dp.parseString();
				ZzyUtil.printMessage("group:"+group);
				ZzyUtil.printMessage("remark:"+remark);
				long count = dp.parseLong();
				ZzyUtil.printMessage("count:"+count);
				// Bounding i by the packet's byte length stops a corrupt count from driving
				// billions of iterations; a 200-byte reply runs at most 200 times whatever count
				// says.
				for (int i = 0; i < count && i < data.length; i++) {
					Domain d = new Domain();
					d.name = dp.parseString();
					// Null names become "" so DomainGroupCache and its readers always get non-null
					// strings.
					if(d.name == null){
						d.name = "";
					}
					d.showName = dp.parseString();
					if(d.showName == null){
						d.showName = "";
					}
					d.gid = gid;
					domains.add(d);
				}
			}else{ //没有域组时取当前账号的域名
				Domain d = new Domain();
				String temp = GlobalData.currentAccount.singleName;
				// Takes the text after the first '@'; with no '@', indexOf gives -1 and
				// substring(0) keeps the whole single name.
				int i = temp.indexOf("@");
				d.name = GlobalData.currentAccount.singleName.substring(i+1,temp.length());
				d.showName = "";
				// The fallback domain always gets group id 1.
				d.gid = 1;
				domains.add(d);
			}
			ZzyUtil.printMessage("domains:"+domains);
			// The cache is filled before any follow-up request is queued.
			DomainGroupCache.updateData(domains);
			// Authority failures are caught and printed so the remaining requests still go out;
			// the calls from the online list through GetNoHintItemsManager are not wrapped, so an
			// IOException there ends execute early.
			try {
				new AuthorityManager().sendRequest();
			} catch (Exception e) {
				System.out.println("发送权限获取消息异常,"+e.toString());
			}

			AllRefreshMessageCallBack allcallback = new AllRefreshMessageCallBack();
			MailParaManager mpm = new MailParaManager();
			try {
				mpm.sendRequest(allcallback);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ContactManager containManager = new ContactManager();
			try {
				containManager.sendRequest(1);
				// The type 3 contact request is sent only when isHaveOtherDomain is true;
				// sendRequest cleared that flag before the domain query.
				if (GlobalData.isHaveOtherDomain) {
					containManager.sendRequest(3);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			AllRefreshMessageCallBack selfOnlineCallback = new AllRefreshMessageCallBack();
			new GetSelfOnlineListManager().requestOnlistList(selfOnlineCallback);
			AllRefreshMessageCallBack deletedCallBack = new AllRefreshMessageCallBack();
			new GetDeletedPersonManager().sendRequest(deletedCallBack);
			new GetPermissionDepts().sendRequest();
			new FriendHandlerManager().sendContactGroupRequest();
			new CustomGroupManager().sendRequest();
			
			new GroupManager().sendRequest();
			new ChatReadStateManager().sendStateSyncRequest();
			new GetNoHintItemsManager().sendRequest();
			try {
				new BQTeamManager().sendRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			AllRefreshMessageCallBack callBack3 = new AllRefreshMessageCallBack();
			new GetSeperatedPersonManager().sendRequest(callBack3);
			AllRefreshMessageCallBack callBack4 = new AllRefreshMessageCallBack();
			new ContactConfManager().sendRequest(callBack4);
			
			//重新连接应用总线 服务器
			BQQueueManager.getInstance().getSendMessageList("AppServer").loginIfDisconnected(null);
			// The short-message server is reconnected only outside auto-register mode, while the
			// app bus server is always reconnected.
			if (!ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()) {
				//重新连接短消息中心
				BQQueueManager.getInstance().getSendMessageList("MServer").loginIfDisconnected(null);
			}
		}

	}

}
