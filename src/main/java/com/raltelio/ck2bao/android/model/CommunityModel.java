/*
 * Groups a community address with a list of CommunityDataModel rows and a latitude and longitude
 * pair.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityModel implements Serializable {

	private String CommunityAddress;

	private List<CommunityDataModel> mCommunityDataModel;

	private double mLat;
	private double mLon;

	public CommunityModel() {
		super();
	}

	/**
	 * mLat and mLon stay 0.0 until their setters are called.
	 */
	public CommunityModel(String communityAddress,
			List<CommunityDataModel> mCommunityDataModel) {
		super();
		CommunityAddress = communityAddress;
		this.mCommunityDataModel = mCommunityDataModel;
	}

	public String getCommunityAddress() {
		return CommunityAddress;
	}

	public void setCommunityAddress(String communityAddress) {
		CommunityAddress = communityAddress;
	}

	public List<CommunityDataModel> getmCommunityDataModel() {
		return mCommunityDataModel;
	}

	/**
	 * Overloads the List setter below: a call whose argument has static type ArrayList picks this
	 * one, and both store the same reference.
	 */
	public void setmCommunityDataModel(
			ArrayList<CommunityDataModel> mCommunityDataModel) {
		this.mCommunityDataModel = mCommunityDataModel;
	}

	public double getmLat() {
		return mLat;
	}

	public void setmLat(double mLat) {
		this.mLat = mLat;
	}

	public double getmLon() {
		return mLon;
	}

	public void setmLon(double mLon) {
		this.mLon = mLon;
	}

	public void setmCommunityDataModel(
			List<CommunityDataModel> mCommunityDataModel) {
		this.mCommunityDataModel = mCommunityDataModel;
	}

}
