/*
 * Organization adapter that adds optional check boxes to rows. getView lets the parent build the
 * row; in select mode it then shows the box, disables rows whose item id is in unableIds, and sets
 * the check from checkPos. checkPos holds the row positions whose state is the opposite of
 * defaultCheckState. A per-row CheckClickListener toggles the position in checkPos and reports the
 * new size through ICheckCountChanged. Callers then read the toggled ids or drop the toggled items
 * from the model.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganizationAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.CommonOrganizationAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 需要hold住回调的Adapter
 * 
 */
public class CheckOrganizationAdapter extends CommonOrganizationAdapter {

	private boolean selectMode = false;// 是否显示单选框(区别于是否可以选择)
	private boolean defaultCheckState = false;// 默认选择的状态
	private Set<Integer> checkPos;// 当前被选中的索引值
	private Set<Long> unableIds;
	public CheckOrganizationAdapter(OrganizationAdapterModel model,
			Context context, ListView listView) {
		super(model, context, listView);
		checkPos = new TreeSet<Integer>();
		unableIds = new HashSet<Long>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = super.getView(position, convertView, parent);
		IOrganItem iOrganItem = model.getItem(position);
		if(selectMode){// 是否显示多选框
			holder.selectChb.setVisibility(View.VISIBLE);// 显示多选框
			if(unableIds.contains(iOrganItem.getId())){
				holder.contentLayout.setEnabled(false);
				holder.selectChb.setEnabled(false);
			}else{
				holder.contentLayout.setEnabled(true);
				holder.selectChb.setEnabled(true);
				if(!checkPos.contains(position)){
					holder.selectChb.setChecked(defaultCheckState);
				}else{
					holder.selectChb.setChecked(!defaultCheckState);
				}
			}
			// A new listener is made on every bind, so a click toggles the position this row shows
			// now, not one a recycled view held before.
			CheckClickListener checkClickListener = new CheckClickListener(position);
			holder.contentLayout.setOnClickListener(checkClickListener);
			holder.selectChb.setOnClickListener(checkClickListener);
		}else{
			holder.selectChb.setVisibility(View.GONE);// 隐藏多选框
		}
		return result;
	}
	
	public List<Long> getNotDefaultPersonList(){
		List<Long> result = new ArrayList<Long>();
		// checkPos is a TreeSet, so ids come out in ascending position order; they are the rows
		// differing from the default, which are checked only when the default is unchecked.
		for(int i : checkPos){
			IOrganItem iOrganItem = (IOrganItem) getItem(i);
			result.add(iOrganItem.getId());
		}
		return result;
	}

	public void clearCheck() {
		checkPos.clear();
	}
	
	public void removeCheckItem(){
		List<IOrganItem> removeItems = new ArrayList<IOrganItem>();
		// Positions are resolved to items before any removal, so removing items cannot shift
		// positions still to be read; checkPos itself is left as it was.
		for(int position : checkPos){
			removeItems.add(model.getItem(position));
		}
		model.getItemList().removeAll(removeItems);
	}
	
	private class CheckClickListener implements View.OnClickListener{
		
		private int position;
		public CheckClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(checkPos.contains(position)){
				checkPos.remove(position);
			}else{
				checkPos.add(position);
			}
			if(iCheckCountChanged != null){
				iCheckCountChanged.changeCheck(checkPos.size());
			}
			// Only a click on the row layout refreshes the list to redraw the box; a click on the
			// check box toggles its own display.
			if(v.getId() == R.id.organItemContentLayout){
				notifyDataSetChanged();
			}
		}
		
	}
	
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setDefaultCheckState(boolean defaultCheckState) {
		this.defaultCheckState = defaultCheckState;
	}

	public void setUnableIds(Set<Long> unableIds) {
		this.unableIds = unableIds;
	}

	private ICheckCountChanged iCheckCountChanged;
	
	public void setiCheckCountChanged(ICheckCountChanged iCheckCountChanged) {
		this.iCheckCountChanged = iCheckCountChanged;
	}

	public interface ICheckCountChanged{
		/**
		 * 选择数量变化时
		 * @param count 
		 */
		public void changeCheck(int count);
	}
	
}
