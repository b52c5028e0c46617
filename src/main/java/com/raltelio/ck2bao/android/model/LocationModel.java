/*
 * The chosen point and its address parts are set only through the constructor. mMyLat and mMyLon
 * are the only fields with setters.
 */
package com.raltelio.ck2bao.android.model;

/**
 * A chosen point (a location fix or a reverse geocode) with its address parts, plus the user's own
 * position in mMyLat/mMyLon.
 */
public class LocationModel {
	private double mLat;
	private double mLon;
	/**
	 * Zero until setmMyLat is called; the constructor does not set it.
	 */
	private double mMyLat;
	private double mMyLon;
	/**
	 * The address parts are stored as passed, so any of them may be null.
	 */
	private String address;
	private String street;
	private String district;
	private String city;
	private String province;
	private String streetNum;

	public LocationModel(double lat, double lon, String address, String street, String district, String city,
			String province, String streetNum) {
		this.mLat = lat;
		this.mLon = lon;
		this.address = address;
		this.street = street;
		this.district = district;
		this.city = city;
		this.province = province;
		this.streetNum = streetNum;
	}

	public double getmLat() {
		return mLat;
	}

	public double getmLon() {
		return mLon;
	}

	public double getmMyLat() {
		return mMyLat;
	}

	public void setmMyLat(double mMyLat) {
		this.mMyLat = mMyLat;
	}

	public double getmMyLon() {
		return mMyLon;
	}

	public void setmMyLon(double mMyLon) {
		this.mMyLon = mMyLon;
	}

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}

	public String getDistrict() {
		return district;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getStreetNum() {
		return streetNum;
	}
}
