/*
 * Holds the rows one chat-manager list shows, whether that list is in edit mode, and a checked
 * flag per row. Methods that add or replace rows compare their type argument with the
 * constructor's type and ignore the call on a mismatch; setSearchItemList installs the given list
 * without that check. Removal, counting and id collection all work from each item's checked flag.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.content.Context;

import com.ixvitro.bossmailQNew.activity.chatManager.item.ChatManagerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChatManagerAdapterModel {

	private int type;// 信息类型
	/**
	 * setManagerItemList swaps in a fresh list and setSearchItemList the caller's own list, so
	 * later removals then change the caller's list.
	 */
	private List<ChatManagerItem> itemList = new ArrayList<ChatManagerItem>(30);
	private boolean isEdit;// 是否为消息管理编辑状态  
	
	public ChatManagerAdapterModel(Context context, int type) {
		this.type = type;
	}

	/**
	 * 获取数据大小
	 * 
	 * @return
	 */
	public int getSize() {
		return itemList.size();
	}
	
	/**
	 * 删除一个项
	 * @param itemId 
	 */
	public void removeItem(long itemId){
		int size = itemList.size();
		ChatManagerItem item;
		for(int i=0; i<size; i++){
			item = itemList.get(i);
			// Only the first item with a matching id is removed, and the loop stops at once, so
			// the stale size is never used on the shorter list.
			if(item.getId() == itemId){
				itemList.remove(item);
				break;
			}
		}
	}
	
	/**
	 * 清空所有勾选状态。
	 */
	public void clearCheckState(){
		for(ChatManagerItem item : itemList){
			item.setChecked(false);
		}
	}
	
	/**
	 * 删除勾选状态的项。
	 */
	public void removeCheckedItems(){
		ChatManagerItem item;
		for(int i=0; i< itemList.size(); i++){
			item = itemList.get(i);
			if(item.isChecked()){
				removeItem(item.getId());
				// Removing the item at i shifts the next one into index i, so stepping back keeps
				// that item from being skipped.
				i--;
			}
		}
	}
	
	/**
	 * 添加项
	 * @param list
	 * @param type
	 */
	public void addManagerItemList(List<ChatManagerItem> list, int type) {
		if(this.type != type){
			return;
		}
		// Locks the caller's list while walking it, so writers that synchronize on the same list
		// cannot change it mid-walk; null items are dropped by addManagerItem.
		synchronized (list) {
			Iterator<ChatManagerItem> iterator = list.iterator();
			while (iterator.hasNext()) {
				ChatManagerItem item = iterator.next();
				addManagerItem(item, type); 
			}
		}
	}
	
	public void addManagerItem(ChatManagerItem item, int type){
		if(item != null && this.type == type){
			itemList.add(item);
		}
	}

	public void setManagerItemList(List<ChatManagerItem> list, int type){
		if(this.type != type){
			return;
		}
		// A new list replaces the old one rather than clearing it, so a list installed by
		// setSearchItemList is left unchanged.
		itemList = new ArrayList<ChatManagerItem>();
		addManagerItemList(list, type);
	}
	
	public List<ChatManagerItem> getManagerSearchItemList(List<ChatManagerItem> list, int type) {
		List<ChatManagerItem> retList = new ArrayList<ChatManagerItem>();	
		if(this.type != type){
			return retList;
		}
		
		synchronized (list) {
			Iterator<ChatManagerItem> iterator = list.iterator();
			while (iterator.hasNext()) {
				ChatManagerItem item = iterator.next();
				// Null entries are skipped; the result is a new list holding the same item
				// objects.
				if (item == null) {
					continue;
				}
				retList.add(item);
			}
		}
		return retList;
	}
	
	public void setSearchItemList(List<ChatManagerItem> list){
		itemList = list;
	}
	
	/**
	 * 列表重新排序
	 */
	public void resort(){
		Collections.sort(itemList);
	}
	
	/**
	 * 获取所有选中项
	 */
	public List<ChatManagerItem> getCheckedItems() {
		List<ChatManagerItem> delList = new ArrayList<ChatManagerItem>();
		Iterator<ChatManagerItem> iterator = itemList.iterator();
		while (iterator.hasNext()) {
			ChatManagerItem item = iterator.next();
			if (item.isChecked()) {
				delList.add(item);
			}
		}
		return delList;
	}

	/**
	 * 查询选中项对应的id
	 * @return
	 */
	public List<Long> getCheckedItemIds() {
		List<Long> idList = new ArrayList<Long>();
		Iterator<ChatManagerItem> iterator = itemList.iterator();
		while (iterator.hasNext()) {
			ChatManagerItem item = iterator.next();
			if (item.isChecked()) {
				idList.add(item.getId());
			}
		}
		return idList;
	}

	/**
	 * 通过查询ItemId获取item实体
	 * 
	 * @param itemId
	 * @return
	 */
	public ChatManagerItem getItemById(int itemId) {
		ChatManagerItem chatManagerItem;
		Iterator<ChatManagerItem> iterator = itemList.iterator();
		while (iterator.hasNext()) {
			chatManagerItem = iterator.next();
			if (chatManagerItem.getId() == itemId) {
				return chatManagerItem;
			}
		}
		return null;
	}

	/**
	 * 获取指定位置的item
	 * 
	 * @param position
	 * @return
	 */
	public ChatManagerItem getItem(int position) {
		return itemList.get(position);
	}

	/**
	 * 获取选中的数目
	 * @return
	 */
	public int getCount() {
		// Counts checked items only; getSize gives the total.
		int count = 0;
		for(ChatManagerItem item : itemList){
			if(item.isChecked()){
				count++;
			}
		}
		return count;
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * 是否勾选状态
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void clearAll() {
		itemList.clear();		
	}
}
