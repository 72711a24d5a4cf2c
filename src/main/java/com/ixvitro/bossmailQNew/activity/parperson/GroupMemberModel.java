/*
 * Member list model for one chat group taken from GroupCache. initData and loadMore page through
 * group.members from startIndex. Each member with a non-null person whose type is false becomes an
 * OrganGroupMember item and its person is recorded. hasShowAll turns true once startIndex reaches
 * the group size. The model also decides editing rights, unselectable ids and member deletion,
 * reporting outcomes to the handler as message codes.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import android.os.Handler;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ParticipatePersonActivity;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.manage.group.GroupManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群组管理的model
 * 
 */
public class GroupMemberModel extends ParticipatePersonModel{

	private int groupSize;
	private Group group;
	
	public GroupMemberModel(Handler handler, long groupId) {
		super(handler);
		group = GroupCache.getInstance().findGroupById(groupId);
		// The size is captured once for paging; getAdditionalTitleText reads group.getSize()
		// afresh.
		groupSize = group.getSize();
	}
	
	@Override
	public void sort(){
		Collections.sort(getItems(), new GroupMemberComparator());
	}
	
	@Override
	public boolean isShowEdit(){
		GroupMember self = group.getSelf();
		// Editing is offered for any self lever other than 3.
		if(self != null && self.lever != 3){// （群主、管理员时）
			return true;
		}
		return false;
	}
	
	@Override
	public Set<Long> getUnablePersons(){
		GroupMember self = group.getSelf();
		Set<Long> result = new HashSet<Long>();
		// The host id is always unselectable; when self has lever 2, every admin id is added too.
		result.add(group.host.personId);// 群主不可点击
		if(self != null && self.lever == 2){// 管理员可以将其他管理员删除
			for(GroupMember gm : group.admins){
				result.add(gm.personId);
			}
		}
		return result;
	}
	
	@Override
	public String getAdditionalTitleText() {
		return "(" + group.getSize() + "人" + ")";
	}

	@Override
	public void initData() {
		int allSize;
		if(groupSize > 200){
			allSize = 200;
		}else{
			allSize = groupSize;
		}
		
		while(startIndex < allSize){
			GroupMember member = group.members.get(startIndex);
			if(member != null && member.getPerson() != null && !member.getPerson().type){
				OrganPerson gmp = OrganFactory.getInstance().createOrganGroupMember(member, 0);
				items.add(gmp);
				persons.add(member.getPerson());
			}else{
				// Each skipped member extends the bound by one, so the first page aims for 200
				// shown members rather than 200 read; e.g. 3 skipped members means 203 entries are
				// read.
				allSize++;
			}
			startIndex++;
		}
	}
	
	@Override
	public void loadMore() {
		int allSize;
		// Reads the next 100 entries capped at groupSize; unlike initData, it does not extend the
		// bound for skipped members.
		allSize = startIndex + 100;
		if(allSize > groupSize){
			allSize = groupSize;
		}
		while(startIndex < allSize){
			GroupMember member = group.members.get(startIndex);
			if(member != null && member.getPerson() != null && !member.getPerson().type){
				OrganPerson gmp = OrganFactory.getInstance().createOrganGroupMember(member, 0);
				items.add(gmp);
				persons.add(member.getPerson());
			}
			startIndex++;
		}
	}
	
	@Override
	public boolean hasShowAll(){
		// Compares entries read, not items shown, so skipped members still count toward the end.
		return this.startIndex < groupSize ? false : true;
	}
	
	public boolean getIsGroupAdmin(){
		// Auth values 1 and 2 allow deletion; any other value, or a null group, makes deleteMember
		// send HAD_NO_AUTH without a request.
		if(group != null && (group.getAuth() == 1 || group.getAuth() == 2)){
			return true;
		}
		return false;
	}
	
	/**
	 * @Description: 删除群成员
	 * 
	 * @param deleteIds
	 */
	@Override
	public void deleteMember(final List<Long> deleteIds){
		
		if(getIsGroupAdmin()){// 群主
			GroupManager manager = new GroupManager();
			try {
				manager.sendExitGroupRequest(group.sId, deleteIds, new DeleteGroupMemberCallback(deleteIds, group.sId));
			} catch (IOException e) {
				
				e.printStackTrace();
				handler.sendEmptyMessage(903);
			}
		}else{// 非群主，无权限
			handler.sendEmptyMessage(ParticipatePersonActivity.HAD_NO_AUTH);
		}
		
	}

	@Override
	public int getDeleteConfirmText() {
		return R.string.confirm_delete_group_member;
	}
	
	/**
	 * @Description: 删除群成员的回调
	 * 
	 */
	private class DeleteGroupMemberCallback implements IMessageCallBack{
		
		private long sid;
		private List<Long> delIds;

		public DeleteGroupMemberCallback(List<Long> delIds, long sid){
			this.sid = sid;
			this.delIds = delIds;
		}
		
		@Override
		public void handleResult(byte[] resultByte) throws ConvertDataException {
			// Result 0 maps to 902, 1 to 904 and anything else to 903; a failed send also gives
			// 903.
			int result = (int) new GroupManager().executeExitGroup(resultByte, delIds, sid);
			if(result == 0){
				handler.sendEmptyMessage(902);
			}else if(result == 1){
				handler.sendEmptyMessage(904);
			}else{
				handler.sendEmptyMessage(903);
			}
		}

		@Override
		public void doSendSuccess(byte[] result) {
			
		}

		@Override
		public void doSendFailure() {
			handler.sendEmptyMessage(903);
		}
		
	}
	
}
