/*
 * Uses the AbsChooseAtAdapter layout with no header members, so getOtherItems returns an empty
 * list.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.widget.SectionIndexer;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;

import java.util.ArrayList;
import java.util.List;

public class ChooseAtMultiAdapter extends AbsChooseAtAdapter{

	public ChooseAtMultiAdapter(Context c, Cursor cursor, SectionIndexer indexer) {
		super(c, cursor, indexer);
	}
	
	@Override
	public String getItemIdStr(int p) {
		String s = "";
		// Positions 0 and 1 yield an empty string; p = 5 maps to cursor position 4, undoing the
		// one-row shift in getView.
		if (p > OTHER_ITEM_COUNT) {
			s = "" + super.getIdByPos(p - OTHER_ITEM_COUNT);
		} 
		return s;
	}

	@Override
	public List<IOrganItem> getOtherItems() {
		return new ArrayList<IOrganItem>();
	}
}
