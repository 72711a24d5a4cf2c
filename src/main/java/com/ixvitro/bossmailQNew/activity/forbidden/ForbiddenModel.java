/*
 * Holds the forbidden items behind the list screen. Subclasses supply the title, the initial load,
 * adding, the delete request and notice registration. Shared helpers find and remove items by id
 * and sort the list with each item's compareTo. The adapter reads this same list instance, so
 * edits made here show after a refresh.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.ForbiddenListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ForbiddenModel {
	protected ForbiddenListActivity activity;
	/**
	 * Lets subclasses post events to whoever owns the handler instead of changing the list from
	 * notice callbacks.
	 */
	protected Handler handler;
	protected List<ForbidenItem> itemList;

	public ForbiddenModel(ForbiddenListActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		itemList = new ArrayList<ForbidenItem>();
	}

	public abstract String getTitleName();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 添加item
	 * 
	 * @param item
	 */
	public abstract void addItem(ForbidenItem item);

	/**
	 * 删除item
	 * 
	 * @param id
	 */
	public abstract void delItem(long id);

	/**
	 * 注册通知
	 */
	public abstract void registerINotice();

	/**
	 * 取消注册通知
	 */
	public abstract void removeINotice();

	public void removeItem(long id) {
		Iterator<ForbidenItem> forbidenItem = itemList.iterator();
		while (forbidenItem.hasNext()) {
			ForbidenItem item = forbidenItem.next();
			if (item.getId() == id) {
				// Removing through the list during iteration only works because the loop stops
				// right after. Only the first item with a matching id is removed.
				itemList.remove(item);
				break;
			}
		}
	}

	public void removeItem(ForbidenItem forbidenItem) {
		Iterator<ForbidenItem> it = itemList.iterator();
		while (it.hasNext()) {
			ForbidenItem item = it.next();
			if (item.getId() == forbidenItem.getId()) {
				// Matching is by id, so a freshly built wrapper for the same entity removes the
				// stored one.
				itemList.remove(item);
				return;
			}
		}
	}

	/**
	 * A linear scan by id that returns null when no item matches.
	 */
	public ForbidenItem getItemById(long id) {
		Iterator<ForbidenItem> it = itemList.iterator();
		while (it.hasNext()) {
			ForbidenItem item = it.next();
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	public List<ForbidenItem> getItemList() {
		return itemList;
	}

	public void sortAll() {
		// Orders the items by compareTo, so groups come first, then pinyin, then id.
		Collections.sort(itemList);
	}

}
