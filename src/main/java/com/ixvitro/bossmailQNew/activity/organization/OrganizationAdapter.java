/*
 * A list adapter for an organization tree that shows department and person rows from a model. When
 * search is enabled it adds four fixed header rows (search, discussion entry, group entry, sub
 * entry) before the model rows. Every position is shifted by moveOffset before it reaches the
 * model. Row clicks go to the item's own clickItem, and head-picture clicks open the person's
 * info. extendItem expands or collapses a department through the model, then refreshes and scrolls
 * to the row.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.List;

public class OrganizationAdapter extends AbsOrganizationAdapter {
	public static final int DIP_VALUE = 10;
	/**
	 * These are static, so they are shared by all adapters and overwritten each time one is
	 * constructed.
	 */
	public static int PADDING_RIGHT;
	public static int INDENTATION;
	
	protected OrganizationAdapterModel model;
	protected Context context;
	
	public Dialog pd;
	protected Button searchBtn;
	
	/**
	 * The number of header rows placed before the model rows: 4 with search, 0 without.
	 */
	protected int moveOffset = 0;
	
	/**
	 * Set to 1 when a refresh view is present; it changes the group type passed to toGroup and the
	 * scroll target.
	 */
	private int refreshViewOffset = 0;
	
	private String key = "";
	
	private LayoutInflater inflater;
	private View searchView;
	
	/**
	 * A single holder field, reassigned on every getView call, so it only holds the row currently
	 * being bound.
	 */
	protected OrganHolder holder;
	
	private ListView listView;

	public OrganizationAdapter(OrganizationAdapterModel model,
			Context context, ListView listView,boolean isShowSearch,boolean isContainRefresh) {
		super(model, context, listView);
		OrganizationAdapter.PADDING_RIGHT = AndroidUtil.dip2px(context, 10);
		OrganizationAdapter.INDENTATION =  AndroidUtil.dip2px(context, 10);
		this.model = model;
		this.context = context;
		this.listView = listView;
		
		if(isShowSearch){
			moveOffset = 4;
		}
		
		if(isContainRefresh){
			refreshViewOffset = 1;
		}
		
		inflater = LayoutInflater.from(this.context);
		// The search header is inflated once and the same view is returned for every bind and by
		// getSearchView.
		searchView = inflater.inflate(R.layout.search_list_header_view, null);
		
		// initDialog casts the context to Activity, so the adapter must be given an Activity
		// context.
		initDialog();
	}
	
	public String getKeyWords(){
		return this.key;
	}
	
	public void setKeyWords(String key){
		this.key = key;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// For example, 5 model items with search shown give 9 rows.
		return model.getSize() + moveOffset;
	}

	@Override
	public Object getItem(int position) {
		// Header rows map to null; with moveOffset 4, position 4 maps to model index 0.
		return position - moveOffset < 0 ? null :model.getItem(position - moveOffset);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows return -1, the ignored view type, so the list never recycles them. Model
		// rows must report type 0 or 1 to fit the count of 2 below.
		return position - moveOffset < 0 ? -1 : model.getItem(position - moveOffset).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new OrganHolder();
			if(position - moveOffset < 0){
				// With moveOffset 4, positions 0 to 3 give temp -4 (search), -3 (discussion), -2
				// (group) and -1 (sub entry).
				int temp = position - moveOffset;
				if(temp < -3){
					convertView = searchView;
					searchBtn = (Button) convertView.findViewById(R.id.refreshSearchBtn);
				}else if(temp < -2){
					convertView = inflater.inflate(R.layout.contact_discussion_entry_item,null);
				}else if(temp < -1){
					convertView = inflater.inflate(R.layout.contact_group_entry_item,null);
				}else {
					convertView = inflater.inflate(R.layout.contact_sub_entry_item,null);
				}
				convertView.setTag(holder);
			}else {
				
				// Type 1 is a department row, which has a total-count view; other rows use the
				// person layout, which has a remark and a level icon.
				if (getItemViewType(position) == 1) {
					convertView = inflater.inflate(R.layout.organ_list_dept_item,
							null);
					holder.allCountTv = (TextView) convertView.findViewById(R.id.organItemAllCountTv);
				} else {
					convertView = inflater.inflate(
							R.layout.organ_list_person_item, null);
					holder.remarkTv = (TextView) convertView.findViewById(R.id.organItemRemarkTv);
					holder.groupLeverIv = (ImageView) convertView.findViewById(R.id.organItemGroupLeverIv);
				}
				holder.selectChb=(CheckBox) convertView.findViewById(R.id.organItemChb);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.organItemContentLayout);
				holder.headPicIv = (ImageView) convertView.findViewById(R.id.organItemHeadPicIv);
				holder.showNameTv = (TextView) convertView.findViewById(R.id.organItemShownameTv);
				convertView.setTag(holder);
			}
		} else {
			// Only model rows are recycled, because header types are ignored, so the tag here is a
			// holder with the item views filled in.
			holder = (OrganHolder) convertView.getTag();
		} 
		
		if(position - moveOffset >= 0){
			IOrganItem item = this.model.getItem(position - moveOffset);
			// A new listener is made on each bind, holding this row's position, which its
			// constructor converts to a model index.
			ItemClickListener listener = new ItemClickListener(position);
			holder.contentLayout.setOnClickListener(listener);
			if (item.getType() == 1) {
				OrganParent deptItem = (OrganParent) item;
			    deptItem.setHeadPic(holder.headPicIv);
			    deptItem.setCountView(holder.allCountTv, null,null);
			} else {
				OrganPerson personItem = (OrganPerson) item;
				holder.headPicIv.setOnClickListener(listener);
				holder.headPicIv.setImageBitmap(personItem.getHeadPic(this.context));
				//显示备注名
				holder.remarkTv.setText(personItem.getRemark());
				holder.contentLayout.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
				personItem.setLeverIv(holder.groupLeverIv);
			} 
		    holder.showNameTv.setText(item.getName());
		
			// Indentation grows with tree depth: at level 2, the left padding is twice the 10dp
			// step.
			int paddingLeft = OrganizationAdapter.INDENTATION * item.lever;
			holder.contentLayout.setPadding(paddingLeft, 0, 0, 0);
			
		}else {
			//搜索附属
			int temp = position - moveOffset;
			// Only the discussion and group header rows get click handlers; the search row just
			// receives a skin background and the sub-entry row is left unchanged.
			if(temp < -3){
				convertView.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
			}else if(temp < -2){
				convertView.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListGroupBg());
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With a refresh view the discussion row opens type 0 and the group row
						// type 1; without one they open types 2 and 3.
						if(refreshViewOffset == 1){
							toGroup(0);
						}else{
							toGroup(2);
						}
					}
				});
			}else if(temp < -1){
				convertView.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListGroupBg());
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(refreshViewOffset == 1){
							toGroup(1);
						}else{
							toGroup(3);
						}
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * 加入群组和编辑群组
	 * @param type
	 */
	private void toGroup(int type){
		Intent toContactGroup = new Intent();
		toContactGroup.setClass(context, CustomGroupActivity.class);
		toContactGroup.putExtra("type",type);
		context.startActivity(toContactGroup);
	}
	
	/**
	 * Views missing from a row's layout stay null: allCountTv in person rows, and remarkTv and
	 * groupLeverIv in department rows.
	 */
	public class OrganHolder {
		public ImageView headPicIv;
		public TextView showNameTv;
		public TextView remarkTv;
		public RelativeLayout contentLayout;
		public CheckBox selectChb;
		public TextView allCountTv;
		public ImageView groupLeverIv;
	}

	private class ItemClickListener implements View.OnClickListener{

		private int position;
		
		public ItemClickListener(int position){
			this.position = position - moveOffset;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.organItemContentLayout:
				clickItem();
				break;
			case R.id.organItemHeadPicIv:
				viewPersonContact(position);
				break;
			default:
				break;
			}
		}
		
		private void clickItem(){
			// The item handles its own click, receiving this adapter, the model, its model index
			// and the context.
			IOrganItem item = model.getItem(position);
			item.clickItem(OrganizationAdapter.this, model, position, context);
		}

		
	}
	
	/**
	 * Takes a model index that is already offset, unlike extendItem; it does nothing for
	 * non-person items (type other than 0).
	 */
	protected void viewPersonContact(int position){
		IOrganItem item = model.getItem(position);
		if(item.getType() == 0){
			OrganPerson personItem = (OrganPerson) item;
			Intent intent = new Intent(context,PersonInfoActivity.class);
			intent.putExtra("personId", personItem.getPerson().personId);
			intent.putExtra("type", 0);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 展开和不展开
	 * 
	 * @param position
	 */
	protected void extendItem(int position){
		if(position - moveOffset >= 0){
			int i = position - moveOffset;
			IOrganItem item = model.getItem(i);
			if(!item.isExtended){
				model.extend(i);
				this.notifyDataSetChanged();
				//滚动到展开行
				srollerToPosition(i);
			}else{
				model.collapse(i);
				this.notifyDataSetChanged();
			}
		}
	}
	
	private void initDialog(){
		// The progress dialog is created only once and cannot be cancelled by the user.
		if(pd == null){
			pd = new Dialog(context,R.style.myDialogTheme);
			View v = ((Activity)context).getLayoutInflater().inflate(R.layout.menu_progress_popwin, null);
		    pd.setContentView(v);
		    pd.setCancelable(false);
		}
	}
	
	/**
	 * 移动到展开的项
	 * @param pos
	 */
	public void srollerToPosition(final int pos){
		// Posting delays the scroll until after the list lays out the rows added by
		// notifyDataSetChanged.
		listView.post(new Runnable() {
			@Override
			public void run() {
				if((listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) < getCount()){
					// Scrolls toward the last row, but stops before the bound row leaves view. The
					// bound is the model index plus both offsets; for example, index 3 with
					// moveOffset 4 and a refresh view gives 8.
					listView.smoothScrollToPosition(OrganizationAdapter.this.getCount() - 1 ,pos+OrganizationAdapter.this.refreshViewOffset+moveOffset);
				}
			}
		});
	}
	
	/**
	 * 移动到搜索项
	 */
	public void srollerToSearchView(){
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				if((listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) < getCount()){
					// Selecting row 0 jumps to the top, which is the search header when search is
					// shown.
					listView.setSelection(0);
				}
			}
		});
	}
	
	/**
	 * 清除零部门
	 */
	public void removeZeroCountDept(){
		model.removeZeroCountDept();
	}
	
	/**
	 * 返回搜索View
	 * @return
	 */
	public View getSearchView(){
		return this.searchView;
	}
	/**
	 * 搜索和刷新
	 */
	public void toRefreshSearchData(){};

	public void addItem(IOrganItem item){
		// These model changes do not call notifyDataSetChanged; the list shows them only after a
		// refresh.
		model.addItem(item);
	}
	
	public void addItems(List<IOrganItem> list){
		model.addAll(list);
	}
	
	public  IOrganItem getItemByItem(int id){
	    return model.getItemById(id);
	}
	
	/**
	 * 对外 删除指定位置的项
	 * @param pos
	 */
	public void removeItem(int pos){
		// pos goes to the model unshifted, so it is a model index, not a list position that counts
		// header rows.
		model.removeItem(pos);
	}
	
}
