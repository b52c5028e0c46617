// Stand-in for Baidu's search server: the places it knows, read from the app's assets/citymap.json (cities and districts that carry "lat" and "lon").
package com.baidu.mapapi.search;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class CityData {

	public final String province, city, district;
	public final LatLng location;

	CityData(String province, String city, String district, JSONObject place) {
		this.province = province;
		this.city = city;
		this.district = district;
		location = new LatLng(place.optDouble("lat"), place.optDouble("lon"));
	}

	/** Every city and district with coordinates; empty when the app ships no city data. */
	public static List<CityData> read() {
		List<CityData> places = new ArrayList<CityData>();
		try {
			InputStream in = SDKInitializer.sContext.getAssets().open("citymap.json");
			JSONArray provinces = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				JSONArray cities = province.optJSONArray("sub");
				for (int j = 0; cities != null && j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					if (city.has("lat")) {
						places.add(new CityData(province.getString("name"), city.getString("name"), "", city));
					}
					JSONArray districts = city.optJSONArray("sub");
					for (int k = 0; districts != null && k < districts.length(); k++) {
						if (districts.getJSONObject(k).has("lat")) {
							places.add(new CityData(province.getString("name"), city.getString("name"),
									districts.getJSONObject(k).getString("name"), districts.getJSONObject(k)));
						}
					}
				}
			}
		} catch (Exception e) {
			// no city data: no place is known
		}
		return places;
	}
}
