/*
 * Holds the rows of a broadcast list, each with its own check state, plus an edit-mode flag. Rows
 * are made by wrapping BroadCast entities in BroadCastListItem, either one at a time or by
 * replacing the whole list. sort orders them through the item's compareTo. Removing a row by base
 * chat id also deletes that broadcast from the database, so removeCheckedItems changes stored data
 * as well as the list.
 */
package com.ixvitro.bossmailQNew.activity.broadcast;

import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.database.BroadCastDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BroCasAdapterModel {
	
	private boolean isEdit;
	private BroadCastDB db = new BroadCastDB();
	private List<BroadCastListItem> itemList = new ArrayList<BroadCastListItem>(20);

	
	public List<BroadCastListItem> getItemList() {
		return itemList;
	}

	public BroadCastListItem getItem(int position) {
		return itemList.get(position);
	}

	public void setItemChecked(int position, boolean isChecked) {
		itemList.get(position).setChecked(isChecked);
	}

	public void sort() {
		Collections.sort(itemList);
	}

	public int getSize() {
		return itemList.size();
	}

	public boolean getEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void addItem(BroadCast broadCast) {
		BroadCastListItem tmp = new BroadCastListItem(broadCast);
		itemList.add(tmp);
	}
	
	public void setItemList(List<BroadCast> broadCastList) {
		// Replaces every existing row, so earlier check states are lost and must be restored
		// afterwards, for example with setCheckedItems.
		itemList.clear();
		for(int i=0;i<broadCastList.size();i++){
			BroadCastListItem tmp = new BroadCastListItem(broadCastList.get(i));
			itemList.add(tmp);
		}
	}

	public void clearCheckState() {
		for (BroadCastListItem item : itemList) {
			item.setChecked(false);
		}
	}

	public void removeCheckedItems() {
		for (int i = 0; i<itemList.size(); i++) {
			BroadCastListItem item = itemList.get(i);
			if (item.isChecked()){
				removeItem(item.getBaseChatId());
				// removeItem shifts later rows down one slot, so stepping i back tests the row
				// that moved into slot i. For example, with A and B both checked, removing A at i
				// = 0 moves B to 0, and after i-- and i++ index 0 is tested again.
				i--;
			}
		}
	}

	public void setCheckedItems(List<Long> checkedIds) {
		if(null==checkedIds || checkedIds.size()<=0){
			return;
		}
		for (int i = 0; i < itemList.size(); i++) {
			BroadCastListItem item = itemList.get(i);
			for (int j=0;j<checkedIds.size();j++) {
				// A long is compared with a Long from the list, which unboxes it, so ids match by
				// value. Rows whose id is not in the list keep their current state rather than
				// being unchecked.
				if(item.getBaseChatId()==checkedIds.get(j)){
					item.setChecked(true);
					break;
				}
			}
		}
	}

	public void removeAllItems() {
		itemList.clear();
	}
	
	public void removeItem(long baseChatId){
		int lenght = itemList.size();
		for(int i=0;i<lenght;i++){
			BroadCastListItem item = itemList.get(i);
			// Only the first row with this id is removed. An id that is not present changes
			// neither the list nor the database.
			if(item.getBaseChatId()==baseChatId){
				db.deleteBroadCastById(baseChatId);
				itemList.remove(item);
				break;
			}
		}
	}
	
	public List<Long> getCheckedItemIds(){
		List<Long> checkIds = new ArrayList<Long>();
		for (BroadCastListItem item : itemList) {
            if (item.isChecked()){
            	checkIds.add(item.getBaseChatId());
            }
        }
		return checkIds;
	}

}
