package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.ixvitro.bossmailQNew.activity.voip.widgets.ScreenLocker;

import org.apache.log4j.Logger;

/**
 * Turns the screen off while the phone is held to the ear during a call. With a proximity sensor,
 * "near" takes the platform's proximity wake lock when it has one, or else shows the screen locker
 * overlay; "far" undoes it, and the director is told each time. Without a sensor, the screen locker
 * is shown after a while without touches (restartTimer() puts it off again).
 */
public class CallProximityManager implements SensorEventListener {

	/**
	 * Implemented by the call screen.
	 */
	public interface ProximityDirector {
		/** The proximity lock was taken (near) or let go (far). */
		void onProximityTrackingChanged(boolean acquired);

		/** Whether the call wants the proximity lock now. */
		boolean shouldActivateProximity();
	}

	private Logger logger = Logger.getLogger("");

	/** Readings under this distance (cm) count as near, when the sensor's range is larger. */
	private static final float PROXIMITY_THRESHOLD = 5.0f;

	private final ProximityDirector director;
	private final ScreenLocker screenLocker;
	private final SensorManager sensorManager;
	private final Sensor proximitySensor;
	private float maxRange;
	private PowerManager.WakeLock proximityWakeLock;
	private boolean proximitySensorTracked = false;
	private boolean lockerTimerStarted = false;

	public CallProximityManager(Context context, ProximityDirector director, ScreenLocker screenLocker) {
		this.director = director;
		this.screenLocker = screenLocker;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (proximitySensor != null) {
			maxRange = proximitySensor.getMaximumRange();
		}
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
			proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
					"com.ixvitro.bossmailQNew.CallProximity");
			proximityWakeLock.setReferenceCounted(false);
		}
	}

	/**
	 * Starts listening to the proximity sensor, if there is one.
	 */
	public synchronized void startTracking() {
		if (proximitySensor != null && !proximitySensorTracked) {
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			proximitySensorTracked = true;
			logger.info("CallProximityManager: proximity sensor tracked");
		}
	}

	public synchronized void stopTracking() {
		if (proximitySensorTracked) {
			sensorManager.unregisterListener(this);
			proximitySensorTracked = false;
		}
		lockerTimerStarted = false;
		if (screenLocker != null) {
			screenLocker.tearDown();
		}
	}

	/**
	 * Lets go of the proximity lock.
	 * 
	 * @param flags the wake lock release flags, e.g. PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY
	 */
	public synchronized void release(int flags) {
		if (proximityWakeLock != null) {
			if (proximityWakeLock.isHeld()) {
				proximityWakeLock.release(flags);
			}
		} else if (screenLocker != null && proximitySensor != null) {
			screenLocker.hide();
		}
	}

	/**
	 * Follows the director: tracking while the call wants it, released otherwise.
	 */
	public synchronized void updateProximitySensorMode() {
		boolean activate = director.shouldActivateProximity();
		if (activate) {
			if (proximitySensor != null) {
				startTracking();
			} else if (screenLocker != null && !lockerTimerStarted) {
				lockerTimerStarted = true;
				screenLocker.delayedLock(ScreenLocker.WAIT_BEFORE_LOCK_START);
			}
		} else {
			stopTracking();
			release(0);
		}
	}

	/**
	 * A touch: puts off the screen locker of a phone without sensor.
	 */
	public synchronized void restartTimer() {
		if (proximitySensor == null && screenLocker != null && lockerTimerStarted) {
			screenLocker.delayedLock(ScreenLocker.WAIT_BEFORE_LOCK_LONG);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];
		boolean near = distance >= 0.0f && distance < PROXIMITY_THRESHOLD && distance < maxRange;
		synchronized (this) {
			if (!proximitySensorTracked) {
				return;
			}
			if (proximityWakeLock != null) {
				if (near && !proximityWakeLock.isHeld()) {
					proximityWakeLock.acquire();
				} else if (!near && proximityWakeLock.isHeld()) {
					proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
				}
			} else if (screenLocker != null) {
				if (near) {
					screenLocker.show();
				} else {
					screenLocker.hide();
				}
			}
		}
		director.onProximityTrackingChanged(near);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
