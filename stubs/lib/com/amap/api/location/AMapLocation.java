/*
 * Stand-in for com.amap.api.location.AMapLocation of AMap's old location SDK (not served): a fix
 * from Android's LocationManager with the address parts Android's Geocoder gives for it. Only the
 * getters the app calls (latitude and longitude come from Location).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String address = "";
	private String province = "";
	private String city = "";
	private String district = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	void setAddress(String address, String province, String city, String district) {
		this.address = address == null ? "" : address;
		this.province = province == null ? "" : province;
		this.city = city == null ? "" : city;
		this.district = district == null ? "" : district;
	}
}
