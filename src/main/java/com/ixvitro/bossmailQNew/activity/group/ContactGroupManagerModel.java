/*
 * Group manager model for contact groups, backed by the ContactGroupCache singleton. initData
 * fills itemList with one OrganContactGroup per cached group, and addItem appends one looked up by
 * id. Between registerListener and unregisterListener, the cache's add, update and delete
 * callbacks become messages 204, 206 and 205, each carrying the group id. These messages are
 * delivered through the activity's handler rather than changing itemList on the calling thread.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IContactGroupNotice;
import com.ixvitro.bossmailQNew.activity.organization.OrganContactGroup;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;

import java.util.List;

public	class ContactGroupManagerModel extends GroupManagerModel implements IContactGroupNotice{
	public ContactGroupManagerModel(GroupManagerActivity activity) {
		super(activity);
	}

	@Override
	public void addItem(long cgId) {
		ContactGroup cg = ContactGroupCache.getInstance().findContactGroupById(cgId);
		OrganContactGroup gp = new OrganContactGroup(cg);
		itemList.add(gp);
	}

	@Override
	public void initData() {
		List<ContactGroup> cpList = ContactGroupCache.getInstance().getCgList();
		OrganContactGroup og;
		for (ContactGroup cg : cpList) {
			og = new OrganContactGroup(cg);
			itemList.add(og);
		}
	}
	@Override
	public void registerListener() {
		ContactGroupCache.getInstance().registerINotice(this);
	}
	@Override
	public void unregisterListener(){
		ContactGroupCache.getInstance().removeINotice(this);
	}

	@Override
	public void setEmptyView(ImageView iv, TextView tv) {
		iv.setBackgroundResource(R.drawable.no_group_icon);
		tv.setText(R.string.no_group_to_manage);
	}

	@Override
	public void addContactGroup(ContactGroup contactgroup) {
		Message msg = activity.getHandleMessage();
		// Only the group id is sent; the handler side has to resolve the group again, for example
		// through addItem.
		msg.obj = contactgroup.id;
		msg.what = 204;
		msg.sendToTarget();
	}
	@Override
	public void updateContactGroup(ContactGroup contactgroup, boolean isMemChanged) {
		Message msg = activity.getHandleMessage();
		msg.obj = contactgroup.id;
		msg.what = 206;
		msg.sendToTarget();
	}
	@Override
	public void deleteContactGroup(long contactGroupId) {
		Message msg = activity.getHandleMessage();
		msg.obj = contactGroupId;
		msg.what = 205;
		msg.sendToTarget();
	}
	
	
}
