/*
 * Turns person, contact and send callbacks into Handler messages identified by numeric what codes,
 * and delegates list work to an OrganData created at construction. A person change is forwarded
 * only when the person's id is in the current structure list or is the current account's person,
 * while a change to oneself always goes out as code 3 with the Person attached. Several callbacks
 * are empty and send nothing.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.BaseActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.util.Iterator;
import java.util.List;

public class OrganizationModel implements IPersonChange, IPersonLoginOut, IMessageCallBack, IContactChange{
	public static final int ORGAN_STRUCTURE_VIEW = 0;
	public static final int FRIENDLY_ENTERPRISE_VIEW = 1;
	
	private StructData data;
	
	protected Handler handler;
	protected BaseActivity activity;
	protected Account account;
	public OrganizationModel(Handler handler, BaseActivity activity, boolean isShowAll){
		this.activity = activity;
		this.handler = handler;
		account = GlobalData.currentAccount;
		// Creating the OrganData loads its list, because the StructData constructors call
		// initData.
		data= new OrganData(isShowAll);
	}
	public void reload(){
		data.initData();
	}
	public void sortAll(){
		data.sortAll();
	}

	public void changeState(Person person) {
		data.changeState(person);
	}
	public List<IOrganItem> getStructList() {
		return data.getStructList();
	}
	public Account getAccount() {
		return account;
	}
	
	protected void sendMessage(int what){
		Message msg=handler.obtainMessage();
		msg.what=what;
		msg.sendToTarget();
	}
	/**
	 * Matches any item whose id equals personId, departments included, and the current account's
	 * own person always counts as contained.
	 */
	private boolean containsItem(int personId){
		List<IOrganItem> list=getStructList();
		for(IOrganItem item:list){
			if(item.getId()==personId)
				return true;
		}
		if(personId==GlobalData.currentAccount.person.personId)
			return true;
		return false;
	}
	@Override
	public void update(Person person,boolean isMyself) {
		// Own changes carry the Person in obj and skip the membership check.
		if (isMyself) {
			Message msg=handler.obtainMessage();
			msg.what=3;
			msg.obj=person;
			msg.sendToTarget();
			return;
		}
		if(containsItem((int)person.personId)){
			Message msg=handler.obtainMessage();
			// Code 1 with the person id narrowed to int in arg1.
			msg.what=1;
			msg.arg1=(int)person.personId;
			msg.sendToTarget();
		}
		
	}
	@Override
	public void handleResult(byte[] result) {
	}
	@Override
	public void doSendFailure() {
		// A failed send is reported as code 5.
		sendMessage(5);
	}
	@Override
	public void doSendSuccess(byte[] bytes) {
	}
	@Override
	public void offline() {
	}
	@Override
	public void online() {
	}
	@Override
	public void allUpdate() {
		// Code 1000 asks for a full refresh.
		sendMessage(1000);
	}
	@Override
	public void update(Person person, ContactInfo contactInfo) {
		if(containsItem((int)person.personId)){
			Message msg=handler.obtainMessage();
			msg.what=1;
			msg.arg1=(int)person.personId;
			msg.sendToTarget();
		}
	}
	@Override
	public void startRefresh(){
		// Code 6 signals that a refresh has started.
		handler.sendEmptyMessage(6);
	}
	@Override
	public void addPerson(Person person) {
		Message msg = handler.obtainMessage();
		msg.arg1 = (int) person.personId;
		// Code 15 for an added person and 16 for a removed one, each with the id in arg1.
		msg.what = 15;
		msg.sendToTarget();
	}
	@Override
	public void removePerson(Person person) {
		Message msg = handler.obtainMessage();
		msg.arg1 = (int) person.personId;
		msg.what = 16;
		msg.sendToTarget();
	}
	
}
