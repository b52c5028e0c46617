/*
 * Holds only a district name, which is null until setName is called.
 */
package com.raltelio.ck2bao.android.model.citymap;

/**
 * A district of assets/citymap.json.
 */
public class DistrictModel {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
