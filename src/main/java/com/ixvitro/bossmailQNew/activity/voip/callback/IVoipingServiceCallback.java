/*
 * Callback pair relaying a bound service's connect event, with its binder, and its disconnect
 * event.
 */
package com.ixvitro.bossmailQNew.activity.voip.callback;

import android.content.ComponentName;
import android.os.IBinder;

public interface IVoipingServiceCallback {

	void onVoipingServiceConnect(ComponentName name, IBinder service);

	void onVoipingServiceDisconnect();
}
