/*
 * Supplies the @-mention contact picker in a multi-person chat with SQL built from the chat's
 * member list, a row adapter, and the member list minus the current user. Both queries splice
 * bc.currentPartner, a comma-separated id list, directly into an IN clause, so a trailing comma is
 * cut first: "12,34," becomes "12,34".
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.widget.SectionIndexer;

import com.ixvitro.bossmailQNew.activity.ChooseAtContactActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.StringUtil;

/**
 * 多人对话中AT联系人页面的实现类
 *
 */
public class MultiChatChooseAtModel extends AbsChooseAtContactModel {

	/**
	 * Chat whose currentPartner field is read on every query to decide which persons may be
	 * picked.
	 */
	private BaseChat bc;
	
	public MultiChatChooseAtModel(ChooseAtContactActivity activity,BaseChat bc) {
		super(activity);
		this.bc = bc;
	}

	@Override
	public String getQueryString() {
		String currentPartner=bc.currentPartner;
		// Keeps persons of type 0 whose deptid is not -1 and whose id is among the chat members,
		// ordered by pinyin so rows group under their index letters.
		String sql = "select personid as _id,pinyin,headpic_update_time,headpic_search_time,name,remark,alias,headpic,domainname from person where type = 0 and deptid != -1 and _id in (" 
									+ (bc.currentPartner.endsWith(",") ? bc.currentPartner.substring(0, bc.currentPartner.length()-1) : currentPartner) 
									+ ") order by pinyin";
		return sql;
	}
	@Override
	public AbsChooseAtAdapter createPersonAdapter(Context context,
			Cursor cursor, SectionIndexer indexer) {
		return new ChooseAtMultiAdapter(activity, cursor, indexer);
	}

	@Override
	public String getAtPersonString() {
		//从对话成员中去掉当前用户自己
		String s=StringUtil.deletePersonStr(bc.currentPartner, GlobalData.currentPersonId);
		return s;
	}

	@Override
	public String getSearchSql() {
		String currentPartner=bc.currentPartner;
		// Same filter as getQueryString, plus two ? placeholders bound by the caller that match
		// the search text against name or alias.
		String sql = "select personid as _id,pinyin,headpic_update_time,headpic_search_time,name,remark,alias,headpic,domainname from person where type = 0 and deptid != -1 and _id in (" 
								+ (currentPartner != null && currentPartner.endsWith(",") ? currentPartner.substring(0, currentPartner.length()-1) : currentPartner)
								+ ") and (name like ? or alias like ?) order by pinyin";
		return sql;
	}

}
