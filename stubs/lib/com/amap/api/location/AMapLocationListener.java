/*
 * Stand-in for com.amap.api.location.AMapLocationListener of AMap's old location SDK (1.x
 * LocationManagerProxy API, not served): gets the fixes LocationManagerProxy hands on.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
