/*
 * Extends a person list adapter with one extra row at position 1 that stands for all members,
 * placed between the row the superclass draws at position 0 and the cursor rows. getView routes
 * each position: 0 goes to the superclass as is, 1 up to OTHER_ITEM_COUNT draws the extra row, and
 * later positions are shifted down by OTHER_ITEM_COUNT before delegating. newView and bindView
 * work through the inherited holder field, so the type label is wired on each new view and filled
 * on each bind.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organ.PersonAdapter;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.data.GlobalData;

import java.util.List;

@SuppressWarnings("deprecation")
public abstract class AbsChooseAtAdapter extends PersonAdapter{
	
	/**
	 * Number of extra rows inserted after position 0; subclasses read it to map list positions
	 * back to cursor positions.
	 */
	protected static int OTHER_ITEM_COUNT = 1;

	@Override
	public int getCount() {
		return super.getCount() + OTHER_ITEM_COUNT;
	}

	public AbsChooseAtAdapter(Context c, Cursor cursor, SectionIndexer indexer) {
		super(c, cursor, indexer);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position < 1){
			return super.getView(position, convertView, parent);
		}else if(position < 1 + OTHER_ITEM_COUNT){
			View otherView = convertView;
			if(otherView == null){
				otherView = newView(mContext, mCursor, parent);
			}else{
				holder = (OrganHolder) otherView.getTag();
			}
			setOtherItemView(otherView);
			return otherView;
		}else{
			return super.getView(position - OTHER_ITEM_COUNT, convertView, parent);
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// Runs after super.newView and relies on holder then belonging to the new view, so every
		// inflated row gets its type label wired.
		holder.typeTv = (TextView) view.findViewById(R.id.apItemTypeTv);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Uses the inherited person field; the row for the signed-in account shows the me label,
		// and all others hide it.
		if(person.personId == GlobalData.currentAccount.person.personId){
			holder.typeTv.setVisibility(View.VISIBLE);
			holder.typeTv.setText(R.string.me);
		}else{
			holder.typeTv.setVisibility(View.GONE);
		}
		holder.remarkTv.setVisibility(View.GONE);
		// Keeps the head picture from taking clicks and focus away from the row.
		holder.headPicIv.setClickable(false);
		holder.headPicIv.setFocusable(false);
	}
	
	/**
	 * The extra row may reuse a view left by a person row, so this overwrites the image and name
	 * and hides every label such a row could have shown.
	 */
	protected void setOtherItemView(View otherView){
		holder = (OrganHolder) otherView.getTag();
		holder.headPicIv.setImageResource(R.drawable.at_all_members);
		holder.nameTv.setText(R.string.all_member);
		holder.remarkTv.setVisibility(View.GONE);
		holder.wordTitleTv.setVisibility(View.GONE);
		holder.typeTv.setVisibility(View.GONE);
	}
	
	public abstract List<IOrganItem> getOtherItems();

	/**
	 * Maps a list position to that row's person id as text; the subclasses here return an empty
	 * string for rows that are not people.
	 */
	public abstract String getItemIdStr(int p);
}
