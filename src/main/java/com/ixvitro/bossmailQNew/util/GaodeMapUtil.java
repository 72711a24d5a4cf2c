package com.ixvitro.bossmailQNew.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Conversions between the AMap search and map types.
 */
public class GaodeMapUtil {

	/**
	 * The map position of a search result point.
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
