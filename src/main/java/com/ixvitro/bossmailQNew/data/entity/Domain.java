/*
 * Domain holds aggregate counters for one domain; top-level departments push their check, disable,
 * total and online deltas into it. isCheck and isEnable are recomputed from checkCount and
 * unEnableCount against allCount on each delta, and setCheck resets checkCount to a consistent
 * baseline.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;

import java.io.Serializable;
import java.util.List;

//域
public class Domain implements Serializable {
	private static final long serialVersionUID = 3839595396125873427L;
	public long id;// 域id
	public long gid;// 域分组id
	public String name;// 域名称
	public String showName;// 域显示名称
	public long updateTime;// 域更新时间
	public int onlineCount;// 在线人数
	public int allCount;// 总人数
	public int checkCount;// 选中数
	public boolean isCheck;// 本身是否被选中
	public int unEnableCount;// 禁用的人数(无实际意义)
	public boolean isEnable = true;// 是否可以用，不可用的话字显示为灰色

	public void addParentChechCount(int count) {
		checkCount += count;
		if (checkCount >= allCount) {
			isCheck = true;
		} else {
			isCheck = false;
		}
	}

	/**
	 * When the domain is checked and the delta is negative, the domain's head persons are also
	 * removed from checkCount; e.g. 10 checked of 10, count -3 and 2 head persons give 5, which
	 * unchecks it.
	 */
	public void addParentDeptChechCount(int count) {
		checkCount += count;
		if (isCheck && count < 0) {// 本身部门被选中，并且移除改部门所有的子部门和子成员
			List<Person> mList = DepartmentCache.getHeadPersonByDomainName(name);
			checkCount = checkCount - mList.size();// 选中数减去域部门下的成员数
		}
		if (checkCount >= allCount) {
			isCheck = true;
		} else {
			isCheck = false;
		}
	}

	public void addParentUnEnableCount(int count) {
		unEnableCount += count;
		if (unEnableCount >= allCount) {
			isEnable = false;
		} else {
			isEnable = true;
		}
	}

	/**
	 * Forcing checkCount to allCount or 0 keeps later deltas consistent with the new state.
	 */
	public void setCheck(boolean flag) {
		this.isCheck = flag;
		if (this.isCheck) {
			this.checkCount = allCount;
		} else {
			this.checkCount = 0;
		}
	}

	@Override
	public String toString() {
		return "Domain [id=" + id + ", gid=" + gid + ", name=" + name
				+ ", showName=" + showName + ", updateTime=" + updateTime
				+ ", onlineCount=" + onlineCount + ", allCount=" + allCount
				+ "]";
	}
}
