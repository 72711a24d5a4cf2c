/*
 * Backs the member-choosing ListView with a search header row followed by the rows of an
 * OrganizationAdapterModel, and turns taps on those rows into selection changes. Every adapter
 * position is shifted by moveOffset, so position 0 is the search header and position p shows model
 * item p - 1. Checking a group or person updates the shared counter
 * GlobalData.chooseChatMemberNum, the activity's selected head pictures and the item's check
 * state, after doCheckIsFull has enforced the activity's limit. Group changes touching more than
 * 500 ids run through ChooseHeadPicAction inside a DialogAsyncTask with a non-cancelable progress
 * dialog.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.app.Dialog;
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
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseGroupAdapter extends BaseAdapter {
	/**
	 * Left indent per tree level; static, so every adapter construction overwrites the value
	 * shared by all instances.
	 */
	public static int INDENTATION;//每层的缩进 像素 //根据屏幕密度进行缩进
	public static final int DIP_VALUE= 0;//根据屏幕密度进行缩进
	/**
	 * Number of header rows ahead of the model items; all position math subtracts or adds it.
	 */
	private int moveOffset= 1;
	
	public static int PADDING_RIGHT;
	private OrganizationAdapterModel model;
	private LayoutInflater inflater;

	/**
	 * Holder of the row most recently bound in getView, not one per row.
	 */
	private ViewHolder holder;
	private ListView listView;
	private Button searchBtn;
	private View searchView;
	private ChooseChatMemberActivity activity;
	/**
	 * Progress dialog created lazily by initDialog and reused for every bulk change.
	 */
	private Dialog pd;
	
	public ChooseGroupAdapter(OrganizationAdapterModel model,ChooseChatMemberActivity activity,ListView listView){
		PADDING_RIGHT= AndroidUtil.dip2px(activity, DIP_VALUE); 
		INDENTATION= AndroidUtil.dip2px(activity, DIP_VALUE);//新的缩进大小
		this.model= model;

		this.listView= listView;
		this.activity= activity;
		inflater= LayoutInflater.from(activity);
		// Inflated once here and reused as the header row view.
		searchView= inflater.inflate(R.layout.search_list_header_view,null);
	}
	
	private void initDialog(){

		// Builds the dialog only on first use; setCancelable(false) keeps the back key from
		// dismissing it.
		if(pd== null){
			pd= new Dialog(activity,R.style.myDialogTheme);
			View view= activity.getLayoutInflater().inflate(R.layout.menu_progress_popwin, null);
			pd.setContentView(view);
			pd.setCancelable(false);
		}
	}

	/**
	 * 刷新listview
	 */
	public void refreshListView(){
		// Keeps the confirm button text in step with the new selection before the rows redraw.
		activity.setConfirmBtnString();//刷新确定按钮显示
		notifyDataSetChanged();
	}

	public void setUnCheck(long id) {

		// Changes the cached Person by id, then refreshes even if no person was found or the state
		// already matched.
		Person person = PersonCache.getPersonById(id);
		if (person != null && person.isCheck) {
			person.setCheck(false);
		}
		refreshListView();
	}

	public void setCheck(long id) {

		Person person = PersonCache.getPersonById(id);
		if (person != null && !person.isCheck) {
			person.setCheck(true);
		}
		refreshListView();
	}
	
	@Override
	public int getCount() {
		// One extra row for the search header: a model of 3 items gives a count of 4.
		return model.getSize()+ moveOffset;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and yields null; position 3 maps to model item 2.
		int relPosition= position- moveOffset;
		if(relPosition< 0) {
			return null;
		}else {
			return model.getItem(relPosition);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The header maps to -1; other rows report their item's type, and getView treats 1 as a
		// group row and anything else as a person row.
		int relPosition= position- moveOffset;
		if(relPosition< 0){
			return -1;
		}
		return model.getItem(position- moveOffset).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// New row views are built by kind. The header reuses the single searchView with an
			// empty holder. Group rows inflate the group layout and fill the group-only holder
			// fields, and other rows inflate the person layout.
			int relPosition= position- moveOffset;
			if(relPosition< 0){
				convertView = searchView;
				searchBtn= (Button) convertView.findViewById(R.id.refreshSearchBtn);
				convertView.setTag(holder);
			}else{
				int itemViewType = getItemViewType(position);
				if(itemViewType == 1){
					convertView = inflater.inflate(R.layout.organ_list_group_item, null);
					holder.allCountTv = (TextView) convertView.findViewById(R.id.organItemAllCountTv);
					holder.toChatLayout = (RelativeLayout) convertView.findViewById(R.id.organDeptCheckLayout);
					holder.organItemToChartIv = (ImageView) convertView.findViewById(R.id.organItemToChatIv);
					holder.organItemToChartIv.setImageResource(SkinManager.getInstance().getiSkin().getFeedCommentTextIconBg());
					holder.organItemLayout = (RelativeLayout)convertView.findViewById(R.id.organItemLayout);
					holder.organItemLayout.setPadding(0,0,0,0); //去除内边距
					holder.dividerView = convertView.findViewById(R.id.dividerView);
				}else{
					convertView = inflater.inflate(R.layout.organ_list_person_item, null);
					holder.remarkTv = (TextView) convertView.findViewById(R.id.organItemRemarkTv);
					holder.groupLeverIv= (ImageView) convertView.findViewById(R.id.organItemGroupLeverIv);
				}

				holder.selectChb = (CheckBox) convertView.findViewById(R.id.organItemChb);
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.organItemContentLayout);
				holder.headPicIv = (ImageView) convertView.findViewById(R.id.organItemHeadPicIv);
				
				holder.showNameTv = (TextView) convertView.findViewById(R.id.organItemShownameTv);

				convertView.setTag(holder);
			}
		} else {
			// Recycled views carry the holder set when they were first built.
			holder = (ViewHolder) convertView.getTag();
		}
		
		int relPosition= position- moveOffset;
		if(relPosition>= 0){
			IOrganItem item = model.getItem(position- moveOffset);
			// A fresh listener per bind captures this row's position, since recycled views move
			// between positions.
			ItemClickListener itemClickListener = new ItemClickListener(position);
			holder.contentLayout.setOnClickListener(itemClickListener);
			holder.selectChb.setOnClickListener(itemClickListener);
			if(item.getType() == 1){
				OrganParent organGroup = (OrganParent) item;
				organGroup.setHeadPic(holder.headPicIv);
				organGroup.setCountView(holder.allCountTv, null, null);
				
				holder.organItemToChartIv.setOnClickListener(itemClickListener);
				// Here the result only decides checkbox visibility; the to-chat icon and member
				// count are hidden right after regardless.
				boolean showToChatIcon = organGroup.isShowToChatIcon(holder.toChatLayout, holder.organItemToChartIv, holder.headPicIv);
				holder.organItemToChartIv.setVisibility(View.GONE);
				holder.allCountTv.setVisibility(View.GONE);//不显示人数
				if(showToChatIcon){
					holder.selectChb.setVisibility(View.VISIBLE);
					holder.selectChb.setButtonDrawable(activity.getCheckBoxSkin());
					holder.selectChb.setEnabled(item.isEnable());
					holder.selectChb.setChecked(item.isCheck()); //初始化
				}else{
					holder.selectChb.setVisibility(View.GONE);
					holder.selectChb.setButtonDrawable(activity.getCheckBoxSkin());
					holder.selectChb.setEnabled(item.isEnable());
					holder.selectChb.setChecked(item.isCheck()); //初始化
				}
				// Passes the model index and the model item count, i.e. the row count without the
				// header.
				organGroup.isShowDivider(position- moveOffset,getCount()-moveOffset, holder.dividerView);
			}else{
				OrganPerson organPerson= (OrganPerson) item;
				holder.headPicIv.setOnClickListener(itemClickListener);
				holder.headPicIv.setImageBitmap(organPerson.getHeadPic(activity));
				holder.remarkTv.setText(organPerson.getRemarkNotBracket());
				holder.selectChb.setVisibility(View.VISIBLE);
				holder.selectChb.setButtonDrawable(activity.getCheckBoxSkin());
				holder.selectChb.setEnabled(item.isEnable());
				holder.selectChb.setChecked(item.isCheck()); //初始化
				organPerson.setLeverIv(holder.groupLeverIv);
			}
			
			holder.showNameTv.setText(item.getName());
			// Indents by tree depth: an item at lever 2 gets 2 * INDENTATION pixels of left
			// padding.
			int padding= INDENTATION*item.lever;
			holder.contentLayout.setPadding(padding, 0, 0, 0);

		}else{
			// The header needs no holder fields; its search button opens the activity's person
			// search.
			searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.doSearchPerson();
				}
			});
			convertView.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
		}
		return convertView;
	}

	/**
	 * 点击头像后查看成员资料
	 * @param position
	 */
    protected void viewPersonContact(int position) {

		// Takes a model index, as stored by ItemClickListener, and opens profile info only for
		// type 0 rows.
		IOrganItem item= model.getItem(position);
		if(item.getType()== 0){
			OrganPerson organPerson= (OrganPerson) item;
			Person person = organPerson.getPerson();
			ZzyUtil.toPersonInfo(activity, person.personId,0);
		}
	}
	protected void extendItem(int position){
		// Takes an adapter position; the header is ignored and the rest is converted to a model
		// index before toggling expansion.
		int relPosition= position- moveOffset;
		if(relPosition< 0){
			return;
		}
		position= relPosition;
		IOrganItem item = model.getItem(position);
		if(!item.isExtended ){

			model.extend(position);
			notifyDataSetChanged();
			// Only expanding scrolls the list; collapsing just redraws.
			srollerToPosition(position);
		}else{
			model.collapse(position);
			notifyDataSetChanged();
		}
	}

	public class ItemClickListener implements View.OnClickListener {
		/**
		 * Model index of the bound row: the constructor subtracts moveOffset, so adapter position
		 * 2 becomes model item 1, and every handler below uses it directly.
		 */
		private int position;

		public ItemClickListener(int position) {
			this.position = position- moveOffset;			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.organItemContentLayout:
				clickItem();
				break;
			case R.id.organItemChb:
				
				IOrganItem item= model.getItem(position);
				CheckBox checkBox= (CheckBox)v;
				// A CheckBox toggles itself before onClick runs, so this is the state the user
				// just asked for.
				boolean isCheck= checkBox.isChecked();
				if(item.getType() == 1){
					OrganParent nextGroup= (OrganParent) item;
					
					List<Long> changeHeadIds= new ArrayList<Long>();//用来更改头像
					if(isCheck){
						// Only unchecked members count toward the limit: a group of 30 with 12
						// checked adds 18.
						int size= nextGroup.getAllCount()- nextGroup.getCheckCount();//新增
						if(doCheckIsFull(size)){ //判断是否已满
							// Undo the box's own toggle when the limit would be exceeded.
							checkBox.setChecked(false);
							refreshListView();
							break;
						}
						GlobalData.chooseChatMemberNum+= size;
						changeHeadIds= nextGroup.getAllUnCheckedIds();
						// More than 500 ids are applied by ChooseHeadPicAction under the progress
						// dialog; smaller sets are applied here at once.
						if(size> 500){
							ChooseHeadPicAction action= new ChooseHeadPicAction(activity,changeHeadIds,true,item,checkBox.isChecked(),ChooseGroupAdapter.this);
							initDialog();
							// On this path the group's check state is set inside the action's
							// doAction.
							new DialogAsyncTask(pd, action).execute(new Integer[]{Integer.valueOf(0)});
						}else{
							activity.addHeadPics(changeHeadIds);
							activity.refreshHeadAdapter();
							nextGroup.setCheck(checkBox.isChecked());
						}
					}else{
						changeHeadIds= nextGroup.getAllCheckedIds();
						// Unchecking subtracts the ids actually checked, so the counter drops by
						// exactly what was removed.
						GlobalData.chooseChatMemberNum-= changeHeadIds.size();
						if(changeHeadIds.size()> 500){
							ChooseHeadPicAction action= new ChooseHeadPicAction(activity,changeHeadIds,false,item,checkBox.isChecked(),ChooseGroupAdapter.this);
							initDialog();
							new DialogAsyncTask(pd, action).execute(new Integer[]{Integer.valueOf(0)});
						}else{
							activity.delHeadPics(changeHeadIds);
							activity.refreshHeadAdapter();
							nextGroup.setCheck(checkBox.isChecked());
						}
					}
					refreshListView();
				}else{
					if(isCheck){
						if(doCheckIsFull(1)){ //判断是否已满
							checkBox.setChecked(false);
							refreshListView();
							break;
						}
						GlobalData.chooseChatMemberNum++;
						activity.addHeadPic(item.getId());
					}else{
						
						GlobalData.chooseChatMemberNum--;
						activity.delHeadPic(item.getId());
					}
					// Person rows change by one; the check state follows the checkbox in both
					// directions.
					item.setCheck(checkBox.isChecked());
					refreshListView();
				}
				break;
				
			case R.id.organItemHeadPicIv:
				viewPersonContact(position);
				break;
			default:
				break;
			}
		}

		private void clickItem() {
			IOrganItem item= model.getItem(position);
			// Group rows delegate to the item, passing the model index. Person rows toggle only
			// when enabled and, when checking, only if the limit allows.
			if(item.getType() == 1){
				item.clickItem(ChooseGroupAdapter.this, model, position,activity);
			}else{
				if(item.isEnable()){
					if(!item.isCheck()){
						if(!doCheckIsFull(1)){ //判断是否已满
							GlobalData.chooseChatMemberNum++;
							item.setCheck(!item.isCheck());
							activity.addHeadPic(item.getId());
						}
					}else{

						GlobalData.chooseChatMemberNum--;
						item.setCheck(!item.isCheck());
						activity.delHeadPic(item.getId());
					}
					// Runs even when a full limit blocked the check, so the row redraws unchanged.
					refreshListView();
				}
			}
		}
		
		/**
		 * 判断是否满了
		 */
		private boolean doCheckIsFull(int size){

			// No limit applies unless the activity enables it. With choosePersonType 4 the cap is
			// 10 minus hadAtCount: with 3 already and 6 chosen, adding 2 gives 8 > 7 and is
			// refused. Otherwise a change is refused once the counter plus size would pass 199,
			// e.g. 198 + 2.
			if(activity.isLimitCheckMaxCount){
				
				if (activity.choosePersonType == 4) {

					if(GlobalData.chooseChatMemberNum+ size> 10- activity.hadAtCount){
						AndroidUtil.showShortToast_All(activity, "@人数最多支持10人！");
						return true;
					}

				} else {
					if(GlobalData.chooseChatMemberNum+ size> 199){

						AndroidUtil.showShortToast_All(activity, "多人会话最多支持200人！");
						return true;
					}
				}
				return false;
			}else{
				return false;
			}
		}
		
	}
	/**
	 * 滚动到position
	 * @param position
	 */
	public void srollerToPosition(final int position){
		// Posted so it runs after the list lays out the data change from extendItem.
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				int lastVisiblePosition= listView.getLastVisiblePosition();
				int firstVisiblePosition= listView.getFirstVisiblePosition();
				int visibleCount= lastVisiblePosition- firstVisiblePosition;
				if(visibleCount< getCount()){
					// Scrolls toward the last row while keeping the item's adapter position, model
					// index plus moveOffset, on screen.
					listView.smoothScrollToPosition(getCount()-1, position+ moveOffset); 
				}
			}
		});
	}

	/**
	 * 回到顶部搜索栏
	 */
	public void srollerToSearchView(){
		listView.post(new Runnable() {

			@Override
			public void run() {
				int lastVisiblePosition= listView.getLastVisiblePosition();
				int firstVisiblePosition= listView.getFirstVisiblePosition();
				int visibleCount= lastVisiblePosition- firstVisiblePosition;
				if(visibleCount< getCount()){
					// Row 0 is the search header.
					listView.setSelection(0);
				}
			}
		});
	}
	/**
	 * 供外界调用
	 * @param newItem
	 */
	public  void addItem(IOrganItem newItem){
		// Only changes the model; rows update once notifyDataSetChanged or refreshListView runs.
		model.addItem(newItem);
	}
	/**
	 * 供外界调用
	 * @param newItems
	 */
	public  void addItems(List<IOrganItem> newItems){
		model.addAll(newItems);
	}
	
	/**
	 * 通过id获得项
	 * @param id
	 */
	public IOrganItem getItemByItem(int id){
		return model.getItemById(id);
	}

	/**
	 * Fields are filled per row kind, so group-only ones stay null on person rows and the reverse;
	 * the header's holder has none set.
	 */
	public class ViewHolder {
		public TextView showNameTv;
		public ImageView headPicIv;
		public ImageView groupLeverIv;
		public TextView remarkTv;
		public RelativeLayout contentLayout;
		public CheckBox selectChb;
		public TextView allCountTv;
		public ImageView organItemToChartIv;
		public View dividerView;
		public RelativeLayout organItemLayout;
		public RelativeLayout toChatLayout;
	}
}
