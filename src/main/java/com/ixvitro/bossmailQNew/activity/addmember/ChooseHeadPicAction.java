/*
 * Deferred bulk selection change that ChooseGroupAdapter hands to a DialogAsyncTask when more than
 * 500 head ids change at once. doAction applies the adding or removal of head pictures and the
 * item's check state. doAferAction then refreshes the activity's head adapter and the list
 * adapter.
 */
package com.ixvitro.bossmailQNew.activity.addmember;

import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.daction.DialogAsyncAction;

import java.util.ArrayList;
import java.util.List;

public class ChooseHeadPicAction implements DialogAsyncAction{
	private ChooseChatMemberActivity activity;
	private List<Long> changeHeadIds = new ArrayList<Long>();
	/**
	 * true adds the ids' head pictures, false removes them.
	 */
	private boolean isAdd;//false 删除
	private IOrganItem item;
	private boolean isCheck;
	private BaseAdapter adapter;
	public ChooseHeadPicAction(ChooseChatMemberActivity activity,List<Long> changeHeadIds,boolean isAdd,
			IOrganItem item,boolean isCheck,BaseAdapter adapter) {
		this.activity = activity;
		this.changeHeadIds = changeHeadIds;
		this.isAdd = isAdd;
		this.item = item;
		this.isCheck = isCheck;
		this.adapter = adapter;
	}
	@Override
	public void doAction() {

		if(isAdd){
			activity.addHeadPics(changeHeadIds);
		}else{
			activity.delHeadPics(changeHeadIds);
		}
		item.setCheck(isCheck);

	}

	@Override
	public void doAferAction() {
		activity.refreshHeadAdapter();
		adapter.notifyDataSetChanged();
	}
	
}
