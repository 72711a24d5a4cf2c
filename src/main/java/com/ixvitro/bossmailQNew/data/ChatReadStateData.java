/*
 * Groups read-state data under an int type: a list of ReadStateItemData entries, a single rev_sid
 * starting at 0, and a list of rev_sid values in check_rev_sids.
 */
package com.ixvitro.bossmailQNew.data;

import java.util.ArrayList;
import java.util.List;

public class ChatReadStateData {
	public ChatReadStateData(int type) {
		super();
		this.type = type;
	}
	/**
	 * Fields are public and changed directly; only type comes from the constructor.
	 */
	public int type;
	public List<ReadStateItemData> rev_sids=new ArrayList<ReadStateItemData>();
	public long rev_sid=0;
	public List<Long> check_rev_sids=new ArrayList<Long>();
	@Override
	public String toString() {
		return "ChatReadStateData [type=" + type + ", rev_sids=" + rev_sids
				+ ", rev_sid=" + rev_sid + ", check_rev_sids="
				+ check_rev_sids + "]";
	}
}
