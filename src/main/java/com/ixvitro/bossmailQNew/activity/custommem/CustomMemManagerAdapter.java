/*
 * Feeds a custom group's members to a SlideListView. Position 0 always holds an "add member" row,
 * and one sliding row per IOrganItem follows it. The item list is held by reference, so changes
 * made to it by other code show after notifyDataSetChanged. Clicking a row's content opens that
 * person's info screen. The delete button has the activity show its confirm dialog, and the add
 * row hands control to the activity's add-members flow.
 */
package com.ixvitro.bossmailQNew.activity.custommem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CustomMemManagerActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideListView;
import com.ixvitro.custom.widget.slide.SlideView;
import com.ixvitro.custom.widget.slide.SlideViewTouchListener;

import java.util.List;

/**
 * 创建群列表适配器
 *
 */
public class CustomMemManagerAdapter extends BaseAdapter{
	/**
	 * View type 0 is the add row and type 1 every member row. With TYPE_COUNT the list recycles
	 * each kind separately, so a recycled convertView has the layout its position needs.
	 */
	private final static int TYPE_ADD_VIEW = 0;
	private final static int TYPE_ITEM_VIEW = 1;
	private final static int TYPE_COUNT = 2;

	private CustomMemManagerActivity activity;
	private LayoutInflater inflater;

	private ViewHolder holder;
	private TextView addNewTv;

	/**
	 * Rows ahead of the members: a list position minus this offset is the itemList index, e.g.
	 * position 3 maps to index 2.
	 */
	private int moveOffset = 1;

	private List<IOrganItem> itemList;

	private View addView;

	public CustomMemManagerAdapter(CustomMemManagerActivity activity, SlideListView listView, List<IOrganItem> itemList) {
		this.activity = activity;
		this.itemList = itemList;

		inflater = LayoutInflater.from(activity);
		// The add row is inflated once here and handed out whenever position 0 has no recycled
		// view.
		addView = inflater.inflate(R.layout.create_new_item_view, null);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		//查看后，收起
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
	}

	@Override
	public int getCount() {
		// One more row than there are members, so an empty list still shows the add row.
		return itemList.size() + moveOffset;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the add row and has no backing item.
		if((position - moveOffset) < 0)
			return null;
		
		return itemList.get(position - moveOffset);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(position == 0)
			return TYPE_ADD_VIEW;
		else
			return TYPE_ITEM_VIEW;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		IOrganItem organItem = null;
		OrganPerson person = null;

		if(convertView==null){
			holder = new ViewHolder();

			if(position == 0){
				convertView = addView;
				
				addNewTv = (TextView)convertView.findViewById(R.id.creatNewTitleTv);

				convertView.setTag(holder);
			}
			else{
				// A member row is a SlideView shell with the person layout set as its content, and
				// its child views are looked up after setContentView has attached them.
				convertView = inflater.inflate(R.layout.item_slideview_layout, null);

				holder = new ViewHolder();
				View itemView = inflater.inflate(R.layout.organ_list_person_item, null);

				holder.itemSV = (SlideView)convertView.findViewById(R.id.custom_mem_manager_sv);
				holder.itemSV.setContentView(itemView);

				holder.contentView = (RelativeLayout)convertView.findViewById(R.id.organItemContentLayout);

				holder.headIv = (ImageView)convertView.findViewById(R.id.organItemHeadPicIv);
				holder.nameTv = (TextView)convertView.findViewById(R.id.organItemShownameTv);
				holder.remarkTv = (TextView)convertView.findViewById(R.id.organItemRemarkTv);
				
				holder.delBtn = (Button)convertView.findViewById(R.id.delete);

				convertView.setTag(holder);				
			}
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Member rows get fresh text, image and listeners on every bind, since a recycled view may
		// have shown another person; each listener keeps the position it was bound for.
		if(position >= 1){
			organItem = itemList.get(position - moveOffset);
			person = (OrganPerson)organItem;

			holder.nameTv.setText(organItem.getName());
			holder.remarkTv.setText(person.getRemark());
			
			holder.headIv.setImageBitmap(person.getHeadPic(activity));			

			BtnOnClickListener listener = new BtnOnClickListener(position);
			holder.contentView.setOnClickListener(listener);
			holder.delBtn.setOnClickListener(listener);

			SlideViewTouchListener sListener = new SlideViewTouchListener();
			holder.contentView.setOnTouchListener(sListener);
			holder.delBtn.setOnTouchListener(sListener);
		}
		else{
			// The add row's text and click handler are set again on each bind.
			addNewTv.setText(R.string.member_add);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//去加群员
					activity.toAddMembers();
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches a member row's child views so binding skips the lookups; the add row stores an empty
	 * holder.
	 */
	private class ViewHolder{
		public SlideView itemSV;
		public RelativeLayout contentView;
		public ImageView headIv;
		public TextView nameTv;
		public TextView remarkTv;		
		public Button delBtn;
	}
	
	/**
	 * Finds the member through the bound position, then branches on the clicked view's id: the
	 * content area opens the person's info screen, and the delete button passes that person's id
	 * to the activity's alert dialog.
	 */
	private class BtnOnClickListener implements View.OnClickListener{
		private int position;
		
		public BtnOnClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			OrganPerson op = (OrganPerson)itemList.get(position - moveOffset);
			
			switch(v.getId()){
			case R.id.organItemContentLayout:
				ZzyUtil.toPersonInfo(activity, op.getId(), 0);
				break;
			case R.id.delete:
				activity.showAlertDialog(op.getId());
			    break;
			} 
		}
	}

	/**
	 * Lets callers turn list positions into itemList indexes.
	 */
	public int getMoveOffset() {
		return moveOffset;
	}
}
