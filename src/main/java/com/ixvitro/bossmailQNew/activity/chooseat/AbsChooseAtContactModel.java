/*
 * Base for the strategies ChooseAtContactActivity uses: each returns the list query, the adapter
 * built over its cursor, a person id string and the search SQL, keeping the activity for
 * subclasses.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.widget.SectionIndexer;

import com.ixvitro.bossmailQNew.activity.ChooseAtContactActivity;

public abstract class AbsChooseAtContactModel {
	
	protected ChooseAtContactActivity activity;
	
	public AbsChooseAtContactModel(ChooseAtContactActivity activity){
		this.activity = activity;
	}
	
	public abstract String getQueryString();

	public abstract AbsChooseAtAdapter createPersonAdapter(Context context, Cursor cursor, SectionIndexer indexer);

	public abstract String getAtPersonString();

	public abstract String getSearchSql();
}
