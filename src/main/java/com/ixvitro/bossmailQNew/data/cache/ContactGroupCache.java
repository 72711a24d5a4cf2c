/*
 * Mirrors all contact groups from ContactGroupDB in an in-memory list, filled when the singleton
 * is first created, and relays add, delete and update events to registered IContactGroupNotice
 * listeners. Lookups, edits and deletes lock cgList, and the batch methods call the single-item
 * ones inside the same lock, which works because Java monitors are reentrant. Within this class,
 * only loadData reads the database; the add, update and delete methods change the cache alone.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.iupdate.IContactGroupNotice;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.database.ContactGroupDB;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupCache {
	private static ContactGroupCache instance;
	
	private List<ContactGroup> cgList = new ArrayList<ContactGroup>();
	
	private List<IContactGroupNotice> iNoticeList = new ArrayList<IContactGroupNotice>();
	
	public static ContactGroupCache getInstance(){
		if(instance == null){
			instance = new ContactGroupCache();
			instance.loadData();
		}
		return instance;
	}
	
	public void loadData() {
		ContactGroupDB contactGroupDB = new ContactGroupDB();
		List<ContactGroup> dbGroups = contactGroupDB.findAllContactGroup();
		// On an empty table, two default groups with ids 1 and 2 are inserted, and the table is
		// read again so the cache includes them.
		if (dbGroups.size() < 1) {
			// 初始化两个默认的联系人组
			ContactGroupDB contactGroupDB2 = new ContactGroupDB();
			contactGroupDB2.insertContactGroup(new ContactGroup(1L, "我的联系人", 0L, 0L, 0));
			contactGroupDB2.insertContactGroup(new ContactGroup(2L, "新朋友", 0L, 0L, 0));
		}
		dbGroups = contactGroupDB.findAllContactGroup();
		synchronized (cgList) {
			cgList.clear();
			cgList.addAll(dbGroups);
		}
	}
	
	public List<ContactGroup> getCgList(){
		// The returned list is new, so callers may add to it or remove from it without touching
		// cgList; its ContactGroup objects are the cached ones.
		List<ContactGroup> copyList = new ArrayList<ContactGroup>();
		copyList.addAll(cgList);
		return copyList;
	}
	
	//查找默认的联系人组
	public ContactGroup findDefaultContactGroup() {
		synchronized (cgList) {
			// A group named 新朋友 is returned as soon as it is met; otherwise the last 我的联系人 seen is
			// returned, or null if neither exists. For [我的联系人, 新朋友] the result is 新朋友.
			ContactGroup defaultCg = null;
			for (ContactGroup cg : cgList) {
				if (cg.name.equals("新朋友")) {
					return cg;
				}
				if (cg.name.equals("我的联系人")) {
					defaultCg = cg;
				}
			}
			return defaultCg;
		}
	}

	public ContactGroup findContactGroupById(long cgId) {
		synchronized (cgList) {
			for (ContactGroup cg : cgList) {
				if (cg.id == cgId) {
					return cg;
				}
			}
			return null;
		}
	}
	
	public ContactGroup findContactGroupByName(String cgName) {
		synchronized (cgList) {
			for (ContactGroup cg : cgList) {
				if (cg.name.equals(cgName)) {
					return cg;
				}
			}
			return null;
		}
	}
	
	public void addContactGroup(ContactGroup cg) {
		synchronized (cgList) {
			cgList.add(cg);
		}
	}
	
	public void addContactGroups(List<ContactGroup> cgs) {
		synchronized (cgList) {
			cgList.addAll(cgs);
		}
	}
	
	public void updateContactGroup(ContactGroup cg) {
		synchronized (cgList) {
			ContactGroup orignaCg = findContactGroupById(cg.id);
			if (orignaCg != null) {
				orignaCg.updateSelf(cg);
			}
		}
	}
	
	public void updateContactGroups(List<ContactGroup> cgs) {
		synchronized (cgList) {
			for(ContactGroup cg:cgs){
				updateContactGroup(cg);
			}
		}
	}
	
	public void deleteContactGroupById(long cgId) {
		synchronized (cgList) {
			ContactGroup cg = findContactGroupById(cgId);
			if (cg != null) {
				cgList.remove(cg);
			}
		}
	}
	
	public void deleteContactGroups(List<Long> cgIds) {
		synchronized (cgList) {
			// Each Long is unboxed to long, so a null element throws NullPointerException; ids not
			// in the cache are ignored.
			for(Long cgId:cgIds){
				deleteContactGroupById(cgId);
			}
		}
	}
	
	
	public void noticeAddContactGroup(ContactGroup cg){
		for(IContactGroupNotice i : GroupCache.copyOf(iNoticeList)){
			i.addContactGroup(cg);
		}
	}
	
	public void noticeDeleteContactGroup(long cgId){
		for(IContactGroupNotice i : GroupCache.copyOf(iNoticeList)){
			i.deleteContactGroup(cgId);
		}
	}
	
	public void noticeUpdateContactGroup(ContactGroup cg,boolean move){
		for(IContactGroupNotice i : GroupCache.copyOf(iNoticeList)){
			i.updateContactGroup(cg,move);
		}
	}
	
	public void removeINotice(IContactGroupNotice i){
		synchronized(iNoticeList){
			iNoticeList.remove(i);
		}
	}
	
	public void registerINotice(IContactGroupNotice i){
		synchronized(iNoticeList){
			iNoticeList.add(i);
		}
	}
	
}
