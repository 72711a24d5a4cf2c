/*
 * Orders custom groups by ascending orderId, returning only -1, 0 or 1.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;

import java.util.Comparator;

public class CustomGroupComparator implements Comparator<CustomGroup> {

	public int compare(CustomGroup cg1, CustomGroup cg2) {
		return cg1.orderId > cg2.orderId ? 1 : (cg1.orderId < cg2.orderId ? -1 : 0) ;
	}
}
