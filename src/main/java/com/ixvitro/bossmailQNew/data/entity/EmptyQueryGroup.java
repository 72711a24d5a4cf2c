/*
 * EmptyQueryGroup is a QueryGroup known only by its sid: each text getter returns an empty string,
 * isMyGroup is false and the check mode is 2.
 */
package com.ixvitro.bossmailQNew.data.entity;

public class EmptyQueryGroup extends QueryGroup{

	private long sid;
	
	public EmptyQueryGroup(long groupSid) {
		sid = groupSid;
	}
	
	@Override
	public long getGroupSid() {
		return this.sid;
	}


	@Override
	public String getGroupName() {
		return "";
	}

	@Override
	public String getHostName() {
		return "";
	}

	@Override
	public String getRemark() {
		return "";
	}

	@Override
	public boolean isMyGroup() {
		return false;
	}
	
	@Override
	public short getCheckMode() {
		return 2;
	}
	
	@Override
	public String getGroupIdShowStr(){
		return "";
	}

}
