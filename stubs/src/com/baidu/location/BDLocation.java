// Stand-in for Baidu's location SDK: one location fix, as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private double mLatitude, mLongitude;
	private String mAddrStr, mProvince, mCity, mDistrict, mStreet, mStreetNumber;

	public BDLocation(double latitude, double longitude, String addrStr, String province, String city,
			String district, String street, String streetNumber) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mStreet = street;
		mStreetNumber = streetNumber;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * Fixed here; Baidu's SDK reports each fix's accuracy radius.
	 */
	public float getRadius() {
		return 30f;
	}

	/**
	 * Always network here; Baidu's SDK reports each fix's type or error.
	 */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getStreetNumber() {
		return mStreetNumber;
	}

	public Address getAddress() {
		return new Address(mDistrict, mStreet);
	}
}
