/*
 * Keeps the organization tree as one flat list in display order, where each item's lever is its
 * depth and a row's descendants are the contiguous rows right after it with a greater lever.
 * Expanding inserts a department's expand() result right after it, and collapsing removes the
 * deeper rows that follow it. Parent, child and position lookups all scan the list and compare
 * levers and ids. The list is held by reference from the constructor or setItemList, so the
 * adapter and any holder of getItemList see the same rows.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import java.util.Collections;
import java.util.List;

public class OrganizationAdapterModel {
	/**
	 * Order encodes the tree, so inserts must keep each child block directly under its parent.
	 */
	private List<IOrganItem> itemList;

	public OrganizationAdapterModel(List<IOrganItem> itemList) {
		this.itemList = itemList;
	}
	public int getSize(){
		return itemList.size();
	}

	public List<IOrganItem> getItemList() {
		return itemList;
	}
	public void sortAll() {
		synchronized (itemList) {
			Collections.sort(itemList);
		}
	}
	/**
	 * pos must be a department row, since it is cast to OrganParent; callers check isExtended
	 * first, as AbsOrganizationAdapter.extendItem does, because a second call inserts the children
	 * again.
	 */
	public void extend(int pos){
		IOrganItem parent = itemList.get(pos);
		List<IOrganItem> temp=((OrganParent)parent).expand();
		itemList.addAll(pos+1, temp);
		parent.isExtended = true;
	}
	public void collapse(int pos){
		int size=itemList.size();
		IOrganItem item = itemList.get(pos);
		int myLever = item.lever;
		// Removes rows until the first one at the same or a shallower lever; i-- keeps the index
		// on the row that shifted in. Example: levers [0,1,2,1,0] with collapse(0) removes indices
		// 1 to 3 and stops at the last 0.
		for(int i = pos+1; i < size; i++){
			if(itemList.get(i).lever > myLever){
				itemList.remove(i--);
				size--;
			}else {
				break;
			}
		}
		item.isExtended = false;
	}
	public OrganParent getParent(IOrganItem item){
		int length=itemList.size();
		for(int i = 0; i < length; i++){
			IOrganItem dept = itemList.get(i);
			if(dept.getId() == item.getId()){
				if(dept.lever == 0){
					return null;
				}else{
					// The walk starts on the item itself, which is skipped because its lever is
					// not smaller; the first shallower row above it is the parent. Top-level or
					// unknown items give null.
					for(;i>=0;i--){
						IOrganItem dept2=itemList.get(i);
						if(dept2.lever < dept.lever){
							return (OrganParent) dept2;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns a view backed by itemList, from the first direct person child of the expanded
	 * department to the first row at or above the department's lever, or the list end; any deeper
	 * rows inside that range are included. It is empty when the department is collapsed or has no
	 * direct persons.
	 */
	public List<IOrganItem> getAllChildList(long deptId){
		int firstPos = -1;
		int lastPos = itemList.size();
		
		int size = itemList.size();
		
		for(int pos = 0; pos < size; pos++){
			IOrganItem item = itemList.get(pos);
			if(item.getId() == deptId && item.getType() == IOrganItem.TYPE_DEPT){
				if(item.isExtended){
					int lever = item.lever;
					for(int i = pos + 1; i< size; i++){
						IOrganItem tempItem = itemList.get(i);
						int subLever = tempItem.lever - lever;
						if(subLever == 1 && tempItem.getType() == IOrganItem.TYPE_PERSON){
							if(firstPos == -1){
								firstPos = i;
							}
						}else{						
							if(subLever < 1){
								lastPos = i;
								break;
							}
						}
					}
				}
			}
		}
		if(firstPos == -1){
			return itemList.subList(0, 0);
		}
		return itemList.subList(firstPos, lastPos);
	}
	/**
	 * Returns the index of the last row in the department's block: levers [0,1,1,0] with the
	 * department at 0 stop at index 3 and return 2. An unknown id returns size, and a block
	 * running to the end returns size - 1; the outer loop only runs once.
	 */
	public int getLastestSubChildPos(long deptId){
		int lastPos = itemList.size();
		int size = itemList.size();
		int pos = getItemPos((int)deptId);
		if(pos < 0){
			return itemList.size();
		}
		
		for(; pos < size; pos++){
			IOrganItem item = itemList.get(pos);
			int lever = item.lever;
			
			for(int i = pos + 1; i< size; i++){
				IOrganItem tempItem = itemList.get(i);
				int subLever = tempItem.lever - lever;
				if(subLever < 1){
					lastPos = i;
					break;
				}
			}
			break;
		}
		return lastPos - 1;
	}
	public IOrganItem getItemById(int id){
		for(IOrganItem item: itemList){
			if(item.getId() == id){
				return item;
			}
		}
		return null;
	}
	public IOrganItem getItemByPersonId(long personId){
		for(IOrganItem item: itemList){
			if(item.getType() == IOrganItem.TYPE_PERSON){
				OrganPerson oper = (OrganPerson) item;
				if(oper.getPerson().personId == personId){
					return item;
				}
			}
		}
		return null;
	}
	
	public int getItemPos(int id){
		int size = itemList.size();
		for(int i = 0; i < size; i++){
			if(itemList.get(i).getId() == id){
				return i;
			}
		}
		return -1;
	}
	
	public void addItem(IOrganItem item){
		// Duplicates by id are dropped, comparing ids after an int cast.
		if (this.getItemById((int)item.getId()) == null) {
			itemList.add(item);
		}
	}
	
	public void addItem(int pos, IOrganItem item){
		// A pos beyond the list size is ignored instead of throwing.
		if (this.getItemById((int)item.getId()) == null && pos <= itemList.size()) {
			itemList.add(pos, item);
		}
	}
	
	public void addAll(List<IOrganItem> items){
		itemList.addAll(items);
	}
	/**
	 * Position form of getParent: -1 for an out-of-range pos, a top-level row, or no shallower row
	 * above.
	 */
	public int getParentPos(int pos){
		int length=itemList.size();
		if(pos>=length||pos<0){
			return -1;
		}
		IOrganItem item = itemList.get(pos);
		if(item.lever==0)
			return -1;
		for(int i=pos-1;i>=0;i--){
			IOrganItem item2=itemList.get(i);
			if(item2.lever<item.lever)
				return i;
		}
		return -1;
	}
	public void removeItem(int position){
		if (position > -1 && position < itemList.size()) {
			IOrganItem item = getItem(position);
			itemList.remove(item);
		}
	}
	public void removeItem(IOrganItem item){
		// An expanded department is collapsed first so its descendant rows leave with it.
		if (item.getType() == IOrganItem.TYPE_DEPT && item.isExtended) {
			int pos = getItemPos((int)item.getId());
			collapse(pos);
		}
		itemList.remove(item);
	}
	public IOrganItem getItem(int pos){
		return itemList.get(pos);
	}
	public void setItemList(List<IOrganItem> itemList) {
		this.itemList = itemList;
	}

	/**
	 * Removes the first department that has no members (collapsing it first when expanded). At
	 * most one is removed per call, since the positions shift.
	 */
	public void removeZeroCountDept(){
		for (int i = 0; i < itemList.size(); i++) {
			IOrganItem organItem = itemList.get(i);
			if (organItem.getType() == IOrganItem.TYPE_DEPT && ((OrganParent) organItem).getAllCount() == 0) {
				if (organItem.isExtended) {
					collapse(i);
				}
				// i still points at the department, because collapse only removes rows after it.
				removeItem(i);
				return;
			}
		}
	}
	
}
