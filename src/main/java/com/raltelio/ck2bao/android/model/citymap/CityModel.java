/*
 * Holds a city name and its district list; both are null until their setters run, and the list is
 * kept by reference, not copied.
 */
package com.raltelio.ck2bao.android.model.citymap;

import java.util.List;

/**
 * A city of assets/citymap.json with its districts.
 */
public class CityModel {

	private String name;
	private List<DistrictModel> districtList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
