/*
 * Lists the managed groups after one fixed create row: position 0 shows the create view, whose
 * click calls activity.toCreateCustom, and each later position p binds itemList entry p - 1. Item
 * rows send their delete, edit and name clicks to one listener. That listener looks the group up
 * by position and asks the activity to show the delete alert, open member management or show the
 * rename dialog. The list is held by reference, so rows read the caller's current contents.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.List;

public class GroupManageAdapter extends BaseAdapter{

	private static final int TYPE_CREATE_VIEW = 0;
	private static final int TYPE_ITEM_VIEW = 1;
	private static final int TYPE_COUNT = 2;
	
	/**
	 * Inflated once in the constructor and reused as the view of the create row.
	 */
	private View createView;
	private TextView createNewTv;
	
	private GroupManagerActivity activity;
	private LayoutInflater inflater;
	private List<IOrganItem> itemList;
	
	/**
	 * The number of leading rows before the first item; getCount and every index into itemList add
	 * or subtract it.
	 */
	private int moveOffset = 1;
	
	public GroupManageAdapter(GroupManagerActivity activity, List<IOrganItem> itemList) {
		this.activity = activity;
		this.itemList = itemList;
		inflater = LayoutInflater.from(activity);
		createView = inflater.inflate(R.layout.create_new_item_view, null);
	}
	
	@Override
	public int getCount() {
		// Example: three groups give a count of four, which is the create row plus three items.
		return itemList.size() + moveOffset;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to no item and returns null.
		if(position - moveOffset < 0){
			return null;
		}else{
			return itemList.get(position - moveOffset);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private ViewHolder holder;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			// Comparing the position with the type constant 0 picks the create row. Its holder
			// stays empty because that row is bound through createNewTv instead.
			if(position == TYPE_CREATE_VIEW){
				convertView = createView;
				createNewTv = (TextView)convertView.findViewById(R.id.creatNewTitleTv);
				convertView.setTag(holder);
			}else{
				convertView = inflater.inflate(R.layout.group_manage_item, null);
				holder = new ViewHolder();
				holder.delLayout = (RelativeLayout)convertView.findViewById(R.id.gmItemDelLayout);
				holder.delIv = (ImageView)convertView.findViewById(R.id.gmItemDelIv);
				holder.nameTv = (TextView)convertView.findViewById(R.id.gmItemNameTv);
				holder.editLayout = (RelativeLayout)convertView.findViewById(R.id.gmItemEditLayout);
				holder.editIv = (ImageView)convertView.findViewById(R.id.gmItemEditIv);
				holder.editIv.setImageResource(SkinManager.getInstance().getiSkin().getGroupManagerEditBtnBg());
				convertView.setTag(holder);
			}
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// With moveOffset 1, position 2 reads itemList.get(1).
		if(position >= TYPE_ITEM_VIEW){
			IOrganItem oi = itemList.get(position - moveOffset);
			holder.nameTv.setText(oi.getName());
			holder.delIv.setImageResource(R.drawable.icon_group_manager_del);
			holder.editIv.setVisibility(View.VISIBLE);
			// A new listener on each bind captures the current position, so recycled rows act on
			// the group they now show.
			BtnOnClickListener listener = new BtnOnClickListener(position);
			holder.editLayout.setOnClickListener(listener);
			holder.delLayout.setOnClickListener(listener);
			holder.nameTv.setOnClickListener(listener);
		}else{
			createNewTv.setText(R.string.create_custom);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.toCreateCustom();
				}
			});
		}
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0){
			return TYPE_CREATE_VIEW;
		}else{
			return TYPE_ITEM_VIEW;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	private class ViewHolder{
		public RelativeLayout delLayout;
		public ImageView delIv;
		public TextView nameTv;
		public RelativeLayout editLayout;
		public ImageView editIv;
	}
	
	private class BtnOnClickListener implements View.OnClickListener{

		private int position;
		
		public BtnOnClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Casts to OrganCustomGroup, so each item in the list must be of that type when its
			// buttons are clicked.
			OrganCustomGroup organGroup = (OrganCustomGroup) itemList.get(position - moveOffset);
			switch (v.getId()) {
			case R.id.gmItemDelLayout:
				activity.showAlertDialog(organGroup);
				break;
			case R.id.gmItemEditLayout:
				activity.toCustomMemManager(organGroup.getId());
				break;
			case R.id.gmItemNameTv:
				activity.showRenameGroupDialog(organGroup);
				break;
			}
		}
		
	}
	
}
