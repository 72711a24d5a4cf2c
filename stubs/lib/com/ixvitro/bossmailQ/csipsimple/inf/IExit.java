/*
 * Stand-in for the IExit callback of the SIP library (the voice call's SIP layer): told when the SIP
 * service has finished unregistering on quit; registered with service.SipService.setiExit.
 */
package com.ixvitro.bossmailQ.csipsimple.inf;

public interface IExit {

	void exit(boolean isExit);
}
