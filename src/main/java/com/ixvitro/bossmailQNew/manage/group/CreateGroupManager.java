/*
 * Creates a group. sendRequest queues a transactional create message for "QServer" with the
 * caller's callback, and execute handles the server's acknowledgement. A nonzero state means
 * failure and yields null. Otherwise a Group is built from the returned id and update time, with
 * the current user as its only member and host. It is added to GroupCache, inserted into the
 * database and announced to listeners. The name is not read from the reply, so the caller must
 * pass the name it sent.
 */
package com.ixvitro.bossmailQNew.manage.group;

import android.util.Log;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupCreate;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupTransAck;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 创建组管理。
 * 
 */
public class CreateGroupManager {

	/**
	 * 发送创建组请求。
	 * 
	 * @param gName
	 * @param callback
	 * @throws IOException
	 */
	public void sendRequest(String gName, IMessageCallBack callback)
			throws IOException {
		SMessageGroupCreate mCreate = new SMessageGroupCreate(gName);
		mCreate.setmCallback(callback);
		BQQueueManager.getInstance()
				.getSendMessageList("QServer")
				.putTransMessage(mCreate);
	}

	/**
	 * 创建组。
	 * 
	 * @param recvData
	 * @throws ConvertDataException
	 */
	public Group execute(byte[] recvData, String gName)
			throws ConvertDataException {
		DataParser dp = new DataParser(recvData);
		SMessageGroupTransAck mTTransAck = new SMessageGroupTransAck();
		mTTransAck.convertByDp(dp);
		// Any nonzero state returns before the cache or database is touched.
		if (mTTransAck.state != 0L)
			return null;
		Log.e("test","SMessageGroupTransAck:"+mTTransAck);
		Group group = initGroup(mTTransAck, gName);
		// The cache is updated before the insert, so the group stays cached and announced even if
		// the database write throws.
		GroupCache.getInstance().addGroup(group);
		GroupDB db = new GroupDB();
		db.beginTransaction();
		try {
			db.insertGroup(group);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		GroupCache.getInstance().noticeAddGroup(group);
		return group;
	}

	private Group initGroup(SMessageGroupTransAck mTTransAck, String gName) {
		Group group = new Group();
		group.sId = mTTransAck.sid;
		group.name = gName;
		group.updateTime = mTTransAck.updateTime;
		group.members = new ArrayList<GroupMember>();
		// The creator enters with 1 as the third argument, while members added later use 3.
		GroupMember host = new GroupMember(group.sId,
				GlobalData.currentAccount.person.personId,
				1);
		group.members.add(host);
		// allCount is derived from the member list, here a single member.
		group.allCount = group.getSize();
		group.host = host;
		return group;
	}
}
