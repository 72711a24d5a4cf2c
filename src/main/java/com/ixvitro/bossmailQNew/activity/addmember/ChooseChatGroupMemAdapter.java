/*
 * Shows the members of one group as checkable person rows for ChooseChatMemberActivity, reading
 * each row's state straight from the Person inside its OrganPerson item. A tap on the row or its
 * checkbox flips Person.isCheck and moves the shared GlobalData.chooseChatMemberNum counter by
 * one. refreshListView then updates the activity's confirm button and redraws. The list is held by
 * reference, so the caller and this adapter see the same items.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.List;

public class ChooseChatGroupMemAdapter extends BaseAdapter {
	private ChooseChatMemberActivity activity;
	private List<IOrganItem> datas;
	/**
	 * Reused across calls; getView points it at the holder of the row being drawn.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;

	public void refreshListView(){
		activity.setConfirmBtnString();
		notifyDataSetChanged();
	}
	
	/**
	 * datas must hold only OrganPerson items, since getView and the click listener cast each
	 * entry.
	 */
	public ChooseChatGroupMemAdapter(ChooseChatMemberActivity activity, List<IOrganItem> datas) {
		this.activity = activity;
		this.datas = datas;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as id, so an id stays with a row index rather than with a person if
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Person person = ((OrganPerson) datas.get(position)).getPerson();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.organ_list_person_item, null);
			holder.remarkTv = (TextView) convertView.findViewById(R.id.organItemRemarkTv);
			holder.groupLeverIv = (ImageView) convertView.findViewById(R.id.organItemGroupLeverIv);
			holder.selectChb = (CheckBox) convertView.findViewById(R.id.organItemChb);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.organItemContentLayout);
			holder.headPicIv = (ImageView) convertView.findViewById(R.id.organItemHeadPicIv);
			holder.showNameTv = (TextView) convertView.findViewById(R.id.organItemShownameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener on each bind captures this row's position, since recycled views get
		// rebound to other positions.
		View.OnClickListener cListener = new OnAddClickListener(position);
		holder.selectChb.setVisibility(View.VISIBLE);
		holder.selectChb.setChecked(person.isCheck);
		holder.headPicIv.setImageBitmap(person.getHeadPic(activity));
		holder.showNameTv.setText(person.name);
		// The background is read from the current skin on every bind, so a skin change shows on
		// the next redraw.
		holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
		// A disabled person's checkbox is greyed out and takes no clicks, while the row tap checks
		// isEnable itself.
		if (!person.isEnable) {
			holder.selectChb.setEnabled(false);
		} else {
			holder.selectChb.setEnabled(true);
		}
		
		holder.contentLayout.setOnClickListener(cListener);
		holder.selectChb.setOnClickListener(cListener);
		return convertView;
	}

	private class OnAddClickListener implements View.OnClickListener {
		private int position;

		public OnAddClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.organItemContentLayout:
				Person ps = ((OrganPerson) datas.get(position)).getPerson();
				if (!ps.isEnable) {
					break;
				}
				// The counter moves by one toward the new state before the flag flips.
				if (!ps.isCheck) {
					GlobalData.chooseChatMemberNum++;
				}else{
					GlobalData.chooseChatMemberNum--;
				}
				ps.setCheck(!ps.isCheck);
				refreshListView();
				break;
			case R.id.organItemChb:
				Person person = ((OrganPerson) datas.get(position)).getPerson();
				// Reads the person's stored state rather than the already toggled CheckBox, so the
				// counter moves from the old value; the new value is then copied from the
				// CheckBox.
				if (!person.isCheck) {
					GlobalData.chooseChatMemberNum++;
				}else{
					GlobalData.chooseChatMemberNum--;
				}
				person.setCheck(((CheckBox) v).isChecked());
				refreshListView();
				break;

			default:
				break;
			}
		}

	}

	public class ViewHolder {
		public RelativeLayout contentLayout;
		public ImageView groupLeverIv;
		public CheckBox selectChb;
		public TextView showNameTv;
		public ImageView headPicIv;
		public TextView remarkTv;

	}

}
