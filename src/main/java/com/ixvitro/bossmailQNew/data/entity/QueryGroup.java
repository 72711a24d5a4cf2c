/*
 * Wraps a Group together with its host's id and name, for showing and saving group search results.
 * convertFromByteByQuery reads one record from a DataParser and marks the group STATE_NOT_LOCAL,
 * and saveToDb persists a group only while it is still in that state. The public constructor
 * instead copies the host details from an existing Group's host person. isMyGroup checks
 * GroupCache to tell whether the user has joined the group.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.database.GroupDB;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 查询实体
 * 
 * 
 */
public class QueryGroup {
	/**
	 * 基础对象
	 */
	public Group group;
	/**
	 * 圈主id
	 */
	public long hostId;

	/**
	 * 圈主名称
	 */
	public String hostName;

	/**
	 * Used by the parser; group and hostName stay null until they are filled in.
	 */
	protected QueryGroup() {
	}

	public long getGroupSid()
	{
		return this.group.sId;
	}

	public QueryGroup(Group group) {
		this.group = group;
		// Requires group.host and its person to be non-null, otherwise this throws
		// NullPointerException.
		hostId = group.host.personId;
		hostName = group.host.getPerson().name;
	}

	public String getGroupIdShowStr() {
		String ids = GlobalData.globalContext.getResources().getString(R.string.group_id) + group.sId;
		return ids;
	}

	public short getCheckMode() {
		return group.checkMode;
	}

	public boolean isMyGroup() {
		// A cached group in any state other than STATE_NORMAL, or no cached group at all, counts
		// as not joined.
		Group find = GroupCache.getInstance().findGroupById(group.sId);
		// 状态1：已加入的圈
		if (find != null&&find.state==Group.STATE_NORMAL) {
			return true;
		}
		return false;
	}

	public String getGroupName() {
		return group.name;
	}

	public String getHostName() {
		return hostName;
	}

	public String getRemark() {
		return group.remark;
	}

	/**
	 * 查询圈对象
	 * 
	 * @param parser
	 * @return
	 * @throws ConvertDataException
	 */
	public static QueryGroup convertFromByteByQuery(DataParser parser) throws ConvertDataException {
		QueryGroup result = new QueryGroup();
		Group group = new Group();
		// 状态4：查询圈
		group.state = Group.STATE_NOT_LOCAL;
		result.group = group;
		// The record's field order is fixed: sid, name, remark, check mode, host id, host name.
		// Each string is preceded by a long length that is cast to int.
		group.sId = (parser.parseLong());

		// 名称
		group.name = parser.parseString((int) parser.parseLong());

		// 备注
		group.remark = parser.parseString((int) parser.parseLong());

		// 验证方式
		group.checkMode = parser.parseShort();

		result.hostId = parser.parseLong();
		result.hostName = parser.parseString((int) parser.parseLong());

		return result;
	}

	/**
	 * 往数据库保存查询圈
	 */
	public void saveToDb() {
		// Skips a missing group, and any group whose state no longer equals the query state.
		if (group == null || !isQueryGroup()) {
			return;
		}
		GroupDB db = new GroupDB();
		db.insertQueryGroup(this);
	}

	/**
	 * 是否是查询圈
	 * 
	 * @return
	 */
	public boolean isQueryGroup() {
		return group.state == Group.STATE_NOT_LOCAL;
	}

	@Override
	public String toString() {
		return "QueryGroup [group=" + group + ", hostId=" + hostId + ", hostName="
				 + hostName + "]";
	}

}
