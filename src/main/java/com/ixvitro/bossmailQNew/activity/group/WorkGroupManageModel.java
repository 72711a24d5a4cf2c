/*
 * Fills the manage list with work groups from the shared group cache. It keeps only groups that
 * have an own member entry whose level is not 3. While registered with the cache, it forwards add,
 * delete and update notices as handler messages carrying the group id, for the activity to act on.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganGroup;
import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;

public class WorkGroupManageModel extends GroupManagerModel implements IGroupNotice{

	public WorkGroupManageModel(GroupManagerActivity activity) {
		super(activity);
	}
	
	@Override
	public void initData() {
		// A group with no own member entry is skipped as well, not only one at level 3.
		for(Group group : GroupCache.getInstance().getGroupList()){
			GroupMember self = group.getSelf();
			// groups where the own member level is 3 are left out
			if(self!=null && self.lever != 3){
				OrganGroup og = new OrganGroup(group);
				itemList.add(og);
			}
		}
	}

	@Override
	public void registerListener() {
		GroupCache.getInstance().registerINotice(this);
	}

	@Override
	public void unregisterListener() {
		GroupCache.getInstance().removeINotice(this);
	}

	@Override
	public void addItem(long sId) {
		// Applies the same filter as initData, so an id whose group fails it adds nothing.
		Group group = GroupCache.getInstance().findGroupById(sId);
		GroupMember self = group.getSelf();
		if(self!=null && self.lever != 3){
			OrganGroup og = new OrganGroup(group);
			itemList.add(og);
		}
	}

	@Override
	public void addGroup(Group group) {
		// Message codes 204, 205 and 206 mark add, delete and update. obj holds only the id.
		Message msg = activity.getHandleMessage();
		msg.obj = group.sId;
		msg.what = 204;
		msg.sendToTarget();
	}

	@Override
	public void deleteGroup(long sId) {
		Message msg = activity.getHandleMessage();
		msg.obj = sId;
		msg.what = 205;
		msg.sendToTarget();
	}

	@Override
	public void updateGroup(Group group, boolean isAdd) {
		Message msg = activity.getHandleMessage();
		msg.obj = group.sId;
		msg.what = 206;
		msg.sendToTarget();
	}
	
	@Override
	public void setEmptyView(ImageView iv, TextView tv) {
		iv.setBackgroundResource(R.drawable.no_group_icon);
		tv.setText(R.string.no_group_to_manage);
	}

}
