/*
 * Turns a comma-separated list of person ids into organization list items for a participant list,
 * one page at a time. initData fills the first page of up to INIT_COUNT ids and loadMore adds up
 * to ADD_COUNT more. Both advance the shared startIndex cursor, so each position is read once, and
 * hasShowAll reports when the cursor reaches the end. Persons missing from PersonCache, or cached
 * with deptId -1, get a ContactSingleManager request instead of an item. As a person and login
 * listener, it posts message 901 to the handler so the screen can redraw.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParticipatePersonModel implements IPersonLoginOut, IPersonChange {
	//初始化Item数量
	public static final int INIT_COUNT = 200;
	//每次添加数量
	public static final int ADD_COUNT = 100;
	
	/**
	 * items and persons grow together; persons is the list containPerson scans, and items is what
	 * getItems hands out.
	 */
	protected List<IOrganItem> items = new ArrayList<IOrganItem>();
	protected List<Person> persons = new ArrayList<Person>();
	/**
	 * Cursor into personIds shared by initData and loadMore; it moves past every id, including
	 * ones that produced no item.
	 */
	protected int startIndex = 0;
	protected List<Long> personIds = new ArrayList<Long>();
	protected Handler handler;
	
	public ParticipatePersonModel(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Pieces are parsed in order and empty ones are skipped, so "3,,5" yields ids 3 and 5; a
	 * non-numeric piece makes Long.parseLong throw NumberFormatException.
	 */
	public ParticipatePersonModel(Handler handler,String pId) {
		this.handler = handler;
		String[] ids = pId.split(",");
		for(String id : ids) {
			if(id != null && ! id.equals("")) {
				personIds.add(Long.parseLong(id));
			}
		}
	}
	
	public void initData() {
		// Caps the first page: with 250 ids count is 200, with 30 ids count is 30.
		int count = INIT_COUNT;
		if(personIds.size() <= INIT_COUNT) {
			count = personIds.size();
		}
		ContactSingleManager csm = new ContactSingleManager();
		while(startIndex < count) {
			long pId = personIds.get(startIndex);
			Person p = PersonCache.getPersonById(pId);
			if(p != null) {
				// Only persons with a known department (deptId not -1) and type false become
				// items; a cached person with type true is dropped without any request.
				if(p.deptId != -1l && ! p.type) {
					persons.add(p);
					IOrganItem pItem = OrganFactory.getInstance().createOrganPerson(p,0);
					items.add(pItem);
				}
			}
			// Uncached persons, or cached ones with deptId -1, are requested from the server; an
			// IOException is only printed and the cursor still moves on.
			if(p == null || p != null && p.deptId == -1l) {
				try {
					csm.sendRequest(pId);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			startIndex ++;
		}
	}
	
	public void loadMore() {
		// The page ends ADD_COUNT past the cursor, clamped to the list size: cursor 200 with 250
		// ids gives count 250, so 50 more ids are read.
		int count = startIndex + ADD_COUNT;
		if(count > personIds.size()) {
			count = personIds.size();
		}
		ContactSingleManager csm = new ContactSingleManager();
		while(startIndex < count) {
			long pId = personIds.get(startIndex);
			Person p = PersonCache.getPersonById(pId);
			if(p != null) {
				if(p.deptId != -1l && ! p.type) {
					persons.add(p);
					IOrganItem pItem = OrganFactory.getInstance().createOrganPerson(p,0);
					items.add(pItem);
				}
			}
			if(p == null || p != null && p.deptId == -1l) {
				try {
					csm.sendRequest(pId);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			startIndex ++;
		}
	}
	
	/**
	 * Uses the natural ordering of IOrganItem; items appended by loadMore stay unsorted until this
	 * is called again.
	 */
	public void sort() {
		Collections.sort(getItems());
	}
	
	public List<IOrganItem> getItems() {
		return items;
	}
	
	public boolean hasShowAll() {
		if(startIndex >= personIds.size())
			return true;
		return false;
	}

	/**
	 * Linear scan by personId over the persons that became items.
	 */
	private boolean containPerson(long personId) {
		for(Person person:persons) {
			if(person.personId == personId)
				return true;
		}
		return false;
	}
	
	/**
	 * Only a change to a person shown in this list triggers the 901 refresh; other persons are
	 * ignored.
	 */
	@Override
	public void update(Person person, boolean isOnline) {
		if(containPerson(person.personId)) {
			Message notifyMessage = handler.obtainMessage();
			notifyMessage.what = 901;
			notifyMessage.sendToTarget();
		}
	}

	@Override
	public void allUpdate() {
		Message notifyMessage = handler.obtainMessage();
		notifyMessage.what = 901;
		notifyMessage.sendToTarget();
	}

	@Override
	public void update(Person person, ContactInfo contactInfo) {
		if(containPerson(person.personId)) {
			Message notifyMessage = handler.obtainMessage();
			notifyMessage.what = 901;
			notifyMessage.sendToTarget();
		}
	}

	@Override
	public void startRefresh() {
	}

	@Override
	public void offline() {
		Message notifyMessage = handler.obtainMessage();
		notifyMessage.what = 901;
		notifyMessage.sendToTarget();
	}

	@Override
	public void online() {
		Message notifyMessage = handler.obtainMessage();
		notifyMessage.what = 901;
		notifyMessage.sendToTarget();
	}
	
	/**
	 * Defaults that subclasses may override: no disabled persons, no edit mode, an empty title
	 * suffix, delete text id 0 and a deleteMember that does nothing.
	 */
	public Set<Long> getUnablePersons() {
		return new HashSet<Long>();
	}
	
	public void deleteMember(List<Long> list) {
	
	}
	
	public boolean isShowEdit() {
		return false;
	}
	public String getAdditionalTitleText() {
		return "";
	}
	
	public int getDeleteConfirmText() {
		return 0;
	}
}
