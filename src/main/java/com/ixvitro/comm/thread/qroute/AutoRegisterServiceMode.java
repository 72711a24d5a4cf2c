/*
 * Builds the auto-register names from a person ID and an organization ID. The constructor stores
 * both IDs in ServiceMode's static fields, so every ServiceMode object sees them.
 */
package com.ixvitro.comm.thread.qroute;

public class AutoRegisterServiceMode extends ServiceMode{

	public AutoRegisterServiceMode(long personId,long organId){
		serviceMode = ServiceMode.MODE_AUTO_REGISTER;
		ServiceMode.personId = personId;
		ServiceMode.organId = organId;
	}
	
	@Override
	public String getSingalName(String userName) {
		return personId + "@"+convertOrganId();
	}

	@Override
	public String getOtherServerLoginName() {
		return personId + "@"+convertOrganId();
	}

	@Override
	public String getDomainName(String userNam) {
		return convertOrganId() + "";
	}

	@Override
	public boolean IS_MODE_AUTO_REGISTER() {
		return true;
	}
	
	/**
	 * If organId is 0, the result is "0" followed by personId % 100. For example, personId 12345
	 * gives "045".
	 */
	private String convertOrganId(){
		if(organId == 0)
			return 0+""+personId%100;
		else
			return organId+"";
	}

}
