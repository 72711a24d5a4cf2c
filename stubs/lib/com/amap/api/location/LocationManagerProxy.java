/*
 * Stand-in for com.amap.api.location.LocationManagerProxy of AMap's old location SDK (1.x, not
 * served; it needs AMap's location servers anyway). Hands the app fixes from Android's
 * LocationManager (network provider for "lbs", GPS too when enabled), each turned into an
 * AMapLocation with the address from Android's Geocoder. A negative minTime asks for one fix.
 * Only the methods the app calls.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager locationManager;
	private boolean gpsEnable = false;
	private final Map<AMapLocationListener, List<LocationListener>> listeners = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (gpsEnable || LocationManager.GPS_PROVIDER.equals(provider)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		final boolean once = minTime < 0;
		List<LocationListener> registered = new ArrayList<LocationListener>();
		for (String p : providers) {
			LocationListener adapter = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (once) {
						removeUpdates(listener);
					}
					listener.onLocationChanged(toAMapLocation(location));
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					listener.onStatusChanged(provider, status, extras);
				}

				@Override
				public void onProviderEnabled(String provider) {
					listener.onProviderEnabled(provider);
				}

				@Override
				public void onProviderDisabled(String provider) {
					listener.onProviderDisabled(provider);
				}
			};
			locationManager.requestLocationUpdates(p, Math.max(minTime, 0), minDistance, adapter,
					Looper.getMainLooper());
			registered.add(adapter);
		}
		synchronized (listeners) {
			List<LocationListener> old = listeners.put(listener, registered);
			if (old != null) {
				for (LocationListener l : old) {
					locationManager.removeUpdates(l);
				}
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> registered;
		synchronized (listeners) {
			registered = listeners.remove(listener);
		}
		if (registered != null) {
			for (LocationListener l : registered) {
				locationManager.removeUpdates(l);
			}
		}
	}

	public void destory() {
		List<AMapLocationListener> all;
		synchronized (listeners) {
			all = new ArrayList<AMapLocationListener>(listeners.keySet());
		}
		for (AMapLocationListener l : all) {
			removeUpdates(l);
		}
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation aMapLocation = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address a = addresses.get(0);
					aMapLocation.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
							a.getAdminArea(), a.getLocality(), a.getSubLocality());
				}
			} catch (IOException e) {
				// No address for this fix; the parts stay empty.
			}
		}
		return aMapLocation;
	}
}
