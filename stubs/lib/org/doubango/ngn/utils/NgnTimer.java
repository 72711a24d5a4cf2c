/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnTimer: a java.util.Timer that, like the stack's own, never throws from schedule() or cancel():
 * a task given to a cancelled timer, or a task already scheduled or cancelled, is dropped (and logged).
 */
package org.doubango.ngn.utils;

import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NgnTimer extends Timer {
	private static final String TAG = "NgnTimer";

	public NgnTimer() {
		super();
	}

	@Override
	public void schedule(TimerTask task, long delay) {
		try {
			super.schedule(task, delay);
		} catch (IllegalStateException e) {
			Log.w(TAG, "task dropped: " + e.getMessage());
		}
	}

	@Override
	public void schedule(TimerTask task, Date time) {
		try {
			super.schedule(task, time);
		} catch (IllegalStateException e) {
			Log.w(TAG, "task dropped: " + e.getMessage());
		}
	}

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		try {
			super.schedule(task, delay, period);
		} catch (IllegalStateException e) {
			Log.w(TAG, "task dropped: " + e.getMessage());
		}
	}

	@Override
	public void schedule(TimerTask task, Date firstTime, long period) {
		try {
			super.schedule(task, firstTime, period);
		} catch (IllegalStateException e) {
			Log.w(TAG, "task dropped: " + e.getMessage());
		}
	}

	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (IllegalStateException e) {
			Log.w(TAG, "cancel: " + e.getMessage());
		}
	}
}
