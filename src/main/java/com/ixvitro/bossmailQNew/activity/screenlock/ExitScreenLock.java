package com.ixvitro.bossmailQNew.activity.screenlock;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screen-lock and gesture-code screens so they can be closed together (exit), and
 * the gesture-code screen apart (finishGestureCodeAct).
 */
public class ExitScreenLock {

	private static ExitScreenLock instance;

	private final List<Activity> activityList = new ArrayList<Activity>();
	private Activity gestureCodeAct;

	private ExitScreenLock() {
	}

	public static synchronized ExitScreenLock getInstance() {
		if (instance == null) {
			instance = new ExitScreenLock();
		}
		return instance;
	}

	public void addActivity(Context context) {
		if (context instanceof Activity && !activityList.contains(context)) {
			activityList.add((Activity) context);
		}
	}

	public void removeActivity(Context context) {
		activityList.remove(context);
	}

	/**
	 * Finishes every registered screen.
	 */
	public void exit() {
		List<Activity> copy = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public void setGestureCodeAct(Context context) {
		if (context instanceof Activity) {
			gestureCodeAct = (Activity) context;
		}
	}

	/**
	 * Finishes the gesture-code screen, if one is set, and forgets it.
	 */
	public void finishGestureCodeAct() {
		if (gestureCodeAct != null) {
			if (!gestureCodeAct.isFinishing()) {
				gestureCodeAct.finish();
			}
			gestureCodeAct = null;
		}
	}
}
