/*
 * Base for the group list models. It holds the handler, the current account and the item list that
 * subclasses fill in reload, and offers lookup, add, remove and sort over that list. The
 * constructor calls reload, so a subclass's reload runs before that subclass's field initializers
 * and constructor body. As a person-change listener it posts message 1 with a person id, or 1000
 * for a full update.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class GroupModel implements IPersonChange {
	protected Handler handler ;
	
	/**
	 * 当前登录的账号
	 */
	protected Account account ;
	
	/**
	 * 列表展示的数据
	 */
	protected List<IOrganItem> datas;
	
	protected Context activity ;
	
	public GroupModel(Context activity, Handler handler) {
		this.handler = handler ;
		this.activity = activity ;
		this.account = GlobalData.currentAccount ;
		this.reload() ;
	}
	
	/**
	 * 是否可以新建群组
	 * @return
	 */
	public abstract boolean isCanCreate() ;
	
	/**
	 * 返回要展示的内容列表
	 * @return
	 */
	public List<IOrganItem> getStructList() {
		return datas ;
	}
	
	/**
	 * 注册通知
	 */
	public abstract void registINotice() ;
	
	/**
	 * 注销通知
	 */
	public abstract void removeINotice() ;
	
	/**
	 * 重新加载列表数据
	 */
	public abstract void reload() ;
	
	/**
	 * 重新排序
	 */
	public void sortAll() {
		// Uses the items' natural order, so datas must already be filled by reload.
		Collections.sort(datas) ;
	}
	
	/**
	 * 获取当前账户
	 * @return
	 */
	public Account getAccount() {
		return this.account ;
	}
	
	/**
	 * Adds nothing if an item with the same id is already listed; the list is not sorted again
	 * here.
	 */
	public void addItem(IOrganItem organItem) {
		IOrganItem item = this.getItemById(organItem.getId()) ;
		if(item == null) {
			datas.add(organItem) ;
		}
	}
	
	public void removeItem(int id) {
		IOrganItem item = this.getItemById(id) ;
		if(item != null) {
		    datas.remove(item) ;
		}
	}
	
	/**
	 * Scans the list in order and returns the first item whose id matches, or null if none does.
	 */
	public IOrganItem getItemById(long id) {
		for(IOrganItem item : datas) {
			if(item.getId() == id) {
				return item ;
			}
		}
		return null ;
	}
	
	protected void sendMessage(int what) {
		Message msg = handler.obtainMessage() ;
		msg.what = what ;
		msg.sendToTarget() ;
	}
	
	/**
	 * 验证是否包含指定ID 的 人员
	 * @param personId
	 * @return
	 */
	private boolean containsItem(int personId) {
		// True when a listed item has this id, and also when it is the current account's own
		// person.
		Iterator<IOrganItem> groupIt = this.getStructList().iterator();
		while(groupIt.hasNext()) {
			IOrganItem g = groupIt.next() ;
			if(g.getId() == personId) {
				return true ;
			}
		}
		if(personId == GlobalData.currentAccount.person.personId)
			return true ;
		return false ;
	}
	
	@Override
	public void update(Person p, boolean forceRefresh) {
		// 有人元素的变化时，需要处理
		if(containsItem((int) p.personId)) {
			Message msg = handler.obtainMessage() ;
			msg.what = 1 ;
			msg.arg1 = (int) p.personId ;
			msg.sendToTarget() ;
		}
	}
	
	@Override
	public void allUpdate() {
		this.sendMessage(1000) ;
	}

	/**
	 * Unlike update(Person, boolean), this posts for any person without checking the list.
	 */
	@Override
	public void update(Person p, ContactInfo c) {
		Message msg = handler.obtainMessage() ;
		msg.what = 1 ;
		msg.arg1 = (int) p.personId ;
		msg.sendToTarget() ;
	}
}
