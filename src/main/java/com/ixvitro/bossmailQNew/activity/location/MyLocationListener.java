/*
 * A single shared listener that asks the AMap location manager for a network-only fix and turns it
 * into a text address. Callers call setmHandler with a Handler and a display type, then
 * startLocation. The AMap callback stores latitude and longitude, builds locationStr for that type
 * and sends GET_LOCATION_MSG_SUCCESS or GET_LOCATION_MSG_FAILURE. clearmHandler stops updates,
 * destroys the manager and drops the Handler.
 */
package com.ixvitro.bossmailQNew.activity.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ixvitro.bossmailQNew.data.GlobalData;

public class MyLocationListener implements AMapLocationListener {
	private double latitude = 0; // 纬度
	private double lontitude = 0; // 经度
	private String locationStr = ""; // 位置信息地址
	private LocationManagerProxy aMapLocManager = null;

	public static final int TYPE_FEED = 0; // 显示区县
	public static final int TYPE_CHAT = 1; // 显示地址
	public static final int GET_LOCATION_MSG_SUCCESS = 10;
	public static final int GET_LOCATION_MSG_FAILURE = 11;
	private Handler mHandler;
	/**
	 * With the default -1, neither branch in onLocationChanged fills locationStr, so every fix
	 * reports failure.
	 */
	private int type = -1; //0 是feed 1 是聊天
	
	private static MyLocationListener instance;

	public static MyLocationListener getInstance() {
		if(instance == null){
			instance = new MyLocationListener();
		}
		return instance;
	}
	
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * A null location sends no message at all. For TYPE_FEED the non-empty parts are joined with a
	 * full-width comma: province P, city C and district D give "P，C，D", and an empty district
	 * leaves "P，C，".
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			latitude = location.getLatitude();
			lontitude = location.getLongitude();
			locationStr = "";
			if(type == TYPE_CHAT){
				String detailAddr = "";
				if (detailAddr.equals("")) {
					locationStr = location.getAddress();
				}
			}else if(type == TYPE_FEED){
				// 根据AMapLocationListener中获取的Location对象，逆向地理编码获得当前经纬度对应的地址信息
				String province = location.getProvince();
				String city = location.getCity();
				String district = location.getDistrict();
				if (province != null && province.length() > 0) {
					locationStr += province + "，";
				}
				if (city != null && city.length() > 0) {
					locationStr += city + "，";
				}
				if (district != null && district.length() > 0) {
					locationStr += district;
				}
			}
			// Success depends only on a non-empty locationStr, not on the coordinates, which are
			// stored either way.
			if(locationStr != null && locationStr.length() > 0){
				if(mHandler != null){
					mHandler.sendEmptyMessage(GET_LOCATION_MSG_SUCCESS);
				}
			}else{
				if(mHandler != null){
					mHandler.sendEmptyMessage(GET_LOCATION_MSG_FAILURE);
				}
			}
		}
	}
	
	private void setLocationOption() {
		// The manager is created once and reused. stopLocation nulls it, so the next start builds
		// a new one.
		if (null == aMapLocManager) {
			aMapLocManager = LocationManagerProxy
					.getInstance(GlobalData.globalContext);
			aMapLocManager
					.setGpsEnable(false);// false表示纯网络定位
		}

		aMapLocManager.requestLocationData(
				"lbs", -1, 10, this);
	}
	
	public void startLocation() {
		setLocationOption();
	}
	
	public void stopLocation(){
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	public String getLocationStr() {
		return locationStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLontitude() {
		return lontitude;
	}
	public void setmHandler(Handler handler, int type) {
		this.mHandler = handler;
		// Clears the previous text so that getLocationStr does not return an address from an
		// earlier request.
		this.locationStr = "";
		this.type = type;
	}
	public void clearmHandler() {
		stopLocation();
		this.mHandler = null;
	}
}
