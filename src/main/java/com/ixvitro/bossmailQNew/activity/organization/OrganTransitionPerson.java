/*
 * A person item, used under departments and domains, whose click goes through a contact transition
 * screen. Clicking the current user opens person info; another person with type false opens
 * ContactTransitionActivity with the id in the "personid" extra; a person with type set only gets
 * a toast.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ContactTransitionActivity;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class OrganTransitionPerson extends OrganPerson {
	public OrganTransitionPerson(Person person, int lever) {
		super(person, lever);
	}

	/**
	 * Sends the abstract-adapter click through the overridden handleClick below.
	 */
	@Override
	public void clickItem(AbsOrganizationAdapter adapter,
			OrganizationAdapterModel model, int itemPosition, Context context) {
		handleClick(context);
	}
	@Override
	public void handleClick(Context context) {
		long pId = getId();
		if(pId == GlobalData.currentAccount.person.personId){
			ZzyUtil.toPersonInfo(context, getPerson().personId, 0);
		}else{
			if(!person.type){
				Intent intent = new Intent(context, ContactTransitionActivity.class);
				intent.putExtra("personid", pId);
				context.startActivity(intent);
			}else{
				AndroidUtil.showShortToast(context, R.string.chat_person_is_not_exist);
			}
		}
	}
}
