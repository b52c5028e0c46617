// Stand-in for Baidu's location SDK: the address parts of a BDLocation.
package com.baidu.location;

public class Address {

	public final String district;
	public final String street;

	Address(String district, String street) {
		this.district = district;
		this.street = street;
	}
}
