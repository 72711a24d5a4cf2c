/*
 * Stand-in for the IRegisterCallback of the SIP library (the voice call's SIP layer): told whether
 * registering the SIP account succeeded; registered with service.SipService.setiRegisterCallback.
 */
package com.ixvitro.bossmailQ.csipsimple.inf;

public interface IRegisterCallback {

	void register(boolean isSuccess);
}
