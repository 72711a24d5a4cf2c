/*
 * Group variant of the verification request. apply sends a join request for the group's sId. agree
 * and reject send a reply for the record's checkId with reply code 1 or 2, plus a
 * GroupJoinReplyCallback carrying the record's id, type and the same code. Each send is wrapped so
 * that an exception is reported instead of propagating: apply shows a toast, and the replies call
 * GroupCheckInfoManager.notifyJoinReplyResult.
 */
package com.ixvitro.bossmailQNew.model.infomation;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.checkinfo.GroupJoinReplyCallback;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.manage.group.GroupCheckInfoManager;
import com.ixvitro.bossmailQNew.manage.group.JoinGroup;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

/**
 * 群验证信息
 */
public class GroupCheckInformation extends AbsCheckInfomation {

	private Group group; //群的对象

	public GroupCheckInformation(Information information, Person applier, Group group) {
		super(information, applier);
		this.group = group;
	}

	/**
	 * Builds a request from the signed-in user: a new record stamped with the current person id
	 * and the current time, with the current account's person as applier.
	 * GlobalData.currentAccount must be set.
	 */
	public static GroupCheckInformation createCheckInformation(Group group) {
		Information information = new Information(GlobalData.currentPersonId, System.currentTimeMillis());
		return new GroupCheckInformation(information, GlobalData.currentAccount.person, group);
	}

	@Override
	public void apply(String applyMsg) {
		//向服务器发送群申请请求
		GroupCheckInfoManager joinGroupManager = new GroupCheckInfoManager();
		try {
			joinGroupManager.sendGroupJoinRequest(group.sId, applyMsg, JoinGroup.getInstance());
		} catch (Exception e) {
			AndroidUtil.showShortToastNotUi(R.string.result_failure);
		}
	}

	@Override
	public void reject() {
		//发送回复（2：拒绝）
		GroupJoinReplyCallback callback = new GroupJoinReplyCallback(
											infomation.id,
											infomation.type,
											2);
		GroupCheckInfoManager groupCheckInfoManager = new GroupCheckInfoManager();
		try {
			groupCheckInfoManager.sendGroupJoinReply(
					infomation.checkId,
					(short) 2,
					callback);
		} catch (Exception e) {
			// The fixed value 5 is passed with the record type and the reply code, so a failed
			// send is still reported through notifyJoinReplyResult.
			GroupCheckInfoManager
				.notifyJoinReplyResult(
						5,
						infomation.type,
						2);
		}
	}

	@Override
	public void agree() {
		//发送回复（1：同意）
		GroupJoinReplyCallback callback = new GroupJoinReplyCallback(
				infomation.id,
				infomation.type,
				1);
		GroupCheckInfoManager groupCheckInfoManager = new GroupCheckInfoManager();
		try {
			groupCheckInfoManager.sendGroupJoinReply(
					infomation.checkId,
					(short) 1,
					callback);
		} catch (Exception e) {
			GroupCheckInfoManager.notifyJoinReplyResult(
					5,
					infomation.type,
					1);
		}
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * Reads from group, so group must be non-null here, as it must be in apply.
	 */
	public int getCheckMode() {
		return group.checkMode;
	}

}
