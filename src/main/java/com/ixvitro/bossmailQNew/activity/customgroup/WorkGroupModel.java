/*
 * Lists the current user's groups for a GroupModel screen and forwards GroupCache change notices
 * to its Handler. reload rebuilds datas from a copy of the cache's group list, wrapping each Group
 * in a level-0 OrganGroup, then sorts the result. The addGroup, deleteGroup and updateGroup
 * callbacks arrive only between registINotice and removeINotice. Each callback only posts a
 * message (204, 205 or 206), so the handler's thread does the actual work.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.iupdate.IGroupNotice;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;

import java.util.ArrayList;
import java.util.List;

public class WorkGroupModel extends GroupModel implements IGroupNotice{
	protected Account account;
	/**
	 * Starts from GlobalData.isEnableCreateGroup. reload can only switch it to true, never back,
	 * so the value carries over between reloads.
	 */
	private boolean hasManagerPer = GlobalData.isEnableCreateGroup;
	
	public WorkGroupModel(Context context, Handler handler) {
		super(context, handler);
	}
	
	@Override
	public void reload() {
		datas = new ArrayList<>();
		// Iterates a copy, so changes to the cache during the loop do not affect it.
		List<Group> groupsList = new ArrayList<Group>(GroupCache.getInstance().getGroupList());
		final int size = groupsList.size();
		for (int i = 0; i < size; i++) {
			final Group g = groupsList.get(i);
			if(!hasManagerPer){
			    //非管理员
			    GroupMember member = g.getSelf();
			    // Any group whose own member has a lever other than 3 sets the flag; a null self
			    // leaves it unchanged.
			    if(member != null && member.lever != 3){
	                //是创建者或则管理员
	                hasManagerPer = true;
	            }
			}
			
			OrganGroup orgGroup = new OrganGroup(g);
			datas.add(orgGroup);
		}
		sortAll();
	}

	@Override
	public void registINotice() {
		GroupCache.getInstance().registerINotice(this);
	}

	@Override
	public void removeINotice() {
		GroupCache.getInstance().removeINotice(this);
	}
	
	// IGroupNotice

	@Override
	public void addGroup(Group group) {
		Message msg = handler.obtainMessage();
		msg.what = 204;
		msg.obj = group;
		msg.sendToTarget();

	}

	@Override
	public void deleteGroup(long groupId) {
		Message msg = handler.obtainMessage();
		msg.what = 205;
		msg.arg1 = (int) groupId;
		msg.sendToTarget();

	}
	
	
	@Override
	public void updateGroup(Group group, boolean isAll) {
		Message msg = handler.obtainMessage();
		msg.what = 206;
		// When isAll is false, arg1 keeps its value from obtainMessage and carries no group id.
		if (isAll) {
			msg.arg1 = (int) group.sId;
		}
		msg.sendToTarget();

	}
	
	@Override
	public boolean isCanCreate() {
		// Permission to create comes from AuthorityManager, not from hasManagerPer.
		return AuthorityManager.getAuthCreateGroup();
	}
}
