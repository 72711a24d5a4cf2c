/*
 * Supplies ChooseAtContactActivity with queries and an adapter for one group. The list query reads
 * only the ids from getAllNormalMemberIdStrings, while the host and admins are passed to the
 * adapter as header rows, host first. The search query covers getAllMemberIdStrings and filters on
 * name or alias.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.widget.SectionIndexer;

import com.ixvitro.bossmailQNew.activity.ChooseAtContactActivity;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseAtModel extends AbsChooseAtContactModel{

	private Group group;
	private List<GroupMember> allAdmins;

	public GroupChooseAtModel(ChooseAtContactActivity activity,Group group) {
		super(activity);
		this.group = group;
		allAdmins = new ArrayList<GroupMember>();
		allAdmins.add(group.host);
		allAdmins.addAll(group.admins);
	}

	@Override
	public String getQueryString() {
		String query = "select personid as _id,pinyin,"+
				"headpic_update_time,headpic_search_time,"+
				"name,remark,"+
				"alias,headpic,domainname from person "
						+ "where type = 0 "
								+ "and deptid != -1 and _id in ("+
								group.getAllNormalMemberIdStrings()+") order by pinyin";
		return query;
	}

	@Override
	public AbsChooseAtAdapter createPersonAdapter(Context c, Cursor personCursor, SectionIndexer indexer) {
		// Uses the activity as the adapter context; the c argument is not used.
		return new ChooseAtGroupMemberAdapter(activity, personCursor, indexer,allAdmins);
	}

	@Override
	public String getAtPersonString() {
		return group.getMemberIdStrings();
	}

	/**
	 * The two ? placeholders match the two %key% arguments CursorResultAdapter binds.
	 */
	@Override
	public String getSearchSql() {
		return "select personid as _id,pinyin,"+
				"headpic_update_time,headpic_search_time,"+
				"name,remark,"+
				"alias,headpic,domainname from person "
						+ "where type = 0 "
								+ "and deptid != -1 and _id in ("+
								group.getAllMemberIdStrings()+") and ("+
						"name like ? or alias like ?) order by pinyin";
	}
}
