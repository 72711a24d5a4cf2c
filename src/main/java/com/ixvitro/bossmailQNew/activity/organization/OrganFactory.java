/*
 * Creates person items for the organization list. A lazily created shared instance serves the
 * instance methods, while createOrganTransitionPerson is static and is called directly by
 * OrganDept and OrganDomain.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import com.ixvitro.bossmailQNew.activity.organ.OrganSearchPerson;
import com.ixvitro.bossmailQNew.activity.parperson.OrganGroupMember;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.data.entity.Person;

public class OrganFactory{

	private static OrganFactory instance;


	/**
	 * Builds the instance on first use and returns that same object on later calls.
	 */
	public static OrganFactory getInstance(){
		if(instance == null){
			instance = new OrganFactory();
		}
		return instance;
	}


	public OrganPerson createOrganPerson(Person person, int currentLever){
		return new OrganPerson(person, currentLever);
	}
	public static OrganTransitionPerson createOrganTransitionPerson(Person person, int currentLever){
		return new OrganTransitionPerson(person, currentLever);
	}

	public OrganSearchPerson createOrganSearchPerson(Person person, int currentLever){
		return new OrganSearchPerson(person, currentLever);
	}

	/**
	 * If the member's person has an empty account, the person is reloaded once; if the account is
	 * still empty, an empty person entry for member.personId is inserted into PersonCache. The
	 * group-member item is built in every case.
	 */
	public OrganPerson createOrganGroupMember(GroupMember member, int currentLever){
		if(member.getPerson().account.length() < 1){
			member.getReloadPerson();
			if(member.getPerson().account.length() < 1){
				PersonCache.insertEmptyNewPersonById(member.personId, 0, "");
			}
		}
		return new OrganGroupMember(member, currentLever);
	}
}
