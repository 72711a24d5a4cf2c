/*
 * OrganPerson subtype that adds no behavior, passing the person and type straight to OrganPerson.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.entity.Person;

public class OrganSelectPerson extends OrganPerson {

	public OrganSelectPerson(Person person, int type) {
		super(person, type);
	}

}
