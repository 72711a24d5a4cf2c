/*
 * Friend variant of the verification request. reject, apply and agree have empty bodies, so
 * calling them sends nothing and changes no state.
 */
package com.ixvitro.bossmailQNew.model.infomation;

import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.data.entity.Person;

/**
 * 好友的验证信息
 */
public class FriendCheckInformation extends AbsCheckInfomation {

	public FriendCheckInformation(Information information, Person applier) {
		super(information, applier);
	}

	@Override
	public void reject() {
	}

	@Override
	public void apply(String applyMsg) {
	}

	@Override
	public void agree() {
	}

}
