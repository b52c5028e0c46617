package com.raltelio.ck2bao.android.model;

/**
 * A place passed between the map, search and measurement screens. getDistance gives the display
 * form of the stored distance, getDistanceOriginal the raw metres as set.
 */
public class PoiModel extends CommunityDataModel {

	private String distanceOriginal;

	public PoiModel() {
	}

	public PoiModel(String baidu_id, int lbs_id, String name, String address, String objectId, String distance) {
		setBaidu_id(baidu_id);
		setLbs_id(lbs_id);
		setName(name);
		setAddress(address);
		setObjectId(objectId);
		setDistance(distance);
	}

	public String getDistanceOriginal() {
		return distanceOriginal;
	}

	@Override
	public void setDistance(String distance) {
		super.setDistance(distance);
		this.distanceOriginal = distance;
	}
}
