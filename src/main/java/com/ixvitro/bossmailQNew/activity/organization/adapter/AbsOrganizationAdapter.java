/*
 * ListView adapter that puts header items ahead of the model rows. Positions below the header
 * count go to headers, and the rest are shifted down by that count into the model. View types are
 * the model item types for rows and one type per header, counted from 2. Tapping a row toggles
 * expand or collapse through the model.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsOrganizationAdapter extends BaseAdapter {
	public static final int DIP_VALUE = 10;
	public static final int TYPE_SEARCH = 0;
	public static final int INDEX_SEARCH = 0;
	public static int PADDING_RIGHT = 0;
	protected LayoutInflater inflater;
	
	protected Context context;
	protected ListView listView;
	protected OrganizationAdapterModel model;
	protected OrganizationHolder holder;
	protected List<AbsOrganHeadItem> headItems = new ArrayList<AbsOrganHeadItem>();;
	
	public AbsOrganizationAdapter(OrganizationAdapterModel model,Context context,ListView listView) {
		super();
		// PADDING_RIGHT is static and is recomputed as 10 dip by every adapter constructed.
		PADDING_RIGHT = AndroidUtil.dip2px(context,DIP_VALUE);
		this.model=model;
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return model.getSize() + headItems.size();
	}
	public int getHeadItemsCount(){
		return headItems.size();
	}
	@Override
	public int getItemViewType(int pos) {
		if (pos < getHeadItemsCount()) {
			return pos + 2;
		}
		return model.getItem(pos - getHeadItemsCount()).getType();
	}
	@Override
	public Object getItem(int pos){
		// Header positions return null.
		return pos - headItems.size() < 0 ? null : model.getItem(pos - getHeadItemsCount());
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount(){
		return 2 + getHeadItemsCount();
	}
	protected void extendItem(int pos){
		// Converts a list position to a model position; header rows are ignored.
		int truePos = pos - headItems.size();
		if(truePos < 0){
			return;
		}
		IOrganItem item=model.getItem(truePos);
		if (!item.isExtended) {
			model.extend(truePos);
			notifyDataSetChanged();
			// After expanding, scrolls so the newly inserted children come into view.
			scrollerToPosition(truePos);
		} else {
			model.collapse(truePos);
			notifyDataSetChanged();
		}
	}
	public void addItem(IOrganItem item){
		model.addItem(item);
	}
	public void addItems(List<IOrganItem> items){
		model.addAll(items);
	}
	public IOrganItem getItemByItem(int i){
		return model.getItemById(i);
	}
	public void removeItem(int pos){
		model.removeItem(pos);
	}
	public void scrollerToPosition(final int pos){
		// Posted so it runs after the list has laid out the new rows; pos is a model position, so
		// the header count is added back.
		listView.post(new Runnable(){
			@Override
			public void run() {
				if (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() < AbsOrganizationAdapter.this.getCount()) {
					// Scrolls toward the last row, bounded so the tapped row stays on screen.
					listView.smoothScrollToPosition(AbsOrganizationAdapter.this.getCount() - 1, pos + headItems.size());			
				}
			}
		});
	}
}
