/*
 * Holds the custom groups in memory, loaded in order from CustomGroupDB. Each group keeps its
 * members as a comma-separated string of person ids, and the counts are worked out by looking
 * those ids up in PersonCache. Every method that changes cgList, and most that scan it, lock on
 * cgList itself. Listeners in iNoticeList are called by the notice methods, which loop over the
 * result of GroupCache.copyOf rather than the list itself. Removing a person from groups does not
 * edit the cache: it sends update requests through CustomGroupManager instead.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.customgroup.CustomGroupComparator;
import com.ixvitro.bossmailQNew.activity.customgroup.UpdateCustomMessageCallback;
import com.ixvitro.bossmailQNew.activity.iupdate.ICustomGroupNotice;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomGroupCache {
	/**
	 * Starts in database order. The list overloads of add and update re-sort it with
	 * CustomGroupComparator, but adding a single group only appends it. The list is also the lock
	 * object for the member scans.
	 */
	private List<CustomGroup> cgList = new ArrayList<CustomGroup>();
	
	private static CustomGroupCache instance;
	private List<ICustomGroupNotice> iNoticeList = new ArrayList<ICustomGroupNotice>();

	/**
	 * The first call builds the instance and runs loadData, which also recounts every group and
	 * notifies listeners. Later calls return that same object.
	 */
	public static CustomGroupCache getInstance() {
		if (instance == null) {
			instance = new CustomGroupCache();
			instance.loadData();
		}
		return instance;
	}

	public void loadData() {
		// The database read happens before the lock is taken, so the lock is held only while the
		// contents are swapped.
		List<CustomGroup> dbGroups = new CustomGroupDB().findAllCustomGroupOrdered();
		synchronized (cgList) {
			cgList.clear();
			cgList.addAll(dbGroups);
		}
		// 自定义组全部统计
		this.getAllCustomGroupCountNoDel();
	}

	/**
	 * Returns the live list, not a copy, so a caller that iterates it needs to lock on it as the
	 * methods here do.
	 */
	public List<CustomGroup> getCgList() {
		return cgList;
	}

	/**
	 * 请空勾选的自定义组
	 */
	public void clearCheckCustomGroup() {
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				group.isCheck = false;
				group.isEnable = true;
				group.unEnableCount = 0;
				group.checkCount = 0;
			}
		}
	}

	/**
	 * Appends at the end without sorting, unlike the overload that takes a list.
	 */
	public void addCustomGroup(CustomGroup group) {
		synchronized (cgList) {
			cgList.add(group);
		}
	}

	public void addCustomGroup(List<CustomGroup> cgs) {
		synchronized (cgList) {
			cgList.addAll(cgs);
			Collections.sort(cgList, new CustomGroupComparator());
		}
	}

	/**
	 * findCustomGroupById takes no lock of its own, so it is called inside this one.
	 */
	public void delCustomGroupById(long sId) {
		synchronized (cgList) {
			CustomGroup group = findCustomGroupById(sId);
			if (group != null)
				cgList.remove(group);
		}
	}

	public void delCustomGroupByIds(List<Long> ids) {
		synchronized (cgList) {
			for (long id : ids) {
				CustomGroup group = this.findCustomGroupById(id);
				if (group != null) {
					this.cgList.remove(group);
				}
			}
		}
	}

	public void updateCustomGroup(CustomGroup group) {
		synchronized (cgList) {
			CustomGroup tmpgroup = findCustomGroupById(group.sId);
			if (tmpgroup != null) {
				// Counts the raw tokens, whether or not PersonCache knows them: "3,7,9" gives 3.
				// split drops trailing empty tokens, so "3,7," gives 2.
				if (group.member == null || group.member.length() <= 0)
					group.allCount = 0;
				else
					group.allCount = group.member.split(",").length;
				// The cached object is updated in place through updateSelf rather than being
				// replaced in the list.
				tmpgroup.updateSelf(group);
			}
		}
	}
	
	public void resetCustomgroupChatId(long groupId){
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				// Each group bound to this chat id gets a request to set its chat id to 0. The
				// local chatId field is left as it is here.
				if (group.chatId==groupId) {
					CustomGroupManager cManager = new CustomGroupManager();
					cManager.sendUpdateChatIdRequest(group, 0L);
				}
			}
		}
	}

	public void updateCustomGroups(List<CustomGroup> cgs) {
		synchronized (cgList) {
			for (CustomGroup group : cgs) {
				if (group.member == null || group.member.length() <= 0)
					group.allCount = 0;
				else
					group.allCount = group.member.split(",").length;
				CustomGroup tmpgroup = findCustomGroupById(group.sId);
				if (tmpgroup != null)
					tmpgroup.updateSelf(group);
			}
			Collections.sort(cgList, new CustomGroupComparator());
		}
	}

	public void delPersonFromCustomGroups(long id) {
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				// Matches id as a whole token only, so id 7 does not match "17" or "3,71". For id
				// 7 the four cases are: "7" becomes "", "3,7" becomes "3", "7,3" becomes "3", and
				// "3,7,9" becomes "3,9".
				if (group.member.equals("" + id)
						|| group.member.endsWith("," + id)
						|| group.member.startsWith(id + ",")
						|| group.member.contains("," + id + ",")) {
					String member = group.member;
					if (group.member.equals("" + id)) {
						// A plain replace is fine here because the whole string equals the id.
						member = member.replace("" + id, "");
					} else if (group.member.endsWith("," + id)) {
						// 只去掉末尾的 ",id"，不影响包含相同数字的其他成员
						member = member.substring(0, member.length() - ("," + id).length());
					} else if (group.member.startsWith(id + ",")) {
						member = member.substring((id + ",").length());
					} else if (group.member.contains("," + id + ",")) {
						member = member.replace("," + id + ",", ",");
					}
					// 发送删除
					SendCustomGroupMessage req = new SendCustomGroupMessage(group,
							group.sId, group.name, member, group.orderId,
							CommandConstant.CMDG_CUSTOMGROUP_UPDATE);
					CustomGroupManager cManager = new CustomGroupManager();
					UpdateCustomMessageCallback callback = new UpdateCustomMessageCallback(
							null, group, group.name, member, group.orderId);
					try {
						cManager.sendRequest(req, callback);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Does not lock. Callers that can race with changes call it while holding cgList.
	 */
	public CustomGroup findCustomGroupById(long sId) {
		for (CustomGroup group : cgList) {
			if (group.sId == sId)
				return group;
		}
		return null;
	}

	/**
	 * For renames: returns true only when a group with a different sId already uses the name, so a
	 * group keeping its own name passes.
	 */
	public boolean checkCustomsName(String name, long sId) {
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				if (group.name.equals(name) && group.sId != sId)
					return true;
			}
		}
		return false;
	}

	public boolean checkCreatCustomsName(String name) {
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				if (group.name.equals(name))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns 0 for an empty list, and also when every orderId is 0 or negative.
	 */
	public long getMaxOrderId() {
		if (cgList == null || cgList.size() == 0)
			return 0;

		long maxOrderId = 0;
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				if (group.orderId > maxOrderId) {
					maxOrderId = group.orderId;
				}
			}
		}
		return maxOrderId;
	}

	public List<Person> findPersonsByGid(long sId) {
		CustomGroup group = findCustomGroupById(sId);

		// Returns null for a missing group or an empty member string, while persons whose type
		// flag is set are left out of the result.
		if (group == null || group.member == null || group.member.equals(""))
			return null;

		String[] member = group.member.split(",");

		List<Person> persons = new ArrayList<Person>(member.length);

		for (String key : member) {
			if (key.equals(""))
				continue;
			Person p = PersonCache
					.getPersonById(Long.valueOf(key));
			if (p != null && !p.type)
				persons.add(p);
		}
		return persons;
	}

	/**
	 * Unlike the id overload, this one expects a non-null member string. It catches failures per
	 * token, such as a non-numeric id, and skips that token.
	 */
	public List<Person> findPersonsByGid(CustomGroup group) {
		List<Person> persons = new ArrayList<Person>();
		String[] member = group.member.split(",");
		for (String key : member) {
			if (key.equals(""))
				continue;
			try {
				Person p = PersonCache.getPersonById(Long
						.valueOf(key));
				if (p != null && !p.type)
					persons.add(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return persons;
	}

	/**
	 * Returns the group just before the given one in list order. For A,B,C: B gives A, A gives
	 * null, and a group not in the list gives C.
	 */
	public CustomGroup getLastSortedCustomGroup(CustomGroup customGroup) {
		CustomGroup last = null;

		for (CustomGroup group : cgList) {
			if (customGroup.sId == group.sId) {
				return last;
			}
			last = group;
		}

		return last;
	}

	/**
	 * true adds 1 to checkCount for every group containing the person, and false subtracts 1.
	 * Membership is tested with StringUtil.containsPerson.
	 */
	public void addCustomGroupCountByPersonId(long id, boolean isIncrease) {
		String idStr = "" + id;
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				if (!g.member.equals("") && StringUtil.containsPerson(g.member, idStr)) {
					g.addCheckCount(isIncrease ? 1 : -1);
				}
			}
		}
	}

	public void addCustomGroupEnableCountByPersonId(long id, boolean isIncrease) {
		String idStr = "" + id;
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				if (!g.member.equals("") && StringUtil.containsPerson(g.member, idStr)) {
					// The sign is reversed here: isIncrease true passes -1 to addEnableCount.
					g.addEnableCount(isIncrease ? -1 : 1);
				}
			}
		}
	}

	public void addCustomGroupCountByPersonIdExceptCgId(long id, boolean isIncrease, long cgId) {
		String idStr = "" + id;
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				// Same as addCustomGroupCountByPersonId, but the group with sId cgId is skipped.
				if (g.sId != cgId && !g.member.equals("") && StringUtil.containsPerson(g.member, idStr)) {
					g.addCheckCount(isIncrease ? 1 : -1);
				}
			}
		}
	}

	public List<CustomGroup> searchCustomGroup(String searchStr) {
		List<CustomGroup> result = new ArrayList<CustomGroup>();
		synchronized (cgList) {
			for (CustomGroup group : cgList) {
				// A group matches when ignoreIndexOf, searching from position 0, returns a
				// non-negative index.
				if (ZzyUtil.ignoreIndexOf(group.name, searchStr, 0) >= 0) {
					result.add(group);
				}
			}
		}

		return result;
	}

	/**
	 * Counts every member known to PersonCache and, among those, the online ones. Unlike the NoDel
	 * counts, it applies no type or deptId filter.
	 */
	public void startCustomGroupCount() {
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				if (!g.member.equals("")) {
					String[] mems = g.member.split(",");
					int onLineCount = 0;
					int allCount = 0;
					for (String s : mems) {
						if (s.equals(""))
							continue;
						// A non-numeric token makes Long.valueOf throw here, since nothing catches
						// it in this loop.
						Person p = PersonCache.getPersonById(Long
								.valueOf(s));
						if (p != null) {
							allCount++;
						}
						if (p != null && p.isOnline())
							onLineCount++;
					}
					g.onlineCount = onLineCount;
					g.allCount = allCount;
				} else {
					g.allCount = 0;
					g.onlineCount = 0;
				}
			}
		}
	}

	public void getAllCustomGroupCountNoDel() {
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				if (!g.member.equals("")) {
					String[] mems = g.member.split(",");
					int allCount = 0;
					for (String s : mems) {
						if (s.equals(""))
							continue;
						try {
							Person p = PersonCache
									.getPersonById(Long.valueOf(s));
							// Counts only persons whose type flag is false and whose deptId is not
							// -1. Any failure while parsing or looking up a token skips just that
							// token.
							if (p != null && !p.type && p.deptId != -1)
								allCount++;
						} catch (Exception e) {
						}
					}
					g.allCount = allCount;
				} else {
					g.allCount = 0;
					g.onlineCount = 0;
				}
				// Listeners are notified for each group while the cgList lock is still held.
				noticeUpdateGroup(g, true);
			}
		}
	}

	/**
	 * Recounts only the group with the matching sId and stops there. No listener is notified.
	 */
	public void getSingleCustomGroupCountNoDel(long id) {
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				if (g.sId != id)
					continue;
				if (!g.member.equals("")) {
					String[] mems = g.member.split(",");
					int allCount = 0;
					for (String s : mems) {
						if (s.equals(""))
							continue;
						Person p = PersonCache.getPersonById(Long
								.valueOf(s));
						if (p != null && !p.type && p.deptId != -1)
							allCount++;
					}
					g.allCount = allCount;
				} else {
					g.allCount = 0;
					g.onlineCount = 0;
				}
				break;
			}
		}
	}

	/**
	 * Sets only the online counts to zero. allCount and the other fields keep their values.
	 */
	public void offline() {
		synchronized (cgList) {
			for (CustomGroup g : cgList) {
				g.onlineCount = 0;
			}
		}
	}
	
	public void noticeAddGroup(CustomGroup g){
		// The loop runs over the result of GroupCache.copyOf instead of iNoticeList directly, and
		// it takes no lock on iNoticeList.
		for (ICustomGroupNotice iNotice : GroupCache.copyOf(iNoticeList)) {
			iNotice.addCustomGroup(g);
		}
	}
	
	public void noticeDeleteGroup(long id){
		for (ICustomGroupNotice iNotice : GroupCache.copyOf(iNoticeList)) {
			iNotice.deleteCustomGroup(id);
		}
	}
	
	public void noticeUpdateGroup(CustomGroup g, boolean isUpdate){
		for (ICustomGroupNotice iNotice : GroupCache.copyOf(iNoticeList)) {
			iNotice.updateCustomGroup(g, isUpdate);
		}
	}
	
	public void removeINotice(ICustomGroupNotice iNotice){
		synchronized (iNoticeList) {
			iNoticeList.remove(iNotice);
		}
	}

	public void registerINotice(ICustomGroupNotice iNotice){
		synchronized (iNoticeList) {
			iNoticeList.add(iNotice);
		}
	}
	
}
