/*
 * Mutable holder for a delivery address: recipient name and phone, a city address string with its
 * parts as a JSONArray, a street address, and two ids. Values are only stored and returned;
 * nothing here validates or parses them.
 */
package com.raltelio.ck2bao.android.model;

import org.json.JSONArray;

public class AddressModel {
	private String addressId;
	private String objectId;
	/**
	 * Stored and returned by reference, so edits made through the array a getter returns show up
	 * in this model.
	 */
	private JSONArray cityAddressParts;
	private String streetAddress;
	private String receipientName;
	private String receipientMobilePhoneNumber;
	private String cityAddress;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public JSONArray getCityAddressParts() {
		return cityAddressParts;
	}

	public void setCityAddressParts(JSONArray cityAddressParts) {
		this.cityAddressParts = cityAddressParts;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getReceipientName() {
		return receipientName;
	}

	public void setReceipientName(String receipientName) {
		this.receipientName = receipientName;
	}

	public String getReceipientMobilePhoneNumber() {
		return receipientMobilePhoneNumber;
	}

	public void setReceipientMobilePhoneNumber(
			String receipientMobilePhoneNumber) {
		this.receipientMobilePhoneNumber = receipientMobilePhoneNumber;
	}

	public String getCityAddress() {
		return cityAddress;
	}

	public void setCityAddress(String cityAddress) {
		this.cityAddress = cityAddress;
	}

	/**
	 * addressId is left out of the output, so two addresses that share every other field print
	 * alike.
	 */
	@Override
	public String toString() {
		return "objectId:" + objectId + " cityAddressParts:" + cityAddressParts
				+ "  streetAddress:" + streetAddress + "  receipientName:"
				+ receipientName + "  receipientMobilePhoneNumber:"
				+ receipientMobilePhoneNumber + "  cityAddress:" + cityAddress;
	}

}
