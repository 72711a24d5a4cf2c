/*
 * Backs a contact-group list. It builds a ContactGroupData at construction and delegates reload,
 * sorting, state changes and list access to it. As the listener for person, login, send and
 * contact-group events, it turns each event into a message with a numeric what code. That message
 * is posted to the given Handler, so the receiving activity reacts on the handler's thread. Person
 * updates are forwarded only for ids in the current list or for the signed-in person, while
 * deletions are always forwarded.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.BaseActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactGroupNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.util.List;

public class DividerGroupModel implements IPersonChange,
		IPersonLoginOut, IMessageCallBack,IContactGroupNotice {
	public static final int    FRIENDLY_ENTERPRISE_VIEW = 1;

	private StructData data;
	protected Handler          handler;
	protected BaseActivity activity;
	protected Account account;

	public static final int    ORGAN_STRUCTURE_VIEW    = 0;


	public DividerGroupModel( Handler handler, BaseActivity activity ) {
		this.activity = activity;
		this.handler = handler;

		// Captured once; containsItem instead reads GlobalData.currentAccount on each call.
		account = GlobalData.currentAccount;

		data = new ContactGroupData();
		// Initialized immediately, so getStructList has rows as soon as the model exists.
		data.initData();
	}

	public void reload() {
		data.initData();
    }

    public void sortAll() {
		data.sortAll();
	}

	public void changeState( Person person ) {
		data.changeState(person);
	}

	public List<IOrganItem> getStructList() {
		return data.getStructList();
	}

	public Account getAccount() {
		return account;
	}

	protected void sendMessage( int what ) {
		// obtainMessage takes a pooled Message already targeted at this handler, so sendToTarget
		// is all that is needed to post it.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}

	private boolean containsItem( int personId ) {
		for ( IOrganItem item : getStructList() ) {
			// Compares the long id of every row, group rows included, with the person id; for
			// person 42, any row with id 42 matches.
			if ( item.getId() == personId ) {
				return true;
			}
		}
		if(personId==GlobalData.currentAccount.person.personId)
		{
			return true;
		}
		return false;
	}

	@Override
	public void update( Person person,boolean delete ) {
		// Deletions skip the containment check and pass the whole Person as obj, while updates
		// send only the id in arg1.
		if ( delete ) {
			Message msg = handler.obtainMessage();
			msg.what = 3; // person deleted
			msg.obj = person;
			msg.sendToTarget();
		} else {
			if ( containsItem( (int) person.personId ) ) {
				Message msg = handler.obtainMessage();
				msg.what = 1; // person updated
				msg.arg1 = (int) person.personId;
				msg.sendToTarget();
			}			
		}
	}

	@Override
	public void allUpdate() {
	    sendMessage( 1000 );
	}

	@Override
	public void doSendFailure() {
		
		sendMessage( 5 );
	}

	@Override
	public void doSendSuccess( byte[] bs ) {
			
	}

	@Override
	public void startRefresh() {
		handler.sendEmptyMessage( 6 );
	}

	@Override
	public void handleResult( byte[] bs ) {
				
	}
	
	   @Override
	    public void update( Person p,ContactInfo c )
	    {
	        if(containsItem( (int)p.personId ))
	        {
	            Message msg=handler.obtainMessage();
	            msg.what=1; // person updated
	            msg.arg1=(int)p.personId;
	            msg.sendToTarget();
	        }
	    }
	

    @Override
    public void online()
    {
       
    }

    @Override
    public void offline()
    {
        sendMessage( 4 );
    }

	@Override
	public void addContactGroup(ContactGroup cg) {
		Message msg = handler.obtainMessage();
		msg.what = 1308; // contact group added
		msg.arg1 = (int) cg.id;
		msg.sendToTarget();
	}

	@Override
	public void deleteContactGroup(long cgId) {
		Message msg = handler.obtainMessage();
		msg.what = 1309; // contact group deleted
		msg.arg1 = (int) cgId;
		msg.sendToTarget();
	}

	@Override
	public void updateContactGroup(ContactGroup cg, boolean isAddPerson) {
		// Adding people to a group posts nothing; any other change posts a single message that
		// carries no group id.
		if (!isAddPerson) {
			sendMessage(1310);
		} 
	}

}
