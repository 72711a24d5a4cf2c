/*
 * Shows search results over forbidden items as swipe-to-delete rows. Each row wraps the group-item
 * layout inside a SlideView. The result list lives in the base adapter as resultList, and
 * removeItems and addItems change it by id before refreshing. Each row's content and delete button
 * share a click listener bound to that row's position. Delete goes to the activity by item id. For
 * the person list, a tap opens the person's info screen. Every refresh also sends a slide-off
 * notice.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ForbiddenListActivity;
import com.ixvitro.bossmailQNew.activity.search.SearchResultAdapter;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideView;
import com.ixvitro.custom.widget.slide.SlideViewTouchListener;

import java.util.List;

public class ForbidSearchAdapter extends SearchResultAdapter {

	private LayoutInflater inflater;

	private ForbiddenListActivity activity;
	// 0 = person list, otherwise group list
	private int type;

	/**
	 * Shared by all getView calls, so it only describes the row being bound during the current
	 * call.
	 */
	private ViewHolder holder;

	public ForbidSearchAdapter(List<ForbidenItem> forbidenList,
			ForbiddenListActivity activity, int type) {
		// The base adapter receives the list, and the removeItems and addItems methods below work
		// on its inherited resultList.
		super(forbidenList, activity);
		this.activity = activity;
		this.type = type;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Overridden so that every refresh also sends notifyOnSlideOff(null). This includes refreshes
	 * from removeItems, addItems and the search dialog.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
	}

	@Override
	public long getItemId(int position) {
		// The cast holds because only ForbidenItem lists reach the base adapter through this
		// constructor. The id is what onClick passes on for deletion.
		ForbidenItem item = (ForbidenItem) getItem(position);
		return item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// The wrapper layout is inflated first and the content layout is then set into the
			// SlideView. The lookups below go through convertView, so they rely on setContentView
			// having placed v inside it.
			convertView = inflater.inflate(R.layout.item_slideview_layout,
					null);
			holder = new ViewHolder();
			View v = inflater
					.inflate(R.layout.fobbidden_list_group_item, null);
			holder.itemSV = (SlideView) convertView
					.findViewById(R.id.custom_mem_manager_sv);
			holder.itemSV.setContentView(v);
			holder.head = (ImageView) convertView
					.findViewById(R.id.forbidItemHeadPicIv);
			holder.name = (TextView) convertView
					.findViewById(R.id.forbidItemNameTv);
			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.forbidItemLayout);
			holder.delBtn = (Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ForbidenItem forbiddenItem = (ForbidenItem) getItem(position);
		holder.name.setText(forbiddenItem.getName());
		// For group items this decodes a fresh bitmap on every bind.
		holder.head.setImageBitmap(forbiddenItem.getHeadPic(activity));

		// A new listener is made on each bind because a recycled row may now show a different
		// position.
		OnAdapterClickListener itemClickListener = new OnAdapterClickListener(
				position);
		holder.contentLayout.setOnClickListener(itemClickListener);
		holder.delBtn.setOnClickListener(itemClickListener);
		SlideViewTouchListener onTouchListener = new SlideViewTouchListener();
		holder.contentLayout.setOnTouchListener(onTouchListener);
		holder.delBtn.setOnTouchListener(onTouchListener);
		// Head clicks are wired only for the person list. onClick treats the head id the same as
		// the content layout.
		if (type == 0) {
			holder.head.setOnClickListener(itemClickListener);
		}
		return convertView;
	}

	/**
	 * For each given item, removes the first result with the same id and ignores items with no
	 * match. The refresh runs even for a null or empty list. Example: results with ids [5, 7, 9]
	 * and items [7, 8] leave [5, 9].
	 */
	public void removeItems(List<ForbidenItem> items) {
		if (items != null && items.size() > 0) {
			for (ForbidenItem item : items) {
				for (int i = 0; i < resultList.size(); i++) {
					if (((ForbidenItem) resultList.get(i)).getId() == item.getId()) {
						// Breaking right after the removal keeps the index loop from skipping or
						// overrunning entries.
						resultList.remove(i);
						break;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends each item whose id is not yet in the results. A repeat inside items is caught
	 * because the first copy is already added. Example: results [5] and items [5, 6, 6] give [5,
	 * 6].
	 */
	public void addItems(List<ForbidenItem> items) {
		if (items != null && items.size() > 0) {
			for (ForbidenItem item : items) {
				boolean temp = false;
				for (int i = 0; i < resultList.size(); i++) {
					if (((ForbidenItem) resultList.get(i)).getId() == item.getId()) {
						temp = true;
						break;
					}
				}
				if (!temp) {
					resultList.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}

	private class OnAdapterClickListener implements View.OnClickListener {

		private int position;

		public OnAdapterClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete:
				// Passes the id rather than the position, because this position indexes the search
				// results, not the full list.
				activity.delItemById(getItemId(position));
				break;
			case R.id.forbidItemLayout:
			case R.id.forbidItemNameTv:
			case R.id.forbidItemHeadPicIv:
				// Only the person list reacts to taps. On the group list these clicks do nothing.
				if (type == 0) {
					ForbidenItem forbidenItem = (ForbidenItem) getItem(position);
					long personId = forbidenItem.getId();
					ZzyUtil.toPersonInfo(activity, personId, 0);// 前往个人信息界面
				}
				break;
			}
		}
	}

	/**
	 * Caches one row's views on the row as its tag, so recycled rows skip the findViewById calls.
	 */
	public class ViewHolder {
		public SlideView itemSV;
		public RelativeLayout contentLayout;
		public ImageView head;
		public TextView name;
		public Button delBtn;
	}

}
