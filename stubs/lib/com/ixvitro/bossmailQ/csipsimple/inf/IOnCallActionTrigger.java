/*
 * Stand-in for the IOnCallActionTrigger interface of the SIP library (CSipSimple-style in-call UI):
 * an in-call action (terminate, answer, mute, speaker, hold, ...) asked for on a call, and showing
 * or hiding the video.
 */
package com.ixvitro.bossmailQ.csipsimple.inf;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;

public interface IOnCallActionTrigger {

	void onTrigger(int action, SipCallSession call);

	void onDisplayVideo(boolean show);
}
