/*
 * Holds a contact's profile details. Equality and the hash code depend only on personId, so two
 * instances with the same id match in sets and maps even when their other fields differ.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 7563341704102671483L;
	// 联系人ID
	public long personId;
	public short sex;
	public String desp;
	public String post;
	public String provice;
	public String city;
	public String address;
	public String email;
	public String country;

	@Override
	public int hashCode() {
		// Gives the same value as Long.hashCode for personId, consistent with equals.
		return new Long(personId).hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof ContactInfo))
			return false;
		// The identity check comes after the instanceof test; either order gives the same result.
		if (obj == this)
			return true;
		ContactInfo customGroup = (ContactInfo) obj;
		return customGroup.personId == this.personId;
	}

	/**
	 * Sets every string field to "" and sex to 0. The no-argument constructor leaves the strings
	 * null.
	 */
	public ContactInfo(long personId) {
		super();
		this.personId = personId;
		this.desp = "";
		this.post = "";
		this.provice = "";
		this.country = "";
		this.city = "";
		this.address = "";
		this.email = "";
		this.sex = 0;
	}

	public ContactInfo() {
	}
}
