/*
 * Holds four names and four icon strings copied from two arrays at construction, each of which can
 * also be changed one by one.
 */
package com.raltelio.ck2bao.android.model;

public class CommunityClassModel {
	private String mName1;
	private String mName2;
	private String mName3;
	private String mName4;
	private String mIcon1;
	private String mIcon2;
	private String mIcon3;
	private String mIcon4;

	/**
	 * Kept as passed in but never read again; the setters change only the single fields, so these
	 * arrays can drift from them.
	 */
	private String[] mNameArray;
	private String[] mIconArray;

	public String getmName1() {
		return mName1;
	}

	public void setmName1(String mName1) {
		this.mName1 = mName1;
	}

	public String getmName2() {
		return mName2;
	}

	public void setmName2(String mName2) {
		this.mName2 = mName2;
	}

	public String getmName3() {
		return mName3;
	}

	public void setmName3(String mName3) {
		this.mName3 = mName3;
	}

	public String getmName4() {
		return mName4;
	}

	public void setmName4(String mName4) {
		this.mName4 = mName4;
	}

	public String getmIcon1() {
		return mIcon1;
	}

	public void setmIcon1(String mIcon1) {
		this.mIcon1 = mIcon1;
	}

	public String getmIcon2() {
		return mIcon2;
	}

	public void setmIcon2(String mIcon2) {
		this.mIcon2 = mIcon2;
	}

	public String getmIcon3() {
		return mIcon3;
	}

	public void setmIcon3(String mIcon3) {
		this.mIcon3 = mIcon3;
	}

	public String getmIcon4() {
		return mIcon4;
	}

	public void setmIcon4(String mIcon4) {
		this.mIcon4 = mIcon4;
	}

	/**
	 * Both arrays need at least four elements, or the copy throws ArrayIndexOutOfBoundsException;
	 * a null array throws NullPointerException, and elements from index 4 on are ignored.
	 */
	public CommunityClassModel(String[] mNameArray, String[] mIconArray) {

		this.mNameArray = mNameArray;
		this.mIconArray = mIconArray;

		mName1 = mNameArray[0];
		mName2 = mNameArray[1];
		mName3 = mNameArray[2];
		mName4 = mNameArray[3];

		mIcon1 = mIconArray[0];
		mIcon2 = mIconArray[1];
		mIcon3 = mIconArray[2];
		mIcon4 = mIconArray[3];
	}

}
