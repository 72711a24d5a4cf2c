/*
 * Shows found people and departments from a list it shares with the activity, but never more rows
 * than setDataCountShow allows. getView fills each row according to its item type and gives it a
 * click listener that passes the activity to that item's ClickItem. The caller adds more items
 * with addItems and then calls refreshView, which updates the activity before redrawing.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FindDeptMemListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of one department found by "find friend". Shows at most dataShowCount rows of the item
 * list.
 */
public class FindDeptMemListAdapter extends BaseAdapter {

	public class ViewHolder {
		public LinearLayout contentView;
		public TextView nameTv;
		public TextView deptTv;
		public ImageView arrowIv;
	}

	/**
	 * The constructor replaces this with the caller's list.
	 */
	private List<FindFriendItem> datas = new ArrayList<FindFriendItem>();
	private LayoutInflater inflater;
	private FindDeptMemListActivity activity;
	private ViewHolder holder;
	/**
	 * Row cap; it is 0 until setDataCountShow is called, so no rows show before that.
	 */
	private int dataShowCount = 0;

	/**
	 * It keeps the caller's list, not a copy, so addItems also changes that list.
	 */
	public FindDeptMemListAdapter(FindDeptMemListActivity _activity, List<FindFriendItem> _datas) {
		activity = _activity;
		datas = _datas;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * The activity is refreshed before the list is redrawn.
	 */
	public void refreshView() {
		activity.refreshView();
		notifyDataSetChanged();
	}

	public List<FindFriendItem> getDataList() {
		return datas;
	}

	public void setDataCountShow(int count) {
		dataShowCount = count;
	}

	@Override
	public int getCount() {
		// Shows the smaller of size and cap: 30 items with a cap of 20 give 20, 5 items give 5,
		// and an empty list gives 0.
		if (datas.size() < dataShowCount) {
			return datas.size();
		} else if (datas.size() > 0) {
			return dataShowCount;
		} else {
			return datas.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FindFriendItem item = datas.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.find_friend_list_item, null);
			holder.contentView = (LinearLayout) convertView.findViewById(R.id.find_friend_item_content);
			holder.nameTv = (TextView) convertView.findViewById(R.id.find_friend_list_item_name);
			holder.deptTv = (TextView) convertView.findViewById(R.id.find_friend_list_item_dept);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// People show their name and account with the type name below and no arrow; other items
		// show only their name with an arrow.
		if (item.getType() == FindFriendItem.PERSON_TYPE) {
			holder.nameTv.setText(item.getName() + "(" + item.getAccount() + ")");
			holder.deptTv.setText(item.getTypeName());
			holder.deptTv.setVisibility(View.VISIBLE);
			holder.arrowIv.setVisibility(View.GONE);
		} else {
			holder.nameTv.setText(item.getName());
			holder.deptTv.setVisibility(View.GONE);
			holder.arrowIv.setVisibility(View.VISIBLE);
		}

		// Each bind makes a new listener holding the item itself, so a recycled row clicks the
		// item it now shows.
		BtnOnClickListener listener = new BtnOnClickListener(item);
		holder.contentView.setOnClickListener(listener);
		return convertView;
	}

	private class BtnOnClickListener implements View.OnClickListener {
		private FindFriendItem findFriendItem;

		public BtnOnClickListener(FindFriendItem _findFriendItem) {
			findFriendItem = _findFriendItem;
		}

		@Override
		public void onClick(View v) {
			findFriendItem.ClickItem(activity);
		}
	}

	/**
	 * Does not notify the list; call refreshView afterwards.
	 */
	public void addItems(List<FindFriendItem> items) {
		datas.addAll(items);
	}
}
