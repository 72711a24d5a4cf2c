/*
 * Contact-list adapter that, on construction, appends five header rows in order: search box, group
 * entry, custom group entry, all-person entry and organization entry. It keeps the search row so
 * callers can get its view. Both scroll methods post a runnable to the ListView, so visible
 * positions are read after the list has been laid out, and they act only when fewer rows are
 * visible than the adapter holds.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;

/**
 * 通讯录使用的Adapter
 * 
 */
public class OrganOrganizationAdapter extends CommonOrganizationAdapter {

	private SearchItemView searchItemView;
	
	public OrganOrganizationAdapter(OrganizationAdapterModel model, Context context, ListView listView) {
		super(model, context, listView);
		// Only the search header is inflated in this constructor; the other four are added as
		// built.
		searchItemView = new SearchItemView(context);
		searchItemView.inflateView(inflater);
		headItems.add(searchItemView);
		headItems.add(new OrganGroupItemView(context));
		headItems.add(new OrganCustomGroupItemView(context));
		headItems.add(new AllPersonItemView(context));
		headItems.add(new OrganizationItemView(context));
	}
	
	public View getSearchView(){
		return searchItemView.getView();
	}

	public void scrollerToSearchView() {
		listView.post(new Runnable() {
			@Override
			public void run() {
				if(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() < getCount()){
					listView.setSelection(0);
				}
			}
		});
	}

	@Override
	public void scrollerToPosition(final int pos) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				if(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() < getCount()){
					// Scrolls toward the last adapter row but stops before the bound row, pos plus
					// header count plus one, would leave the screen; e.g. pos 3 with five headers
					// keeps row 9 in view.
					listView.smoothScrollToPosition(getCount() - 1, pos + headItems.size() + 1);
				}
			}
		});
	}

	@Override
	protected void viewPersonContact(int position) {
		IOrganItem item = model.getItem(position);
		// Only items of type 0 are cast to OrganPerson and clicked; any other type is ignored.
		if(item.getType() == 0){
			((OrganPerson)item).handleClick(context);
		}
	}
	
}
