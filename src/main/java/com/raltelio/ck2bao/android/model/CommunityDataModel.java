/*
 * Serializable list-row record for one community. It holds the name, address, coordinates, counts,
 * distance and image, the harm and comfort labels with their colours, and two external ids. Counts
 * are kept as strings. Every accessor is plain storage except getDistance, which formats the
 * stored distance through UtilMethod.distanceMath on each call.
 */
package com.raltelio.ck2bao.android.model;

import com.raltelio.ck2bao.android.util.UtilMethod;

import java.io.Serializable;

public class CommunityDataModel implements Serializable {
	private String name;
	private String address;
	private String objectId;
	private double lon;
	private double lat;
	/**
	 * Held as String, so numeric use needs parsing; CommunityDataDetailModel keeps the same counts
	 * as ints.
	 */
	private String viewedCount;
	private String followersCount;
	private String exposedCount;
	private String hopersCount;
	/**
	 * The accessors for baidu_id and lbs_id sit above their field declarations, which come later
	 * in the class.
	 */
	public String getBaidu_id() {
		return baidu_id;
	}

	public void setBaidu_id(String baidu_id) {
		this.baidu_id = baidu_id;
	}

	private String ago;
	private String distance;
	private String imageUrl;
	private String id;
	private String harmForList;
	
	public int getLbs_id() {
		return lbs_id;
	}

	public void setLbs_id(int lbs_id) {
		this.lbs_id = lbs_id;
	}

	/**
	 * Primitive, so an unset value reads as 0 rather than null.
	 */
	private int lbs_id;

	/**
	 * Colour values are plain strings; nothing here parses or checks them.
	 */
	private String harmForListColor;
	private String comfortForList;
	private String comfortForListColor;
    private int chumailv;
    private String baidu_id;

    public int getChumailv() {
        return chumailv;
    }

    public void setChumailv(int chumailv) {
        this.chumailv = chumailv;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getViewedCount() {
		return viewedCount;
	}

	public void setViewedCount(String viewedCount) {
		this.viewedCount = viewedCount;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getExposedCount() {
		return exposedCount;
	}

	public void setExposedCount(String exposedCount) {
		this.exposedCount = exposedCount;
	}

	public String getHopersCount() {
		return hopersCount;
	}

	public void setHopersCount(String hopersCount) {
		this.hopersCount = hopersCount;
	}

	public String getAgo() {
		return ago;
	}

	public void setAgo(String ago) {
		this.ago = ago;
	}

	/**
	 * Returns the result of UtilMethod.distanceMath rather than the raw value given to
	 * setDistance, so a set-then-get round trip need not match.
	 */
	public String getDistance() {
		return UtilMethod.distanceMath(distance);
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHarmForList() {
		return harmForList;
	}

	public void setHarmForList(String harmForList) {
		this.harmForList = harmForList;
	}

	public String getHarmForListColor() {
		return harmForListColor;
	}

	public void setHarmForListColor(String harmForListColor) {
		this.harmForListColor = harmForListColor;
	}

	public String getComfortForList() {
		return comfortForList;
	}

	public void setComfortForList(String comfortForList) {
		this.comfortForList = comfortForList;
	}

	public String getComfortForListColor() {
		return comfortForListColor;
	}

	public void setComfortForListColor(String comfortForListColor) {
		this.comfortForListColor = comfortForListColor;
	}

	/**
	 * Prints every field, with distance in its stored raw form rather than the formatted
	 * getDistance value.
	 */
	@Override
	public String toString() {
		return "name:" + name + " address:" + address + " objectId:"
				+ objectId + " lon:" + lon + " lat:" + lat + " viewedCount:"
				+ viewedCount + "  followersCount:" + followersCount
				+ " exposedCount:" + exposedCount + " hopersCount:"
				+ hopersCount + "  ago:" + ago + " distance:" + distance
				+ " imageUrl:" + imageUrl + "  id:" + id + "  harmForList:"
				+ harmForList + "  harmForListColor:" + harmForListColor
				+ "  comfortForList:" + comfortForList
				+ "  comfortForListColor:" + comfortForListColor
				+ " chumailv:" + chumailv + " baidu_id:" + baidu_id
				+" lbs_id:"+lbs_id;
	}

}
