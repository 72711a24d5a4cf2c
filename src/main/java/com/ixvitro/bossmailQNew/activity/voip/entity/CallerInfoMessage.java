/*
 * Wraps a CallerInfo in a package-visible field so it can be passed around as a single message
 * object.
 */
package com.ixvitro.bossmailQNew.activity.voip.entity;

import com.ixvitro.bossmailQ.csipsimple.models.CallerInfo;

public class CallerInfoMessage {

	
	CallerInfo callerInfo;
	
	
	public CallerInfoMessage(CallerInfo callerInfo) {
		super();
		this.callerInfo = callerInfo;
	}
}
