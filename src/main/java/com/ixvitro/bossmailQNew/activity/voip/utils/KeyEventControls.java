/*
 * Turns the hardware call and end-call keys, and the take-or-reject choices it receives, into
 * numeric action codes for one registered IOnCallActionTrigger. Each code is sent together with
 * the SipCallSession last stored by setCallState. Both entry points go through
 * dispatchTriggerEvent, so the listener and the call should be set before keys or choices arrive.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.view.KeyEvent;

import com.ixvitro.bossmailQ.csipsimple.api.SipCallSession;
import com.ixvitro.bossmailQ.csipsimple.inf.IOnCallActionTrigger;
import com.ixvitro.bossmailQ.csipsimple.inf.ITakeOrRejectCallChoice;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;

/**
 * 所有与KeyEvent相关操作方法Util
 * 
 */
public class KeyEventControls implements ITakeOrRejectCallChoice {
	private static final String THIS_FILE = "KeyEventControls";
	
	private IOnCallActionTrigger onTriggerListener;
	/**
	 * Only handed back to the listener. It stays null until setCallState is called, and in that
	 * case the listener receives null.
	 */
	private SipCallSession currentCall;

	/**
	 * 设置当前唯一SipCallSession会话信息
	 * @param call
	 */
	public void setCallState(SipCallSession call) {
		currentCall = call;
	}

	/**
	 * 设置OnTrigger事件接口回调
	 * @param listener
	 */
	public void setOnTriggerListener(IOnCallActionTrigger listener) {
		onTriggerListener = listener;
	}

	/**
	 * With no listener registered the action is dropped silently and nothing is reported to the
	 * caller.
	 */
	private void dispatchTriggerEvent(int action) {
		if (onTriggerListener != null) {
			onTriggerListener.onTrigger(action, currentCall);
		}
	}

	/**
	 * Hard key aware
	 * 
	 * @param keyCode
	 *            From {@link KeyEvent#getKeyCode()}
	 * @param event
	 *            KeyEvent object to compare action
	 * @return true if the event has been consummed
	 */
	@SuppressWarnings("deprecation")
	public boolean onMyKeyDown(int keyCode, KeyEvent event) {
		Log.d(THIS_FILE, "Hey you hit the key : " + keyCode);
		// Only the call and end-call keys are consumed. Returning false for any other key leaves
		// it to the caller's default handling.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			// 接听
			dispatchTriggerEvent(2);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			// 挂断
			dispatchTriggerEvent(4);
			return true;
		}
		return false;
	}

	//实现ITakeOrRejectCallChoice 收到必要的通话操作指令处理
	public void onTakeOrRejectCallChoice(int choice) {
		Log.d(THIS_FILE, "Call controls receive info from slider " + choice);
		// Choices other than 0 and 1 are only logged. Choice 1 sends code 3 while the end-call key
		// sends code 4, so the listener gets different codes on the two hang-up paths.
		switch (choice) {
		case 1:
			Log.d(THIS_FILE, "We clear the call");
			dispatchTriggerEvent(3);
			break;
		case 0:
			Log.d(THIS_FILE, "We take the call");
			dispatchTriggerEvent(2);
			break;
		}
	}
}
