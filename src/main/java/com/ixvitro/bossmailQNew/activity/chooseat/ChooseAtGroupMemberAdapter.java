/*
 * Extends the @ list with the header members passed in, drawn between the all-members row and the
 * cursor rows. With n header members, positions 0 and 1 go to AbsChooseAtAdapter, positions 2
 * through n + 1 draw header member position - 2, and later positions are shifted down by n;
 * getItemIdStr applies the same mapping to return person ids.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organ.PersonAdapter;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class ChooseAtGroupMemberAdapter extends AbsChooseAtAdapter{
	
	private List<GroupMember> headerItems;
	
	public ChooseAtGroupMemberAdapter(Context c, Cursor cursor, SectionIndexer indexer,List<GroupMember> headerItems) {
		super(c, cursor, indexer);
		this.headerItems = headerItems;
	}
	
	@Override
	public int getCount() {
		// super.getCount already counts the extra row, so only the header members are added here.
		return super.getCount() + headerItems.size();
	}
	
	private int getGroupManagerItemCount() {
		return headerItems.size();
	}
	
	@Override
	public List<IOrganItem> getOtherItems() {
		List<IOrganItem> otherItems = new ArrayList<IOrganItem>();
		for(GroupMember groupMember : headerItems){
			otherItems.add(new OrganPerson(groupMember.getPerson(),0));
		}
		return otherItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position < 1 + OTHER_ITEM_COUNT){
			return super.getView(position, convertView, parent);
		}else if(position < 1 + getGroupManagerItemCount() + OTHER_ITEM_COUNT){
			View otherView = convertView;
			if(otherView == null){
				otherView = newView(mContext, mCursor, parent);
			}
			setGroupManagerView(otherView,context,position - 1 - OTHER_ITEM_COUNT);
			return otherView;
		}else{
			// With 3 header members, position 6 reaches AbsChooseAtAdapter as 3, which hands
			// PersonAdapter position 2.
			return super.getView(position - getGroupManagerItemCount(), convertView, parent);
		}
	}
	
	private void setGroupManagerView(View otherView,Context context,int position) {
		holder = (PersonAdapter.OrganHolder) otherView.getTag();
		GroupMember groupManager = headerItems.get(position);
		Person p = groupManager.getPerson();
		holder.headPicIv.setImageBitmap(p.getHeadPic(context));
		holder.nameTv.setText(p.name);
		holder.remarkTv.setVisibility(View.GONE);
		if(position == 0){
			holder.wordTitleTv.setVisibility(View.VISIBLE);
			holder.wordTitleTv.setText(R.string.group_host_comma_admin);
		}else{
			holder.wordTitleTv.setVisibility(View.GONE);
		}
		String showStr = getShowStr(groupManager);
		holder.typeTv.setVisibility(View.VISIBLE);
		holder.typeTv.setText(showStr);
	}
	
	/**
	 * Builds the type label: the me_camma text for the signed-in account, then the group_host text
	 * for the host or the broadcastReceiverHint text for anyone else.
	 */
	private String getShowStr(GroupMember groupMember) {
		StringBuilder showSb = new StringBuilder();
		Person ownPerson = groupMember.getPerson();
		if(ownPerson.personId == GlobalData.currentAccount.person.personId){
			showSb.append(context.getString(R.string.me_camma));
		}
		if(groupMember.isGroupHost()){
			showSb.append(context.getString(R.string.group_host));
		}else{
			showSb.append(context.getString(R.string.broadcastReceiverHint));
		}
		return showSb.toString();
	}
	
	@Override
	public String getItemIdStr(int p) {
		String s = "";
		// 0为标题
		int pos = p - OTHER_ITEM_COUNT - 1;
		if (pos >= 0) {
			if(pos < headerItems.size()){
				s = "" + headerItems.get(pos).personId;
			}else{
				s = "" + super.getIdByPos(pos - headerItems.size() + OTHER_ITEM_COUNT);
			}
		}
		return s;
	}
}
