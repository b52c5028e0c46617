/*
 * Holds a Bluetooth device's MAC, name, type and status as mutable fields; ConfigMain looks beans
 * up by type.
 */
package com.welsavik.health.util;

public class BleBean {

	private String mDeviceMac;
	private String mDeviceName;
	/**
	 * -1 marks type and status as unset, so a search by type for -1 matches beans whose type was
	 * never set.
	 */
	private int mType = -1;
	private int mStatus = -1;

	public String getmDeviceMac() {
		return mDeviceMac;
	}

	public void setmDeviceMac(String mDeviceMac) {
		this.mDeviceMac = mDeviceMac;
	}

	public String getmDeviceName() {
		return mDeviceName;
	}

	public void setmDeviceName(String mDeviceName) {
		this.mDeviceName = mDeviceName;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	@Override
	public String toString() {
		// The result of Object.toString is discarded.
		super.toString();
		// Status is left out of the text, and every call also logs it through CLog, so calling
		// toString has a logging side effect.
		String bletoString = "bluetooth is name is " + this.getmDeviceName() + " mac " + getmDeviceMac() + " type is " + getmType();
		CLog.i("ble", bletoString);
		return bletoString;
	}
	
	
}
