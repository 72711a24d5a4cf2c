/*
 * Orders groups by ascending sId, returning only -1, 0 or 1.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import com.ixvitro.bossmailQNew.data.entity.Group;

import java.util.Comparator;

public class GroupComparator implements Comparator<Group> {

	public int compare(Group g1, Group g2) {
		return g1.sId > g2.sId ? 1 : (g1.sId < g2.sId ? -1 : 0) ;
	}
}
