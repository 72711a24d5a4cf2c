/*
 * Wraps a Person as a forbidden-list entry. The id, name, remark and state image come from the
 * person, and sorting and the header letter use the person's pinyin. Persons sort after groups,
 * then by pinyin, then by ascending id. Search matches the name or the alias.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.data.entity.Person;

public class ForbiddenPersonItem extends ForbidenItem {
	protected Person person;

	public ForbiddenPersonItem(Person person) {
		this.person = person;
	}

	@Override
	public long getId() {
		return person.personId;
	}

	@Override
	public String getName() {
		return person.name;
	}
	
	@Override
	public String getMark() {
		return person.remark;
	}

	@Override
	public Bitmap getHeadPic(Context context) {
		return person.getPersonStateBitmap(context);
	}

	@Override
	public String getVarchat() {
		return person.pinyin;
	}

	@Override
	public String getStartChar() {
		// The person's pinyin must be non-empty for the first letter to exist.
		return person.pinyin.substring(0, 1).toUpperCase();
	}

	@Override
	public int compareTo(ForbidenItem forbiddenItem) {
		// 返回值大的排在靠后出
		if (forbiddenItem.getType() == ForbidenItem.GROUP_TYPE) {
			return 1;
		}
		ForbiddenPersonItem perItem = (ForbiddenPersonItem) forbiddenItem;
		int com = getVarchat().compareTo(perItem.getVarchat());
		if (com > 0) {
			return 1;
		} else if (com < 0) {
			return -1;
		}
		// 拼音相同
		if (getId() < forbiddenItem.getId()) {
			return -1;
		} else if (getId() > forbiddenItem.getId()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean search(String key) {
		// A case-sensitive substring match on the name, falling back to the alias.
		return person.name.contains(key) || person.alias.contains(key);
	}

	@Override
	public String getSortString() {
		return person.pinyin;
	}

	@Override
	public int getType() {
		return PERSON_TYPE;
	}

	@Override
	public long getSortLever() {
		return 0;
	}

}
