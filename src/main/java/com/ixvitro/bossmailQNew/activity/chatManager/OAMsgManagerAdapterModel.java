/*
 * Holds the OA messages shown by OAMsgManagerAdapter as CheckableOAMessage wrappers in a public
 * list, along with the edit-mode flag, and answers the adapter's position, id and checked-state
 * queries. Messages enter through addItem, setManagerItemList or setSearchItemList and leave
 * through removeItem, removeCheckedItems or clearAll.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import com.ixvitro.bossmailQNew.data.entity.OAMessage;

import java.util.ArrayList;
import java.util.List;

public class OAMsgManagerAdapterModel {
	private boolean isEdit;
	/**
	 * Public because the adapter sorts it in place; setManagerItemList and setSearchItemList
	 * replace the reference, so anyone holding the old list no longer sees changes.
	 */
	public List<CheckableOAMessage> dataList = new ArrayList<CheckableOAMessage>();
	
	public int getSize() {
		return dataList.size();
	}

	public CheckableOAMessage getItem(int position) {
		return dataList.get(position);
	}
	
	public long getItemId(int position) {
		return dataList.get(position).oaMessage.id;
	}

	public int getCheckedItemCount() {
		int count = 0;
		for (CheckableOAMessage checkableOAMessage : dataList) {
			if (checkableOAMessage.isChecked()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Removes only the first entry with a matching id and returns; an id not in the list leaves it
	 * unchanged.
	 */
	public void removeItem(long messageId) {
		int size=dataList.size();
		for(int i=0;i<size;i++){
			if(dataList.get(i).oaMessage.id==messageId){
				dataList.remove(i);
				return;
			}
		}
	}

	public void clearCheckedState() {
		for (CheckableOAMessage cItem : dataList) {
			cItem.setChecked(false);
		}
	}

	/**
	 * Stepping i back after a removal makes the element shifted into slot i get checked too: for
	 * [A checked, B checked, C], removing A puts B at 0, and i returns to 0 to remove it.
	 */
	public void removeCheckedItems() {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isChecked()) {
				dataList.remove(i);
				i--;
			}
		}
	}
	
	public List<CheckableOAMessage> getCheckedItems() {
		List<CheckableOAMessage> checkedItems = new ArrayList<CheckableOAMessage>();
		for (CheckableOAMessage cItem : dataList) {
			if (cItem.isChecked()) {
				checkedItems.add(cItem);
			}
		}
		return checkedItems;
	}
	
	public List<Long> getCheckedItemIds() {
		List<Long> checkedItems = new ArrayList<Long>();
		for (CheckableOAMessage cItem : dataList) {
			if (cItem.isChecked()) {
				checkedItems.add(cItem.oaMessage.id);
			}
		}
		return checkedItems;
	}
	
	/**
	 * The int argument is widened to long for the comparison; the first match is returned, or null
	 * when none matches.
	 */
	public CheckableOAMessage getItemById(int messageId) {
		for(CheckableOAMessage message :dataList){
			if(message.oaMessage.id==messageId)
				return message;
		}
		return null;
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void clearAll() {
		dataList.clear();
	}

	public void addItem(OAMessage oaMessage) {
		CheckableOAMessage item = new CheckableOAMessage(oaMessage);
		dataList.add(item);
	}

	/**
	 * Builds a fresh list instead of clearing the old one, so a list handed out earlier is not
	 * emptied.
	 */
	public void setManagerItemList(List<OAMessage> oaMessages) {
		dataList = new ArrayList<CheckableOAMessage>();
		for (OAMessage oaMessage : oaMessages) {
			addItem(oaMessage);
		}
	}
	
	/**
	 * Keeps the caller's list object itself, so later changes by either side are seen by both.
	 */
	public void setSearchItemList(List<CheckableOAMessage> oaMessages) {
		dataList = oaMessages;
	}

	public List<CheckableOAMessage> getManagerSearchItemList(List<OAMessage> oaMessages) {
		List<CheckableOAMessage> items = new ArrayList<CheckableOAMessage>();
		// Iterates the input while holding its monitor; the returned wrappers are new and separate
		// from dataList.
		synchronized (oaMessages){
			for (OAMessage oaMessage : oaMessages) {
				CheckableOAMessage item = new CheckableOAMessage(oaMessage);
				items.add(item);
			}
		}
		return items;
	}

}
