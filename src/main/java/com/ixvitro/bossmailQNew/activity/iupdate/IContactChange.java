/*
 * Declares paired add and remove callbacks, each carrying the affected Person.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.Person;

public interface  IContactChange  {
	
	/***
	 * 添加联系人
	 */
	void addPerson(Person person);
	
	/***
	 * 删除联系人
	 */
	void removePerson(Person person);
	
}
