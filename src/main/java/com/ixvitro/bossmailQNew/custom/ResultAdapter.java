/*
 * Adapter for a single-choice list whose only state besides the results is choosePosition. getView
 * compares each row's position with it to set that row's check box, and setChoosePosition
 * refreshes the visible rows so the previously checked row is unchecked.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;

import java.util.List;

/**
 * ZzyChooseDialog的列表适配器（单选）
 * Each row shows the name and account of a result; the chosen row is checked. The first row is
 * chosen until another is tapped.
 */
public class ResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FindFriendItem> results;
	/**
	 * Starting at 0 checks the first row before any tap; with an empty list it matches no row.
	 */
	private int choosePosition = 0;

	public ResultAdapter(Context context, List<FindFriendItem> results) {
		this.inflater = LayoutInflater.from(context);
		this.results = results;
	}

	/**
	 * There is no bounds check; a position outside the list leaves every row unchecked.
	 */
	public void setChoosePosition(int position) {
		choosePosition = position;
		notifyDataSetChanged();
	}

	public int getChoosePosition() {
		return choosePosition;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a new row is inflated and its three views are looked up once, then
		// kept in the tag so a reused row skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_choose_dialog_list_item, null);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(android.R.id.text1);
			holder.accountTv = (TextView) convertView.findViewById(android.R.id.text2);
			holder.checkBtn = (CompoundButton) convertView.findViewById(android.R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		FindFriendItem item = results.get(position);
		holder.nameTv.setText(item.getName());
		holder.accountTv.setText(item.getAccount());
		// Set on every bind, new or recycled, so a reused row never keeps the check of the row it
		// showed before.
		holder.checkBtn.setChecked(position == choosePosition);
		return convertView;
	}

	private class Holder {
		private TextView nameTv;
		private TextView accountTv;
		private CompoundButton checkBtn;
	}
}
