/*
 * Stand-in for KeyguardWrapper of the SIP library (CSipSimple-style utils): lifts the keyguard while
 * the call screen is shown, over KeyguardManager. Only the methods the app calls.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.keyguard;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardWrapper {

	private final KeyguardManager.KeyguardLock keyguardLock;

	private KeyguardWrapper(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("com.ixvitro.bossmailQ.csipsimple.inCallKeyguard");
	}

	public static KeyguardWrapper getKeyguardManager(Context context) {
		return new KeyguardWrapper(context);
	}

	public void unlock() {
		keyguardLock.disableKeyguard();
	}

	public void lock() {
		keyguardLock.reenableKeyguard();
	}
}
