/*
 * Describes one Wi-Fi network entry for a device. It holds a position index, network and cloud
 * states (each as a code plus text), a flag for the current or configured network, and the SSID,
 * MAC, level and auth mode. It also holds a password, cloud file name, device SN and city. Three
 * constructors cover an empty entry, a state-only entry, and one that also sets SSID, MAC and
 * level; the other fields are filled later through setters. Accessors store and return values
 * unchecked, and serialVersionUID is fixed at 1L.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;

public class WifiModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * mIndex is stored as given; nothing here checks it against a list size or keeps it unique.
     */
    private int mIndex;
    /**
     * Each int state and its text are separate fields, and no setter updates one from the other,
     * so they can disagree if only one is changed.
     */
    private int mWifiState;//指示设备的网络状态
    private String mWifiStateStr;//指示设备的网络状态
    private int mCloudState;//指示设备的云平台连接状态
    private String mCloudStateStr;//指示设备的云平台连接状态
    private boolean mCurrentWifi;//当前的Wifi，或者已经配置过的Wifi
    private String mPlaceID;
    private String mSSID;
    private String mMac;
    /**
     * mLeve is set only by the ten-argument constructor or by setmLeve, and it defaults to 0
     * otherwise.
     */
    private int mLeve;
    /**
     * mAuthMode and all fields below it are never set by any constructor, so they start as 0 or
     * null until their setters run.
     */
    private int mAuthMode;//指示wifi连接的加密方式
    private String mWifiPwd;//wifi密码
    private String mCloudFileName;//云文件名称
    private String mDeviceSN;//设备SN
    private String mCityName;//城市名称
    private String mCityID;//城市ID

    /**
     * Leaves every field at its default of 0, false or null.
     */
    public WifiModel() {
        super();
    }

    /**
     * Sets the index, both state pairs, the current flag and the place id; SSID and MAC stay null
     * and level stays 0.
     */
    public WifiModel(int index, int wifiState, String wifiStateStr, int cloudState, String cloudStateStr, boolean currentWifi, String placeID) {
        super();
        mIndex = index;
        mWifiState = wifiState;
        mWifiStateStr = wifiStateStr;
        mCloudState = cloudState;
        mCloudStateStr = cloudStateStr;
        this.mCurrentWifi = currentWifi;
        mPlaceID = placeID;
    }

    /**
     * Sets the same seven values as the shorter constructor, then SSID, MAC and level. The
     * parameters named mSSID and mMac shadow the fields, which is why this. is needed on those two
     * assignments.
     */
    public WifiModel(int index, int wifiState, String wifiStateStr, int cloudState, String cloudStateStr,boolean currentWifi, String placeID, String mSSID,String mMac,int leve) {
        super();
        mIndex = index;
        mWifiState = wifiState;
        mWifiStateStr = wifiStateStr;
        mCloudState = cloudState;
        mCloudStateStr = cloudStateStr;
        this.mCurrentWifi = currentWifi;
        mPlaceID = placeID;
        this.mSSID = mSSID;
        this.mMac= mMac;
        this.mLeve=leve;
    }



    public String getmWifiPwd() {
        return mWifiPwd;
    }

    public void setmWifiPwd(String mWifiPwd) {
        this.mWifiPwd = mWifiPwd;
    }

    public String getmCityName() {
        return mCityName;
    }

    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public String getmCityID() {
        return mCityID;
    }

    public void setmCityID(String mCityID) {
        this.mCityID = mCityID;
    }

    public String getmCloudFileName() {
        return mCloudFileName;
    }

    public void setmCloudFileName(String mCloudFileName) {
        this.mCloudFileName = mCloudFileName;
    }

    public String getmDeviceSN() {
        return mDeviceSN;
    }

    public void setmDeviceSN(String mDeviceSN) {
        this.mDeviceSN = mDeviceSN;
    }

    public int getmAuthMode() {
        return mAuthMode;
    }

    public void setmAuthMode(int mAuthMode) {
        this.mAuthMode = mAuthMode;
    }

    public String getmSSID() {
        return mSSID;
    }

    public void setmSSID(String mSSID) {
        this.mSSID = mSSID;
    }

    public String getmMac() {
        return mMac;
    }

    public void setmMac(String mMac) {
        this.mMac = mMac;
    }

    public String getmPlaceID() {
        return mPlaceID;
    }

    public void setmPlaceID(String mPlaceID) {
        this.mPlaceID = mPlaceID;
    }

    public boolean ismCurrentWifi() {
        return mCurrentWifi;
    }

    public void setmCurrentWifi(boolean mCurrentWifi) {
        this.mCurrentWifi = mCurrentWifi;
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public int getmWifiState() {
        return mWifiState;
    }

    public void setmWifiState(int mWifiState) {
        this.mWifiState = mWifiState;
    }

    public String getmWifiStateStr() {
        return mWifiStateStr;
    }

    public void setmWifiStateStr(String mWifiStateStr) {
        this.mWifiStateStr = mWifiStateStr;
    }

    public int getmCloudState() {
        return mCloudState;
    }

    public void setmCloudState(int mCloudState) {
        this.mCloudState = mCloudState;
    }

    public String getmCloudStateStr() {
        return mCloudStateStr;
    }

    public void setmCloudStateStr(String mCloudStateStr) {
        this.mCloudStateStr = mCloudStateStr;
    }

    public int getmLeve() {
        return mLeve;
    }

    public void setmLeve(int mLeve) {
        this.mLeve = mLeve;
    }

    @Override
    public String toString() {
        // Lists every instance field in declaration order, with unset strings shown as null.
        return "WifiModel [mIndex=" + mIndex + ", mWifiState=" + mWifiState + ", mWifiStateStr=" + mWifiStateStr
                + ", mCloudState=" + mCloudState + ", mCloudStateStr=" + mCloudStateStr + ", mCurrentWifi="
                + mCurrentWifi + ", mPlaceID=" + mPlaceID + ", mSSID=" + mSSID + ", mMac=" + mMac + ", mLeve="
                + mLeve + ", mAuthMode=" + mAuthMode + ", mWifiPwd=" + mWifiPwd + ", mCloudFileName="
                + mCloudFileName + ", mDeviceSN=" + mDeviceSN + ", mCityName=" + mCityName + ", mCityID=" + mCityID + "]";
    }

}
