/*
 * Member list model for one custom group. The constructor finds the group and parses its
 * comma-separated member string into personIds. initData loads up to the first 200 ids and
 * loadMore up to 100 more per call; both advance startIndex and keep only cached persons whose
 * type is false and whose deptId is not -1. deleteMember rebuilds the member string without the
 * given ids, then sends an update or, when none remain, a delete request. Outcomes reach the
 * handler as message codes.
 */
package com.ixvitro.bossmailQNew.activity.parperson;

import android.os.Handler;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.activity.organization.OrganPerson;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.manage.custom.DeleteCustomManager;
import com.ixvitro.bossmailQNew.manage.custom.UpdateCustomManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;

import java.io.IOException;
import java.util.List;

/**
 * CustomGroupActivity : 自定义的model
 * 
 */
public class CustomMemberModel extends ParticipatePersonModel{

	private CustomGroup cg;
	
	public CustomMemberModel(Handler mHandler, long groupId) {
		super(mHandler);
		cg = CustomGroupCache.getInstance().findCustomGroupById(groupId);
		if(cg != null){
			// Empty pieces, e.g. from a trailing comma in "5,8,", are skipped; a non-numeric piece
			// makes Long.parseLong throw NumberFormatException.
			String[] customPerson = cg.member.split(",");
			for(String sId : customPerson){
				if(sId != null && !sId.equals("")){
					personIds.add(Long.parseLong(sId));
				}
			}
		}
	}

	@Override
	public void initData() {
		int allSize;
		if(personIds.size() > 200){
			allSize = 200;
		}else{
			allSize = personIds.size();
		}
		// startIndex counts ids read, not persons added, so skipped ids still use up the 200
		// slots.
		while(startIndex < allSize){
			long personId = personIds.get(startIndex);
			Person person = PersonCache.getPersonById(personId);
			if(person != null && !person.type && person.deptId != -1){// 排除部落的作用
				persons.add(person);
				OrganPerson organPerson = OrganFactory.getInstance().createOrganPerson(person, 0);
				items.add(organPerson);
			}
			startIndex++;
		}
	}
	
	@Override
	public void loadMore() {
		int allSize;
		// Reads the next 100 ids, capped at the list size; e.g. startIndex 200 with 250 ids stops
		// at 250.
		allSize = startIndex + 100;
		if(allSize > personIds.size()){
			allSize = personIds.size();
		}
		while(startIndex < allSize){
			long personId = personIds.get(startIndex);
			Person person = PersonCache.getPersonById(personId);
			if(person != null && !person.type && person.deptId != -1){// 排除部落的作用
				persons.add(person);
				OrganPerson organPerson = OrganFactory.getInstance().createOrganPerson(person, 0);
				items.add(organPerson);
			}
			startIndex++;
		}
	}

	@Override
	public String getAdditionalTitleText() {
		// Shows the group's stored allCount rather than the number of loaded persons.
		return "(" + cg.allCount + "人" + ")";
	}
	
	@Override
	public void deleteMember(List<Long> deleteIds){
		for(long oId : deleteIds){
			if(personIds.contains(oId)){
				// Removes one matching id by value.
				personIds.remove(Long.valueOf(oId));
			}
		}
		StringBuilder builder = new StringBuilder();
		for(long personId : personIds){
			builder.append(personId + ",");
		}
		if(builder.length() > 0){
			// Cuts the trailing comma, e.g. ids 5 and 8 give "5,8".
			String member = builder.substring(0, builder.length() - 1);
			CustomGroupManager manager = new CustomGroupManager();
			try {
				// Sends cg's own name and order id unchanged, so only the member string differs
				// from the stored group.
				manager.sendUpdateRequest(cg, cg.sId, cg.name, member, cg.orderId, new UpdateCustomMessageCallback(cg, cg.name, member, cg.orderId));
			} catch (IOException e) {
				e.printStackTrace();
				// A send that throws reports code 231, the same code as a failed send in the
				// callback.
				handler.sendEmptyMessage(231);
			}
		}else{// 清空
			// With no members left the whole group is deleted, and the request carries its old
			// member string.
			SendCustomGroupMessage m = new SendCustomGroupMessage(cg, cg.sId, cg.name, cg.member, cg.orderId, CommandConstant.CMDG_CUSTOMGROUP_DELETE);
			CustomGroupManager manager = new CustomGroupManager();
			IMessageCallBack callBack = new IMessageCallBack() {
				
				@Override
				public void handleResult(byte[] resultByte) throws ConvertDataException {
					// DeleteCustomManager returning 0 maps to 230; any other value, or a failed
					// send, maps to 231.
					if(new DeleteCustomManager().execute(resultByte, cg) == 0){
						handler.sendEmptyMessage(230);
					}else{
						handler.sendEmptyMessage(231);
					}
				}
				
				@Override
				public void doSendSuccess(byte[] result) {
					
				}
				
				@Override
				public void doSendFailure() {
					handler.sendEmptyMessage(231);
				}
			};
			try {
				manager.sendRequest(m, callBack);
			} catch (IOException e) {
				e.printStackTrace();
				callBack.doSendFailure();
			}
		}
	}

	@Override
	public int getDeleteConfirmText() {
		return R.string.confirm_delete_custom_group_member;
	}
	
	@Override
	public boolean isShowEdit(){
		return true;
	}

	/**
	 * @Description: 更新自定义组的回调
	 * 
	 */
	private class UpdateCustomMessageCallback implements IMessageCallBack{

		private CustomGroup customGroup;
		private String name;
		private String member;
		private long orderId;
		
		public UpdateCustomMessageCallback(CustomGroup customGroup, String name, String member, long orderId){
			this.customGroup = customGroup;
			this.name = name;
			this.member = member;
			this.orderId = orderId;
		}
		
		@Override
		public void handleResult(byte[] resultByte) throws ConvertDataException {
			// UpdateCustomManager returning 0 maps to 902, any other value to 903.
			if(new UpdateCustomManager().execute(resultByte, customGroup, name, member, orderId) == 0){
				handler.sendEmptyMessage(902);
			}else{
				handler.sendEmptyMessage(903);
			}
		}

		@Override
		public void doSendSuccess(byte[] result) {
			
		}

		@Override
		public void doSendFailure() {
			handler.sendEmptyMessage(231);
		}
		
	}
	
}
