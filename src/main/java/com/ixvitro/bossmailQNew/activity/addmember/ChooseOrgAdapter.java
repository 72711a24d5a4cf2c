/*
 * Extends the shared organization list adapter so that group rows and person rows each get a
 * checkbox for picking chat members, and keeps those picks in step with the activity's strip of
 * chosen avatars. A click on a row's checkbox or content area goes to OnAddClickListener. It
 * checks the limit in doCheckIsFull, changes the global count GlobalData.chooseChatMemberNum, adds
 * or removes ids in the activity, flips the item's check state and redraws through
 * refreshListView. When a group would change more than 500 ids, the work goes to a
 * ChooseHeadPicAction run by a DialogAsyncTask behind a progress dialog that cannot be cancelled.
 * setCheck and setUnCheck let the activity push avatar-strip removals and additions back into the
 * cached Person entries.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.CommonOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.organization.adapter.OrganizationItemView;
import com.ixvitro.bossmailQNew.activity.organization.adapter.SearchItemView;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;
import com.ixvitro.bossmailQNew.custom.DialogAsyncTask;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseOrgAdapter extends CommonOrganizationAdapter {
	

	private SearchItemView searchItemView;
	private ChooseChatMemberActivity activity;
	private boolean selectMode;
	private SearchResultDialog dialog;
	private Dialog progressDialog;
	
	
	public ChooseOrgAdapter(ChooseChatMemberActivity activity,ListView lv,OrganizationAdapterModel model) {
		super(model, activity, lv);
		this.activity = activity;
		
		// The search view is inflated with the parent's inflater and added first. The order of
		// headItems fixes the row positions, because data rows are found by subtracting
		// getHeadItemsCount() from the list position.
		searchItemView = new SearchItemView(activity);
		searchItemView.inflateView(inflater);
		headItems.add(searchItemView);
		headItems.add(new ChooseGroupItemView(activity));/////比组织结构多了一个选群组
		headItems.add(new ChooseCustomItemView(activity));///////比组织结构多了一个选自定义组
		headItems.add(new ChooseAllPersonItemView(activity));//////比组织结构多了一个选全员
		headItems.add(new OrganizationItemView(context));
		this.selectMode = true;

	}
	
	public void refreshListView() {
		// The activity's confirm button text is updated before the list redraws, so its label
		// follows the current selection.
		activity.setConfirmBtnString();
		notifyDataSetChanged();
	}
	
	
	/**
	 * 用户在底部头像进行删除要反选
	 * 
	 * @param personId
	 */
	public void setUnCheck(long personId) {
		// Only the shared cached Person is changed. An id that is not in the cache changes
		// nothing, but the list is still redrawn.
		Person p = PersonCache.getPersonById(personId);
		if (p != null && p.isCheck)
			p.setCheck(false);
		refreshListView();
	}

	/**
	 * 将对应人员设置为选中
	 * 
	 * @param personId
	 */
	public void setCheck(long personId) {
		Person p = PersonCache.getPersonById(personId);
		if (p != null && !(p.isCheck))
			p.setCheck(true);
		refreshListView();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =  super.getView(position, convertView, parent);
		int type = getItemViewType(position);
		// Types below 2 are handled as model rows. The position minus the head-item count indexes
		// the model; for example, with five head items, position 7 maps to model item 2.
		if(type<2){
			
			IOrganItem itemData = model.getItem(position - getHeadItemsCount());
			holder.selectChb.setVisibility(View.VISIBLE);
			holder.selectChb.setChecked(itemData.isCheck());
			// One new listener is made per bind and keeps this row's position. It is shared by the
			// checkbox and, for person rows, the content area.
			OnAddClickListener listener =  new OnAddClickListener(position);
			// Type 1 items are cast to OrganParent and every other type to OrganPerson, so the
			// model must only hold those two kinds.
			if(itemData.getType()== 1){//选择群的人也同组织架构一样，dep1表示群，person表示联系人
				OrganParent parentItem = (OrganParent) itemData;
				// A group's box is disabled when the group has no members or is not enabled, so an
				// empty group can never be ticked.
				if(parentItem.getAllCount() == 0 || !parentItem.isEnable()){
					holder.selectChb.setEnabled(false);
				}else{
					holder.selectChb.setEnabled(true);
				}
			}
			else {
				OrganPerson childPerson = (OrganPerson) itemData;
				if (!childPerson.isEnable() ) {
					holder.selectChb.setEnabled(false);
				} else {
					holder.selectChb.setEnabled(true);
				}
				// Only person rows react to a click on the whole content area; group rows get only
				// the checkbox listener below.
				holder.contentLayout.setOnClickListener(listener);
			}
			holder.selectChb.setOnClickListener(listener);
		}
		return view;
	}
	
	public void setItemList(List<IOrganItem> itemList){
		model.setItemList(itemList);
	}
	
	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}
	
	
	
	/**
	 * 内部处理添加头像
	 */
	private class OnAddClickListener implements View.OnClickListener {

		private int position;

		public OnAddClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.organItemChb:
				IOrganItem itemData = model.getItem(position - getHeadItemsCount());
				CheckBox chb = (CheckBox) v;
				// A CheckBox toggles before onClick runs, so isCheck is already the new state the
				// user asked for.
				boolean isCheck = chb.isChecked();
				if (itemData.getType() == 1) {// 选择群的人也同组织架构一样，dep1表示群，person表示联系人

					OrganParent parentItem = (OrganParent) itemData;
					List<IOrganItem> itemList = new ArrayList<IOrganItem>();
					if (isCheck) {// 如果选中，在底部加
						final int allCount = parentItem.getAllCount();
						// Example: a group of 30 with 12 already checked gives countDiff 18, and
						// that is the amount tested against the limit.
						final int countDiff = allCount - parentItem.getCheckCount();/////算出pareentItem中未在选中列表的人数量
						// When the limit is hit, the box is unticked again and the count stays as
						// it was. The break leaves the switch, so the refresh after this branch is
						// skipped.
						if (doCheckIsFull(countDiff)) {
							chb.setChecked(false);
							refreshListView();
							break;
						}
						// The count is raised before any ids are added, and this happens on the
						// background path as well.
						GlobalData.chooseChatMemberNum += countDiff;
						List<Long> ids = parentItem.getAllUnCheckedIds();/////获取群中未在选中列表中的人的id列表
						// Above 500 ids, the ids, the add flag, the item and the box state go to a
						// ChooseHeadPicAction. This branch itself neither touches the avatar strip
						// nor sets the group's check state.
						if (countDiff>500) {///人数较多时在后台处理并显示进度框
							ChooseHeadPicAction action = new ChooseHeadPicAction(activity, ids,
									true, itemData,chb.isChecked(),ChooseOrgAdapter.this);
							initDialog();
							DialogAsyncTask asyncTask = new DialogAsyncTask(progressDialog,action);
							asyncTask.execute(0);
						}else {
							activity.addHeadPics(ids);/////底部联系人列表添加未在选中列表中的人
							activity.refreshHeadAdapter();//////刷新底部联系人列表
							parentItem.setCheck(chb.isChecked());//////把群设为选中
							
						}

					} else {// 如果是反选，在底部排除计算不可选
						// Unchecking subtracts all members minus the unable ones, not the number
						// of checked ids. For example, 30 members with 4 unable subtracts 26.
						GlobalData.chooseChatMemberNum -= (parentItem.getAllCount() - parentItem.getUnableCount());
						List<Long> ids = parentItem.getAllCheckedIds();
						// On this path the 500 threshold is tested on the size of the checked-id
						// list, not on a computed difference.
						if (ids.size()>500) {
							ChooseHeadPicAction action = new ChooseHeadPicAction(activity, ids,
									false, itemData,chb.isChecked(),ChooseOrgAdapter.this);
							initDialog();
							DialogAsyncTask asyncTask = new DialogAsyncTask(progressDialog,action);
							asyncTask.execute(0);
						}else {
							activity.delHeadPics(ids);
							activity.refreshHeadAdapter();
							parentItem.setCheck(chb.isChecked());
						}
					}
					refreshListView();
				} else {// 单个联系人，添加到选中列表和底部头像
					if (isCheck) {// 如果选中，在底部加
						if (doCheckIsFull(1)) {
							chb.setChecked(false);
							refreshListView();
							break;
						}
						GlobalData.chooseChatMemberNum++;
						activity.addHeadPic(itemData.getId());
					} else {// 如果是反选，在底部排除计算不可选
						
						GlobalData.chooseChatMemberNum--;
						activity.delHeadPic(itemData.getId());
					}
					
					// The person's state is set from the box's final state, after any limit
					// rollback above.
					itemData.setCheck(chb.isChecked());
					refreshListView();
					
				}
				break;
			case R.id.organItemContentLayout:
				IOrganItem itemData2 = model.getItem(position - getHeadItemsCount());
				// A disabled row ignores content clicks entirely, with no redraw.
				if(!itemData2.isEnable()){
					break;
				}
				// A content click toggles the person. If they are unchecked and the limit is
				// reached, nothing changes except the toast and the redraw.
				if(!itemData2.isCheck()){//未选中
					if(!doCheckIsFull(1)){
						GlobalData.chooseChatMemberNum ++;
						activity.addHeadPic(itemData2.getId());
						itemData2.setCheck(!itemData2.isCheck());//设置为反check
					}
				}else{
					GlobalData.chooseChatMemberNum --;
					activity.delHeadPic(itemData2.getId());
					itemData2.setCheck(!itemData2.isCheck());//设置为反check
				}
				refreshListView();
				break;
			}
			
		}
		/**
		 * 是否可以勾选，判断用户是@人还是选人逻辑不一样
		 * @param addNum
		 * @return
		 */
		private boolean doCheckIsFull(int addNum) {
			
			// Limits apply only when the activity's isLimitCheckMaxCount is set. For
			// choosePersonType 4 the cap is 10 minus hadAtCount: with 3 chosen and hadAtCount 2,
			// adding 6 gives 9, which is above 8, so it is refused. Every other type is refused
			// once the total would pass 199; for example, 195 plus 5 is refused.
			if(activity.isLimitCheckMaxCount){
				if(activity.choosePersonType==4){
					if(GlobalData.chooseChatMemberNum+addNum>10-activity.hadAtCount){
						AndroidUtil.showShortToast_All(activity, "@\u4eba\u6570\u6700\u591a\u652f\u630110\u4eba\uff01");
						return true;
					}
				}else if(GlobalData.chooseChatMemberNum+addNum>199){
					AndroidUtil.showShortToast_All(activity, "\u591a\u4eba\u4f1a\u8bdd\u6700\u591a\u652f\u6301200\u4eba\uff01");
					return true;
				}
				
			}
			return false;
			
		}

	}
	
	
	public View getSearchView(){
		return searchItemView.getView();
	}
	
	public void clearSearchEt(){
		if(dialog!=null){
			dialog.clearKey();
		}
	}

	private void initDialog() {
		// The progress dialog is built once and reused for later background runs. context is cast
		// to Activity to get its inflater, and the dialog cannot be cancelled, so the back key
		// does not dismiss it while the action runs.
		if(progressDialog==null){
			progressDialog = new Dialog(context, R.style.myDialogTheme);
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			View view = inflater.inflate(R.layout.menu_progress_popwin,null);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
		}
		
	}
}
