/*
 * Backs the my-department screen by loading the current account's department from DepartmentCache
 * into a StructData list and exposing that list, its sorting and its selection. Person, contact,
 * login and message callbacks are turned into Handler messages carrying a code and, where needed,
 * a person id or Person, so the handler's thread decides how to redraw. The account is read from
 * GlobalData once, at construction, and reload only rebuilds the department data.
 */
package com.ixvitro.bossmailQNew.activity.mydept;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.MyDepartmentActivity;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.StructData;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.List;

public class MyDeptModel implements IPersonChange,IPersonLoginOut,IMessageCallBack,IContactChange{

	private MyDepartmentActivity activity;
	private Handler handler;
	private StructData data;
	/**
	 * Captured once in the constructor, so later changes to GlobalData.currentAccount are not seen
	 * by init or reload.
	 */
	private Account account;
	private Department dept;
	
	public MyDeptModel(Handler handler,MyDepartmentActivity activity){
		this.activity=activity;
		this.handler=handler;
		account=GlobalData.currentAccount;
		init();
	}
	/**
	 * The StructData is built from the cache lookup before the null fallback, so when the cache
	 * has no entry only the dept field gets a DomainDept.
	 */
	private void init(){
		dept=DepartmentCache.getDeptById(account.person.deptId);
		data=new MyDeptData(dept);
		if(dept==null){
			dept=new DomainDept();
		}
	}
	/**
	 * Replaces data with a newly built StructData, so callers must call getStructList again to see
	 * the rebuilt list.
	 */
	public void reload(){
		init();
	}
	public void sortAll(){
		data.sortAll();
	}
	public List<IOrganItem> getStructList(){
		return data.getStructList();
	}
	public int getStructSelection(){
		return data.getStructSelection();
	}
	public void setSelection(int selection){
		data.setStructSelection(selection);
	}
	public Account getAccount(){
		return account;
	}
	/**
	 * Takes a pooled Message bound to the handler and posts it with only what set; arg1 and obj
	 * stay unset.
	 */
	protected void sendMessage(int what){
		Message msg=handler.obtainMessage();
		msg.what=what;
		msg.sendToTarget();
	}
	/**
	 * Linear scan of the current list; if no item matches, it still returns true when id is the
	 * logged-in user's own personId, so changes to oneself are always reported.
	 */
	private boolean containsItem(int id) {
		List<IOrganItem>list = getStructList();
		for (IOrganItem item : list) {
			if (item.getId() == id) {
				return true;
			}
		}
		return id==GlobalData.currentAccount.person.personId?true:false;
	}
	@Override
	public void update(Person person, boolean isStateChange) {
		// state changes of people in this department are passed on with the person itself
		if(isStateChange&& person.deptId==dept.deptId){
			Message msg=handler.obtainMessage();
			msg.what=102;
			msg.obj=person;
			msg.sendToTarget();
		}else if (containsItem((int) person.personId)) {
			Message msg = handler.obtainMessage();
			msg.what = 101;
			msg.arg1 = (int) person.personId;
			msg.sendToTarget();
		}
	}
	@Override
	public void allUpdate() {
		// Code 1000 carries no data and asks the receiver to rebuild everything.
		sendMessage(1000);
	}
	@Override
	public void addPerson(Person person) {
		Message msg = handler.obtainMessage();
		msg.arg1 = (int)person.personId;
		msg.what = 104;
		msg.sendToTarget();
	}
	@Override
	public void removePerson(Person person) {
		Message msg  = handler.obtainMessage();
		msg.arg1 = (int) person.personId;
		msg.what = 105;
		msg.sendToTarget();
	}
	@Override
	public void update(Person person, ContactInfo contactInfo) {
		if (containsItem((int) person.personId)) {
			Message msg = handler.obtainMessage();
			msg.what = 101;
			msg.arg1 = (int) person.personId;
			msg.sendToTarget();
		}
	}
	@Override
	public void online() {
	}
	@Override
	public void offline() {
		// Only going offline is signalled; online posts nothing.
		sendMessage(103);
	}
	@Override
	public void doSendSuccess(byte[] data) {
	}
	@Override
	public void doSendFailure() {
		// A failed send is reported as code 5; a successful one posts nothing.
		sendMessage(5);
	}
	public void loadfindfriend(List<FindFriendItem> persons) {
	}
	@Override
	public void startRefresh() {
		// Code 6 is posted as an empty message, with no id or object.
		handler.sendEmptyMessage(6);
	}
	@Override
	public void handleResult(byte[] data) {
	}
}
