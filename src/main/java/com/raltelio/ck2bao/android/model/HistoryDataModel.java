/*
 * Holds one saved measurement record as a plain mutable bean: sensor readings, the ch2o series and
 * its summary values, share flags, the place where it was taken, and the weather and air figures
 * stored with it. Each private field is reached only through its own getter and setter, and none
 * of these check or convert the value, so whatever a caller sets is returned unchanged. No setter
 * depends on another, so fields may be filled in any order. Any field that is never set keeps
 * Java's default: null for strings and the list, 0 for numbers and false for flags. The class
 * implements Serializable, and toString joins most fields into one readable line.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class's members. Adding, removing
 * or retyping a field changes that value, and bytes written under the earlier shape then fail to
 * deserialize with InvalidClassException.
 */
public class HistoryDataModel implements Serializable {

    /**
     * objectId is only stored and returned here; nothing in this class generates or checks it, so
     * it stays null until a caller sets it.
     */
    private String objectId;

    /**
     * measuring_time and measure_type are kept as free strings, and this class imposes no format
     * or allowed set of values on them.
     */
    private String measuring_time;
    private String measure_type;
    /**
     * The integer readings start at 0 when never set, so a measured 0 and a missing reading look
     * the same to anyone reading this object.
     */
    private int temperature;
    private int humidity;
    private int noise;
    private int pm;
    private int ch2o;
    /**
     * ch2oMeasureDuration, ch2oResults and maxCh2oResult are set independently. No code here keeps
     * maxCh2oResult equal to the largest entry of ch2oResults or ties the duration to the list
     * size.
     */
    private int ch2oMeasureDuration;
    /**
     * Typed as ArrayList<Object>, so the list accepts elements of any type. For serialization to
     * succeed, every element must itself be Serializable, or writing the record throws
     * NotSerializableException.
     */
    private ArrayList<Object> ch2oResults;
    private int maxCh2oResult;
    /**
     * The three share flags and shared_picture_url are independent values. Setting shared does not
     * change weiboShare or wxTimeLineShare, and no rule here ties the picture URL to any flag.
     */
    private boolean shared;
    private String shared_picture_url;
    private boolean weiboShare;
    private boolean wxTimeLineShare;
    /**
     * The address is kept as five separate strings, from province down to street number, next to
     * the poi fields. Any of them may be null, and none is built from the others.
     */
    private String measuring_location_province;
    private String measuring_location_city;
    private String measuring_location_district;
    private String measuring_location_street;
    private String measuring_location_street_number;
    private String poiId;
    private String poiAddress;
    private String poiName;
    //weather info
    private int weather_temp;
    private int weather_humidity;
    private String weather_text;
    private String weather_code;

    /**
     * air_aqi holds the number and air_description holds the text separately; nothing here derives
     * one from the other.
     */
    private int air_aqi;
    private String air_description;

    /**
     * air_pm10/air_pm25 and pm25/pm10 are two separate pairs with their own accessors, so setting
     * one pair leaves the other untouched.
     */
    private int air_pm10;
    private int air_pm25;

    private int pm25;
    private int pm10;

    private int tvoc3G;
    private int eco2;

    public int getAir_pm10() {
        return air_pm10;
    }

    public void setAir_pm10(int air_pm10) {
        this.air_pm10 = air_pm10;
    }

    public int getAir_pm25() {
        return air_pm25;
    }

    public void setAir_pm25(int air_pm25) {
        this.air_pm25 = air_pm25;
    }

    public int getPm25() {
        return pm25;
    }

    public void setPm25(int pm25) {
        this.pm25 = pm25;
    }

    public int getPm10() {
        return pm10;
    }

    public void setPm10(int pm10) {
        this.pm10 = pm10;
    }

    public int getTvoc3G() {
        return tvoc3G;
    }

    public void setTvoc3G(int tvoc3G) {
        this.tvoc3G = tvoc3G;
    }

    public int getEco2() {
        return eco2;
    }

    public void setEco2(int eco2) {
        this.eco2 = eco2;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getMeasuring_time() {
        return measuring_time;
    }

    public void setMeasuring_time(String measuring_time) {
        this.measuring_time = measuring_time;
    }

    public String getMeasure_type() {
        return measure_type;
    }

    public void setMeasure_type(String measure_type) {
        this.measure_type = measure_type;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getMeasuring_location_province() {
        return measuring_location_province;
    }

    public void setMeasuring_location_province(String measuring_location_province) {
        this.measuring_location_province = measuring_location_province;
    }

    public String getMeasuring_location_city() {
        return measuring_location_city;
    }

    public void setMeasuring_location_city(String measuring_location_city) {
        this.measuring_location_city = measuring_location_city;
    }

    public String getMeasuring_location_district() {
        return measuring_location_district;
    }

    public void setMeasuring_location_district(String measuring_location_district) {
        this.measuring_location_district = measuring_location_district;
    }

    public String getMeasuring_location_street() {
        return measuring_location_street;
    }

    public void setMeasuring_location_street(String measuring_location_street) {
        this.measuring_location_street = measuring_location_street;
    }

    public String getMeasuring_location_street_number() {
        return measuring_location_street_number;
    }

    public void setMeasuring_location_street_number(String measuring_location_street_number) {
        this.measuring_location_street_number = measuring_location_street_number;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getNoise() {
        return noise;
    }

    public void setNoise(int noise) {
        this.noise = noise;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getCh2o() {
        return ch2o;
    }

    public void setCh2o(int ch2o) {
        this.ch2o = ch2o;
    }

    public int getMaxCh2oResult() {
        return maxCh2oResult;
    }

    public void setMaxCh2oResult(int maxCh2oResult) {
        this.maxCh2oResult = maxCh2oResult;
    }

    public int getCh2oMeasureDuration() {
        return ch2oMeasureDuration;
    }

    public void setCh2oMeasureDuration(int ch2oMeasureDuration) {
        this.ch2oMeasureDuration = ch2oMeasureDuration;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by this
     * record and by any later serialization.
     */
    public ArrayList<Object> getCh2oResults() {
        return ch2oResults;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show through this record;
     * null is accepted.
     */
    public void setCh2oResults(ArrayList<Object> ch2oResults) {
        this.ch2oResults = ch2oResults;
    }

    public String getShared_picture_url() {
        return shared_picture_url;
    }

    public void setShared_picture_url(String shared_picture_url) {
        this.shared_picture_url = shared_picture_url;
    }

    public int getWeather_temp() {
        return weather_temp;
    }

    public void setWeather_temp(int weather_temp) {
        this.weather_temp = weather_temp;
    }

    public int getWeather_humidity() {
        return weather_humidity;
    }

    public void setWeather_humidity(int weather_humidity) {
        this.weather_humidity = weather_humidity;
    }

    public int getAir_aqi() {
        return air_aqi;
    }

    public void setAir_aqi(int air_aqi) {
        this.air_aqi = air_aqi;
    }

    public String getWeather_text() {
        return weather_text;
    }

    public void setWeather_text(String weather_text) {
        this.weather_text = weather_text;
    }

    public String getWeather_code() {
        return weather_code;
    }

    public void setWeather_code(String weather_code) {
        this.weather_code = weather_code;
    }

    public String getAir_description() {
        return air_description;
    }

    public void setAir_description(String air_description) {
        this.air_description = air_description;
    }

    public boolean isWeiboShare() {
        return weiboShare;
    }

    public void setWeiboShare(boolean weiboShare) {
        this.weiboShare = weiboShare;
    }

    public boolean isWxTimeLineShare() {
        return wxTimeLineShare;
    }

    public void setWxTimeLineShare(boolean wxTimeLineShare) {
        this.wxTimeLineShare = wxTimeLineShare;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    @Override
    public String toString() {
        // Fields are concatenated by hand in a fixed order, so a new field shows up here only if
        // it is added to this expression. ch2oResults is printed through the list's own toString,
        // and null values appear as the text null.
        return "HistoryDataModel [objectId=" + objectId + ", measuring_time=" + measuring_time + ", measure_type="
                + measure_type + ", shared=" + shared + ", shared_picture_url=" + shared_picture_url
                + ", measuring_location_province=" + measuring_location_province + ", measuring_location_city="
                + measuring_location_city + ", measuring_location_district=" + measuring_location_district
                + ", measuring_location_street=" + measuring_location_street + ", measuring_location_street_number="
                + measuring_location_street_number + ", temperature=" + temperature + ", humidity=" + humidity
                + ", noise=" + noise + ", pm=" + pm + ", ch2o=" + ch2o + ", weather_temp=" + weather_temp
                + ", weather_humidity=" + weather_humidity + ", weather_text=" + weather_text + ", weather_code="
                + weather_code + ", air_aqi=" + air_aqi + ", air_description=" + air_description + ", maxCh2oResult="
                + maxCh2oResult + ", ch2oMeasureDuration=" + ch2oMeasureDuration + ", ch2oResults=" + ch2oResults
                + ", weiboShare=" + weiboShare + ", wxTimeLineShare=" + wxTimeLineShare + ", poiId=" + poiId
                + ", poiName=" + poiName + ", poiAddress=" + poiAddress
                + ", pm25=" + pm25 + ", pm10=" + pm10 + ", tvoc3G=" + tvoc3G + ", eco2=" + eco2
                + "]";
    }

}
