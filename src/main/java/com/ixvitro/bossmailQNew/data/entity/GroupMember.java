/*
 * Links a person id to a group with a level, where the level values are Group's LEVER_HOST,
 * LEVER_ADMIN and LEVER_MEMBER. The Person is fetched lazily from PersonCache; when its account is
 * empty, a ContactSingleManager request is sent for that id. Only groupId, personId and lever are
 * externalized, so the person is looked up again after deserialization. compareTo sorts by level
 * ascending, which places the host first.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.manage.ContactSingleManager;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GroupMember implements Externalizable , Comparable<GroupMember>{
	private static final long serialVersionUID = -131323951335002806L;

	public GroupMember() {
	}

	public GroupMember(long groupId,long personId,int lever) {
		this.groupId = groupId;
		this.personId = personId;
		this.lever = lever;
	}

	public int getLeverResId(){
		// Any level other than admin or host shows the member icon.
		int leverResId = R.drawable.group_member;
		switch(lever){
		case Group.LEVER_ADMIN:
			leverResId = R.drawable.group_admin;
			break;
		case Group.LEVER_HOST:
			leverResId = R.drawable.group_host;
			break;
		}
		
		return leverResId;
	}
	
	public boolean isGroupHost(){
		return lever == Group.LEVER_HOST;
	}
	
	public long groupId;
	private Person person;
	public long personId;
	public int lever;

	public Person getPerson() {

		// The field is null after construction or readExternal, so the first call loads it from
		// PersonCache.
		if (person == null) {
			person = PersonCache.getPersonNotNullById(personId);
		}
		
		// Each call sends the request again while the account stays empty. An IOException is
		// printed, and the cached person is still returned.
		if (person.account.length() == 0) {
			ContactSingleManager csl= new ContactSingleManager();
			try {
				csl.sendRequest(personId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return person;
	}

	public Person getReloadPerson() {
			// Always fetches from PersonCache again and replaces the cached person.
			person = PersonCache.getPersonNotNullById(personId);
		return person;
	}

	@Override
	public String toString() {
		return "GroupMember [groupId=" + groupId + ", person=" + person
				+ ", personId=" + personId + ", lever=" + lever + "]";
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		groupId = in.readLong();
		personId = in.readLong();
		lever = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(groupId);
		out.writeLong(personId);
		out.writeInt(lever);
	}

	@Override
	public int compareTo(GroupMember another) {
		// Equal levels compare as 0, so a stable sort such as Collections.sort keeps their
		// existing order.
		if(this.lever > another.lever){
			return 1;
		}else if(this.lever < another.lever){
			return -1;
		}
		return 0;
	}

}
