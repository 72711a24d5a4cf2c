/*
 * Base for manage-list models. It holds the activity and a list of organization items that
 * subclasses fill through initData and addItem, while removal and lookup by id are shared.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupManagerModel {

	protected GroupManagerActivity activity;
	protected List<IOrganItem> itemList;
	
	public GroupManagerModel(GroupManagerActivity activity) {
		this.activity = activity;
		itemList = new ArrayList<IOrganItem>();
	}
	
	public abstract void initData();
	
	public abstract void registerListener();
	
	public abstract void unregisterListener();
	
	public abstract void addItem(long sId);
	
	/**
	 * Removes only the first item with this id. The loop stops right after the removal, before the
	 * iterator is used again.
	 */
	public void removeItem(long sId){
		for(IOrganItem oi : itemList){
			if(oi.getId() == sId){
				itemList.remove(oi);
				break;
			}
		}
	}
	
	public abstract void setEmptyView(ImageView iv, TextView tv);
	
	/**
	 * A linear scan by id that returns false on an empty list.
	 */
	public boolean containsItem(long id){
		for(IOrganItem org : itemList){
			if(org.getId() == id){
				return true;
			}
		}
		return false;
	}
	
	public List<IOrganItem> getItemList() {
		return itemList;
	}
	
}
