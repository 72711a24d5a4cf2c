/*
 * Builds the list of blocked personal contacts from PersonCache and turns contact changes into
 * messages on the shared Handler. The constructor fills and sorts itemList once. Later changes do
 * not edit itemList; they post message codes 360, 361, 362, 363 or 300, and the Handler's owner
 * applies them. delItem does not remove locally either: it sends a no-hint request whose callback
 * also reports to the Handler. Pair registerINotice with removeINotice, because PersonCache holds
 * this model as its forbid listener until it is cleared.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ForbiddenListActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonForbidNotice;
import com.ixvitro.bossmailQNew.activity.perInfo.NoHintMessageCallback;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendNoHintMessage;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.GetNoHintItemsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人黑名单
 */
public class PersonForbiddenModel extends ForbiddenModel implements
		IPersonChange, IPersonForbidNotice {

	public PersonForbiddenModel(ForbiddenListActivity activity, Handler handler) {
		super(activity, handler);
		// initData appends to itemList without clearing it, so it should run only once, here after
		// super has set up the shared fields.
		initData();
	}

	@Override
	public String getTitleName() {
		return activity.getResources().getString(R.string.person_forbidden_list);
	}

	@Override
	public void initData() {
		ForbiddenPersonItem item;
		List<Person> persons = PersonCache.getForbiddenPersons();
		for (Person person : persons) {
			item = new ForbiddenPersonItem(person);
			itemList.add(item);
		}

		// Sorting happens only here; addItem appends at the end without re-sorting.
		sortAll();
	}

	@Override
	public void addItem(ForbidenItem item) {
		// Ids already in the list are skipped, so adding the same person twice leaves one entry.
		if (getItemById(item.getId()) == null) {
			itemList.add(item);
		}
	}

	@Override
	public void delItem(long id) {
		// The single id is wrapped in a list because the request and callback both take lists;
		// itemList is left unchanged until the Handler reacts to the callback.
		List<Long> list = new ArrayList<Long>();
		list.add(id);
		SendNoHintMessage sm = new SendNoHintMessage(list, 2L,
				CommandConstant.CMDG_NO_HINT);
		GetNoHintItemsManager itemsManager = new GetNoHintItemsManager();
		NoHintMessageCallback callback = new NoHintMessageCallback(2, list,
				handler);
		try {
			itemsManager.sendRequest(sm, callback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Person person, boolean isRemove) {
		
		// A personal contact (type false) posts 360 when blocked and 361 when not; a contact of
		// the other type always posts 361 so it drops off this list. isRemove is not read.
		if(!person.type){ // 个人类型
			if (person.isforbidden) {
				Message msg = handler.obtainMessage();
				msg.what = 360;
				msg.obj = person.personId;
				msg.sendToTarget();
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 361;
				msg.obj = person.personId;
				msg.sendToTarget();
			}
		}else{ // 邮件联系人导入到公司，从个人屏蔽列表中移除
			Message msg = handler.obtainMessage();
			msg.what = 361;
			msg.obj = person.personId;
			
			msg.sendToTarget();
		}

	}
	
	@Override
	public void allUpdate() {
		// One empty message 300 stands for a change to every entry.
		handler.sendEmptyMessage(300);
	}

	@Override
	public void update(Person person, ContactInfo contactInfo) {
		
		// Same branching and codes as update(Person, boolean).
		if(!person.type){ // 个人类型
			if (person.isforbidden) {
				Message msg = handler.obtainMessage();
				msg.what = 360;
				msg.obj = person.personId;
				msg.sendToTarget();
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 361;
				msg.obj = person.personId;
				
				msg.sendToTarget();
			}
		}else{ // 邮件联系人导入到公司，从个人屏蔽列表中移除
			Message msg = handler.obtainMessage();
			msg.what = 361;
			msg.obj = person.personId;
			
			msg.sendToTarget();
		}
	}

	@Override
	public void addForbidden(List<Person> pers) {
		List<ForbiddenPersonItem> forbiddenList = new ArrayList<ForbiddenPersonItem>();
		// A null or empty list posts nothing; otherwise every person becomes one item in a single
		// 362 message.
		if (pers != null && pers.size() > 0) {
			for (Person person : pers) {
				forbiddenList.add(new ForbiddenPersonItem(person));
			}
			Message message = handler.obtainMessage();
			message.what = 362;
			message.obj = forbiddenList;
			message.sendToTarget();
		}

	}

	@Override
	public void delForbidden(List<Person> pers) {
		List<ForbiddenPersonItem> unForbiddenList = new ArrayList<ForbiddenPersonItem>();
		// Same as addForbidden, but the batch goes out as message 363.
		if (pers != null && pers.size() > 0) {
			for (Person person : pers) {
				unForbiddenList.add(new ForbiddenPersonItem(person));
			}
			Message message = handler.obtainMessage();
			message.what = 363;
			message.obj = unForbiddenList;
			message.sendToTarget();
		}

	}

	@Override
	public void registerINotice() {
		// PersonCache keeps this model as its forbid listener until removeINotice sets it back to
		// null.
		PersonCache.setiPersonForbidNotice(this);
	}

	@Override
	public void removeINotice() {
		PersonCache.setiPersonForbidNotice(null);
	}
}
