/*
 * Stand-in for the ICall callback of the SIP library (the voice call's SIP layer): told of every
 * state change of a SIP call; registered with pjsip.UAStateReceiver.setiCall.
 */
package com.ixvitro.bossmailQ.csipsimple.inf;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;

public interface ICall {

	void setSipCallSession(SipCallSession call);
}
