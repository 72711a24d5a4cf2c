/*
 * Represents one @-mention at a character position in the text, where personId 0 means everyone.
 * getName builds and caches the display form "@name(alias)", or "@" plus the id when PersonCache
 * has no such person, and records its length. getLength serves that length, and getSimpleName
 * builds the shorter "@name" form. Items sort by position.
 */
package com.ixvitro.bossmailQNew.activity.at;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.io.Serializable;

public class AtItem implements Serializable, Comparable<AtItem> {
	private static final long serialVersionUID = -9203243299004046675L;

	public int position;

	/**
	 * 全体人员，personId为0
	 */
	public long personId;

	private String name;
	
	private String simpleName;

	private int nameLength;

	public AtItem(int position, long personId) {
		this.position = position;
		this.personId = personId;
	}

	/**
	 * 如果是@我、@所有人，设置为true
	 */
	public boolean isAtMe() {
		// True for a mention of the current user or of everyone.
		return personId == GlobalData.currentPersonId || personId == 0;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * 根据人物id获取@前缀的姓名
	 */
	public String getName() {
		// The everyone form is rebuilt from the string resource on every call, not taken from the
		// cache.
		if (this.personId == 0) {
			this.name = "@" + GlobalData.globalContext.getString(R.string.all_member);
			this.nameLength = this.name.length();
		} else {
			// A fallback such as "@123" stays cached, so a person loaded into PersonCache later
			// does not change the name.
			if (this.name == null || this.name.length() < 1) {

				Person person = PersonCache.getPersonById(personId);
				if (person != null) {
					this.name = "@" + person.name + "(" + person.alias + ")";
				} else {
					this.name = "@" + personId;
				}
				// Example: name "ab" and alias "c" give "@ab(c)", so nameLength is 6.
				this.nameLength = this.name.length();
			}
		}

		return this.name;
	}
	
	public String getSimpleName(){
		if (this.personId == 0) {
			this.simpleName = "@" + GlobalData.globalContext.getString(R.string.all_member);
		} else {
			if (this.simpleName == null || this.simpleName.length() < 1) {

				Person person = PersonCache.getPersonById(personId);
				if (person != null) {
					this.simpleName = "@" + person.name;
				} else {
					this.simpleName = "@" + personId;
				}
			}
		}

		return this.simpleName;
	}

	public int getLength() {
		// A length of 0 means getName has not run yet.
		if (nameLength == 0) {
			getName();
		}
		return nameLength;
	}

	@Override
	public int compareTo(AtItem another) {
		return this.position < another.position ? -1 : this.position > another.position ? 1 : 0;
	}

	@Override
	public String toString() {
		return "AtItem [position=" + position + ", personId=" + personId + ", name=" + this.name + ", nameLength=" + nameLength + "]";
	}
}
