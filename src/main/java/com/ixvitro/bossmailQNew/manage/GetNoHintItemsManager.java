/*
 * Syncs do-not-disturb settings for people, groups and feeds. sendRequest() queries changes since
 * PersonDB's latest time. The second sendRequest sends a prepared change through putTransMessage.
 * executeInquire reads a time and then six count-prefixed id lists in fixed order: person off,
 * group off, person on, group on, feed off, feed on. It pushes each list to PersonCache or
 * GroupCache, and GroupCache also notifies about the changed groups. executeAction applies one
 * confirmed change, chosen by the TYPE_ constants.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendNoHintMessage;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageNoHintResult;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 获取[消息免打扰]联系人 列表
 * 
 */
public class GetNoHintItemsManager {

	/**
	 * 个人免打扰
	 */
	public static final int TYPE_SINGLE_SET_FORBIDDEN = 0;
	/**
	 * 群组免打扰
	 */
	public static final int TYPE_GROUP_SET_FORBIDDEN = 1;
	/**
	 * 个人不免打扰
	 */
	public static final int TYPE_SINGLE_SET_UNFORBIDDEN = 2;
	/**
	 * 群组不免打扰
	 */
	public static final int TYPE_GROUP_SET_UNFORBIDDEN = 3;
	
	/**
	 * 圈子免打扰
	 */
	public static final int TYPE_FEED_SET_FORBIDDEN = 4;
	/**
	 * 圈子不免打扰
	 */
	public static final int TYPE_FEED_SET_UNFORBIDDEN = 5;

	public void sendRequest() throws IOException {
		PersonDB personDB = new PersonDB();
		long time = personDB.getMaxtime();
		SMessageAck im = new SMessageAck(time, CommandConstant.CMDG_NO_HINT_SELECT);
		im.setmCallback(PersonCache.getiMessageCallBack());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(im);
	}

	public void sendRequest(SendNoHintMessage snm, IMessageCallBack callBack) throws IOException {
		snm.setmCallback(callBack);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(snm);
	}

	/**
	 * 处理服务器[返回的所有已经被设置为消息免打扰的联系人|群组 列表]
	 * 
	 * @param data
	 * @throws ConvertDataException
	 */
	public void executeInquire(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);
		long time = dp.parseLong();
		// Each count is capped by the packet's byte length over 4, so a 100-byte reply allows at
		// most 25 ids per list.
		int maxIds = data.length / 4;
		int pCount = boundCount(dp.parseLong(), maxIds);//获取的免打扰个人数
		List<Long> pids = new ArrayList<Long>(pCount);
		for (int i = 0; i < pCount; i++) {
			pids.add(dp.parseLong());
		}
		PersonCache.updatePersonNoHint(pids,time);
		
		int cCount = boundCount(dp.parseLong(), maxIds);//获取的免打扰群组数
		List<Long> cids = new ArrayList<Long>(cCount);
		for (int i = 0; i < cCount; i++) {
			cids.add(dp.parseLong());
		}
		// Only the groups GroupCache returns are passed on for notification.
		List<Group> global = GroupCache.getInstance().updateGroupNoHint(cids,time);
		GroupCache.getInstance().noticeAddForbidGroup(global);
		
		//消息打扰
		int pCount1 = boundCount(dp.parseLong(), maxIds);//获取的取消免打扰个人数
		List<Long> pids1 = new ArrayList<Long>(pCount1);
		for (int i = 0; i < pCount1; i++) {
			pids1.add(dp.parseLong());
		}
		PersonCache.updatePersonHint(pids1,time);
		
		//消息打扰
		int cCount1 = boundCount(dp.parseLong(), maxIds);//获取的取消免打扰群组数
		List<Long> cids1 = new ArrayList<Long>(cCount1);
		for (int i = 0; i < cCount1; i++) {
			cids1.add(dp.parseLong());
		}
		List<Group> globalNoForbid = GroupCache.getInstance().updateGroupHint(cids1,time);
		GroupCache.getInstance().noticeDelForbidGroup(globalNoForbid);
		
		//圈子免打扰
		int feedNoHintSize = boundCount(dp.parseLong(), maxIds);
		List<Long> feeds = new ArrayList<Long>(feedNoHintSize);
		for (int i = 0; i < feedNoHintSize; i++) {
			feeds.add(dp.parseLong());
		}
		PersonCache.updatePersonFeedNoHint(feeds, time);
		
		int feedHintSize = boundCount(dp.parseLong(), maxIds);
		List<Long> nohintfeeds = new ArrayList<Long>(feedHintSize);
		for (int i = 0; i < feedHintSize; i++) {
			nohintfeeds.add(dp.parseLong());
		}
		PersonCache.updatePersonFeedHint(nohintfeeds, time);
	}

	/**
	 * Clamps into 0..max: a count of -3 gives 0, and 1000 with max 25 gives 25, keeping ArrayList
	 * capacities valid.
	 */
	private static int boundCount(long count, int max) {
		return (int) Math.max(0, Math.min(count, max));
	}

	/**
	 * 处理服务器[对已经设置为消息免打扰的联系人|群组进行「增加」「删除」操作返回的结果]
	 * 
	 * @param data
	 * @param type 操作类型
	 * @param ids 操作的联系人|群组id
	 * @return 服务器返回的状态，为1时已更新本地数据
	 * @throws ConvertDataException
	 */
	public long executeAction(byte[] data, long type, List<Long> ids) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessageNoHintResult snr = new SMessageNoHintResult();
		snr.convertByDp(dp);
		// Caches change only when the server reports state 1, and any other state is still
		// returned. A type matching no constant changes nothing.
		if (snr.state == 1) {
			if (type == TYPE_SINGLE_SET_FORBIDDEN) {
				PersonCache.updatePersonNoHint(ids,snr.update_time);
			} else if (type == TYPE_GROUP_SET_FORBIDDEN) {
				List<Group> groups = GroupCache.getInstance().updateGroupNoHint(ids,snr.update_time);
				GroupCache.getInstance().noticeAddForbidGroup(groups);
			}else if(type == TYPE_SINGLE_SET_UNFORBIDDEN){
				PersonCache.updatePersonHint(ids,snr.update_time);
			}
			else if (type == TYPE_GROUP_SET_UNFORBIDDEN) {
				List<Group> groups = GroupCache.getInstance().updateGroupHint(ids,snr.update_time);
				GroupCache.getInstance().noticeDelForbidGroup(groups);
			}
			
			else if (type == TYPE_FEED_SET_FORBIDDEN) {
				PersonCache.updatePersonFeedNoHint(ids,snr.update_time);
			}
			else if (type == TYPE_FEED_SET_UNFORBIDDEN) {
				PersonCache.updatePersonFeedHint(ids,snr.update_time);
			}
		}
		return snr.state;
	}
}
