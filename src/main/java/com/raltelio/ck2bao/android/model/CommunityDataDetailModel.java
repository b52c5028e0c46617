/*
 * Serializable detail record for one community. It holds the location, the view, exposure,
 * follower and hoper counts, and whether the current user follows or hopes. It also holds text
 * ratings for harm and comfort with their comments, share text, and a list of measurement records.
 * The two constructors fill the scalar fields, and the measurement list is set only through
 * setmListMeasureData; everything else is plain get and set storage.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;
import java.util.List;

public class CommunityDataDetailModel implements Serializable{
    private String objectId;
    private String name;
    private String address;
    private double lat;
    private double lon;
    /**
     * Counts are ints here, unlike the String counts in CommunityDataModel, so moving values
     * between the two needs conversion.
     */
    private int viewedCount;
    private int exposedCount;
    private int followersCount;
    private int hopersCount;
    private boolean hasFollowed;
    private boolean hasHoped;
    private String shareText; // 分享的文字
    private String harmForDetail; // 污染
    private String harmTucao; // 污染吐槽
    private String comfortForDetail; //舒适
    private String comfortTucao;    //舒适吐槽
    private String ago;
    /**
     * The whole object serializes only if this list and its elements are Serializable;
     * CommunityDetailMeasureDataModel is.
     */
    private List<CommunityDetailMeasureDataModel> mListMeasureData;
    private int chumailv;

    public int getChumailv() {
		return chumailv;
	}

	public void setChumailv(int chumailv) {
		this.chumailv = chumailv;
	}

    /**
     * Short form: the harm, comfort, ago and share text fields stay null, and so does the
     * measurement list.
     */
    public CommunityDataDetailModel(String objectId, String name, String address, double lat, double lon, int viewedCount, int exposedCount, int followersCount, int hopersCount, boolean hasFollowed, boolean hasHoped, int chumailv) {
        this.objectId = objectId;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.viewedCount = viewedCount;
        this.exposedCount = exposedCount;
        this.followersCount = followersCount;
        this.hopersCount = hopersCount;
        this.hasFollowed = hasFollowed;
        this.hasHoped = hasHoped;
        this.chumailv = chumailv;
    }

    /**
     * Argument order differs from field order: ago comes before shareText, both just before
     * chumailv, so the two strings are easy to swap at a call site.
     */
    public CommunityDataDetailModel(String objectId, String name, String address, double lat, double lon, int viewedCount, int exposedCount, int followersCount, int hopersCount, boolean hasFollowed, boolean hasHoped, String harmForDetail, String harmTucao, String comfortForDetail, String comfortTucao, String ago, String shareText, int chumailv) {
        this.objectId = objectId;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.viewedCount = viewedCount;
        this.exposedCount = exposedCount;
        this.followersCount = followersCount;
        this.hopersCount = hopersCount;
        this.hasFollowed = hasFollowed;
        this.hasHoped = hasHoped;
        this.harmForDetail = harmForDetail;
        this.harmTucao = harmTucao;
        this.comfortForDetail = comfortForDetail;
        this.comfortTucao = comfortTucao;
        this.ago = ago;
        this.shareText = shareText;
        this.chumailv = chumailv;
    }

    /**
     * Leaves every field at its default: null references, 0 counts and false flags.
     */
    public CommunityDataDetailModel() {
    }

    public String getHarmForDetail() {
        return harmForDetail;
    }

    public void setHarmForDetail(String harmForDetail) {
        this.harmForDetail = harmForDetail;
    }

    public String getHarmTucao() {
        return harmTucao;
    }

    public void setHarmTucao(String harmTucao) {
        this.harmTucao = harmTucao;
    }

    public String getComfortForDetail() {
        return comfortForDetail;
    }

    public void setComfortForDetail(String comfortForDetail) {
        this.comfortForDetail = comfortForDetail;
    }

    public String getComfortTucao() {
        return comfortTucao;
    }

    public void setComfortTucao(String comfortTucao) {
        this.comfortTucao = comfortTucao;
    }

    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this model.
     */
    public List<CommunityDetailMeasureDataModel> getmListMeasureData() {
        return mListMeasureData;
    }

    public void setmListMeasureData(List<CommunityDetailMeasureDataModel> mListMeasureData) {
        this.mListMeasureData = mListMeasureData;
    }

	public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getViewedCount() {
        return viewedCount;
    }

    public void setViewedCount(int viewedCount) {
        this.viewedCount = viewedCount;
    }

    public int getExposedCount() {
        return exposedCount;
    }

    public void setExposedCount(int exposedCount) {
        this.exposedCount = exposedCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getHopersCount() {
        return hopersCount;
    }

    public void setHopersCount(int hopersCount) {
        this.hopersCount = hopersCount;
    }

    /**
     * The is-prefixed getters follow bean naming for the boolean fields hasFollowed and hasHoped.
     */
    public boolean isHasFollowed() {
        return hasFollowed;
    }

    public void setHasFollowed(boolean hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public boolean isHasHoped() {
        return hasHoped;
    }

    public void setHasHoped(boolean hasHoped) {
        this.hasHoped = hasHoped;
    }

    public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	/**
	 * chumailv is not in the output; the measurement list is appended with its own toString, which
	 * for standard lists prints each element's toString.
	 */
	@Override
	public String toString() {
		return "objectId:" + objectId + " name:" + name + "  address:" + address
				+ " lat:" + lat + "  lon:" + lon + " viewedCount:"
				+ viewedCount + " exposedCount:" + exposedCount
				+ " followersCount:" + followersCount + "  hopersCount:"
				+ hopersCount + " hasFollowed: " + hasFollowed
				+ " hasHoped:" + hasHoped + " shareText:" + shareText
				+ " harmForDetail:" + harmForDetail + " harmTucao:" + harmTucao
				+ " comfortForDetail:" + comfortForDetail + " comfortTucao:"
				+ comfortTucao + " ago:" + ago + " mListMeasureData:"
				+ mListMeasureData;
	}

}
