/*
 * Stand-in for the ITakeOrRejectCallChoice callback of the SIP library (CSipSimple-style in-call
 * UI): the user's choice on an incoming call (0 take, 1 reject), and the widget that offers it.
 */
package com.ixvitro.bossmailQ.csipsimple.inf;

public interface ITakeOrRejectCallChoice {

	void onTakeOrRejectCallChoice(int whichAction);

	public interface IOnTakeOrRejectCallProvider {
		void setOnTakeOrRejectCallListener(ITakeOrRejectCallChoice listener);
	}
}
