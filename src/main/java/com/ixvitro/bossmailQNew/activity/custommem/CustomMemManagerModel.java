/*
 * Loads a custom group's members from the caches and keeps that list in step with local adds and
 * removals. The list is rebuilt from the group's comma-separated member ids. While registered with
 * CustomGroupCache, updates or deletes of the loaded group are passed to the activity's handler as
 * messages.
 */
package com.ixvitro.bossmailQNew.activity.custommem;

import android.os.Message;

import com.ixvitro.bossmailQNew.activity.CustomMemManagerActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.ICustomGroupNotice;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群列表model
 *
 */
public class CustomMemManagerModel implements ICustomGroupNotice{
	private CustomGroup cg;
	private List<IOrganItem> itemList = new ArrayList<IOrganItem>();
	private CustomMemManagerActivity activity;
	
	public CustomMemManagerModel(CustomMemManagerActivity activity, long id) {
		this.activity = activity;
		initData(id);
	}
	
	/**
	 * Reloads the group by id and rebuilds the list in member order, e.g. "12,,34" gives ids 12
	 * and 34 with the empty token skipped. Ids with no cached person, or whose person has type
	 * set, are left out. A group missing from the cache leaves cg null and the list empty.
	 */
	public void initData(long id) {
		cg = CustomGroupCache.getInstance().findCustomGroupById(id);
		synchronized (itemList) {
			itemList.clear();
			if (cg != null) {
				String[] strings = cg.member.split(",");
				for (String key : strings) {
					if (key != null && !key.equals("")) {
						Person p = PersonCache.getPersonById(Long.valueOf(key));
						if (p != null && !p.type) {
							itemList.add(new OrganPerson(p,
									0));
						}
					}
				}
			}
		}
	}
	
	public CustomGroup getCustomGroup() {
		return cg;
	}
	
	/**
	 * 注册群组监听
	 */
	public void registerListener() {
		CustomGroupCache.getInstance().registerINotice(this);
	}

	public void unregisterListener() {
		CustomGroupCache.getInstance().removeINotice(this);		
	}
	
	/**
	 * 添加群员
	 * @params key
	 */
	public void addItem(long key) {
		// There is no duplicate check, so an id already listed gets a second row.
		Person p = PersonCache.getPersonById(key);
		synchronized (itemList) {
			if (p != null && !p.type) {
				itemList.add(new OrganPerson(
						p, 0));
			}
		}
	}
	
	/**
	 * 移除群员
	 * @params key
	 */
	public void removeItem(long key) {
		synchronized (itemList) {
			for (IOrganItem orItem : itemList) {
				if (orItem.getId() == key) {
					// Stops at the first match; continuing the for-each after remove would throw
					// ConcurrentModificationException.
					itemList.remove(orItem);
					break;
				}
			}
		}
	}
	
	public boolean containsItem(long key) {
		for (IOrganItem orItem : itemList) {
			if (orItem.getId() == key) {
				return true;
			}
		}
		return false;
	}
	
	public List<IOrganItem> getItemList() {
		return itemList;
	}
	
	public String getMemIdsWithOut(long pId) {
		// Joins every member id except pId with commas and drops the trailing comma, e.g. ids 5,
		// 8, 9 with pId 8 give "5,9". With no other members the result is an empty string.
		StringBuilder sb = new StringBuilder();
		for (IOrganItem orItem : itemList) {
			if (pId != orItem.getId()) {
				sb.append(orItem.getId()+",");
			}
		}
		String groupItems = sb.toString();
		if (groupItems.length() > 0)
			groupItems = groupItems.substring(0, groupItems.length() - 1);
		return groupItems;
	}

	@Override
	public void updateCustomGroup(CustomGroup cg, boolean syncNotice) {
		// Only an update to the loaded group's sId is forwarded, as what 226 with that sId as obj.
		if (this.cg != null && cg.sId == this.cg.sId) {
			Message msg = activity.getHandleMessage();
			msg.obj = cg.sId;
			msg.what = 226;
			msg.sendToTarget();
		}
	}

	@Override
	public void addCustomGroup(CustomGroup cg) {

	}

	@Override
	public void deleteCustomGroup(long id) {
		// Deletes use the same match and are sent as what 225 with the deleted id.
		if (cg != null && id == cg.sId) {
			Message msg = activity.getHandleMessage();
			msg.obj = id;
			msg.what = 225;
			msg.sendToTarget();
		}

	}
}
