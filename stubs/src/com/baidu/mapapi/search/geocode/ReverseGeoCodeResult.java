// Stand-in for Baidu's geocoding SDK: a reverse geocode answer; without a known place the address is null (no result).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.CityData;

public class ReverseGeoCodeResult {

	private final LatLng mLocation;
	private final AddressComponent mDetail;
	private final String mAddress;

	ReverseGeoCodeResult(LatLng location, CityData place) {
		mLocation = location;
		mDetail = place == null ? null : new AddressComponent(place);
		mAddress = place == null ? null
				: (place.province.equals(place.city) ? "" : place.province) + place.city + place.district;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public AddressComponent getAddressDetail() {
		return mDetail;
	}

	public static class AddressComponent {

		public final String province, city, district;
		/**
		 * Always empty here; Baidu's reverse geocoder fills in the street and number.
		 */
		public final String street = "", streetNumber = "";

		AddressComponent(CityData place) {
			province = place.province;
			city = place.city;
			district = place.district;
		}
	}
}
