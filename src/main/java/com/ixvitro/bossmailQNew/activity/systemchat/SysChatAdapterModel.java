/*
 * Holds the rows shown in the system push message list as SysChatListItem wrappers, each with its
 * own checked flag, plus a flag for whether the list is in edit mode. Rows come from SystemChat
 * objects through setItemList or addItem, and sort puts them newest first. Rows are checked or
 * unchecked by position or by baseChat id. Deleting checked rows goes through removeItem, which
 * deletes from both the list and SysChatDB, while removeAllItems only empties the in-memory list.
 */
package com.ixvitro.bossmailQNew.activity.systemchat;

import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.SysChatDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统推送消息 适配器数据 模型类
 */
public class SysChatAdapterModel {
	private List<SysChatListItem> itemList;// 系统推送消息数据列表。
	private SysChatDB db;
	private boolean isEdit;// 系统推送消息列表界面，当前是否在编辑中。

	public SysChatAdapterModel() {
		db = new SysChatDB();
		// Starts with room for 20 rows and grows past that as needed.
		itemList = new ArrayList<SysChatListItem>(20);
	}

	/**
	 * 获得Adapter中使用的条目列表。
	 * 
	 * @return
	 */
	public List<SysChatListItem> getItemList() {
		return itemList;
	}

	public SysChatListItem getItem(int position) {
		return itemList.get(position);
	}

	/**
	 * 修改列表条目选中状态。
	 * 
	 * @param position
	 * @param check
	 *            是否选中。
	 */
	public void setItemChecked(int position, boolean check) {
		itemList.get(position).setChecked(check);
	}

	/**
	 * 将条目按照时间进行降序排序。
	 */
	public void sort() {
		Collections.sort(itemList);
	}

	/**
	 * 获得条目列表的长度。
	 * 
	 * @return
	 */
	public int getSize() {
		return itemList.size();
	}

	/**
	 * 获得列表界面编辑状态标识。
	 * 
	 * @return
	 */
	public boolean getEdit() {
		return isEdit;
	}

	/**
	 * 修改列表界面是否处于编辑状态。
	 * 
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * 添加条目。
	 * 
	 * @param sc
	 *            系统推送消息体。
	 */
	public void addItem(SystemChat sc) {
		itemList.add(new SysChatListItem(sc));
	}

	/**
	 * 设置条目列表。
	 * 
	 * @param sysChatList
	 *            系统推送消息列表。
	 */
	public void setItemList(List<SystemChat> sysChatList) {
		// 清空原列表。
		itemList.clear();
		for (int pos = 0; pos < sysChatList.size(); pos++) {
			SysChatListItem listItem = new SysChatListItem(sysChatList.get(pos));
			itemList.add(listItem);
		}
	}

	/**
	 * 清空列表条目的的选中状态。
	 */
	public void clearCheckState() {
		for (SysChatListItem item : itemList) {
			item.setChecked(false);
		}
	}

	/**
	 * 删除被选中的记录，同时从列表和数据库中删除。
	 */
	public void removeCheckedItems() {
		SysChatListItem item;
		for (int i = 0; i < itemList.size(); i++) {
			item = itemList.get(i);
			// 从列表中删除选中记录。
			if (item.isChecked()) {
				// 删除后列表项位置前移，因此不能用foreach循环遍历，且需回退下标。
				removeItem(item.getBaseChatId());
				// Example: rows A, B, C with A and B checked. Removing A at i=0 shifts B down to
				// index 0, so i is stepped back to -1 and the loop increment revisits index 0.
				i--;
			}
		}
	}

	/**
	 * 以 @param bcIdList 中的baseChatId集合 为基准 设定列表项的选中标志。
	 * 
	 * @param bcIdList
	 */
	public void setCheckItems(List<Long> bcIdList) {
		SysChatListItem chatItem;

		// A null or empty id list changes nothing. Flags are only ever set to true here, so rows
		// already checked stay checked even when their id is absent; call clearCheckState first
		// for an exact match.
		if (null != bcIdList && bcIdList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				chatItem = itemList.get(i);
				for (int j = 0; j < bcIdList.size(); j++) {
					// Unboxing compares the ids by value, not by Long reference.
					if (chatItem.getBaseChatId() == bcIdList.get(j)
							.longValue()) {
						chatItem.setChecked(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * 删除所有的条目。
	 */
	public void removeAllItems() {
		itemList.clear();
	}

	/**
	 * 删除某条记录。 包括列表和数据库中的记录。
	 * 
	 * @param baseChatId
	 *            表baseChat中的ID
	 */
	public void removeItem(long baseChatId) {
		int size = itemList.size();
		SysChatListItem item;

		// The bound is read once before any removal, which holds only because the loop breaks
		// right after its single removal.
		for (int i = 0; i < size; i++) {
			item = itemList.get(i);
			// Only the first row whose baseChat id matches is removed. The database delete runs
			// before the list removal, and neither runs when no row matches.
			if (item.getBaseChatId() == baseChatId) {
				// 删除数据库中的记录内容。
				db.deleteSysChatById(baseChatId);
				itemList.remove(item);
				break;
			}
		}
	}

	/**
	 * 获得所有选中的条目的id列表。
	 * 
	 * @return
	 */
	public List<Long> getCheckedItemIds() {
		// Returns a new list in current row order, empty when nothing is checked.
		List<Long> idList = new ArrayList<Long>();
		for (SysChatListItem item : itemList) {
			if (item.isChecked()) {
				idList.add(item.getBaseChatId());
			}
		}
		return idList;
	}
}
