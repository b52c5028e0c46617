/*
 * Serializable record of one measurement: its id, a time string, an image URL and integer readings
 * for temperature, humidity, pm, noise and ch2o. The only constructor takes all eight values; the
 * setters allow later changes.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;

public class CommunityDetailMeasureDataModel implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize after compatible edits;
     * changing it makes old serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String measId;
    /**
     * The time is kept as text; nothing here parses or checks its format.
     */
    private String measuring_time;
    private String imageUrl;
    /**
     * Readings are ints, so any fractional part must be dropped before a value reaches this model.
     */
    private int temperature;
    private int humidity;
    private int pm;
    private int noise;
    private int ch2o;


    public CommunityDetailMeasureDataModel(String measId, String measuring_time, String imageUrl, int temperature, int humidity, int pm, int noise, int ch2o) {
        this.measId = measId;
        this.measuring_time = measuring_time;
        this.imageUrl = imageUrl;
        this.temperature = temperature;
        this.humidity = humidity;
        this.pm = pm;
        this.noise = noise;
        this.ch2o = ch2o;
    }

    public String getMeasId() {
        return measId;
    }

    public void setMeasId(String measId) {
        this.measId = measId;
    }

    public String getMeasuring_time() {
        return measuring_time;
    }

    public void setMeasuring_time(String measuring_time) {
        this.measuring_time = measuring_time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getNoise() {
        return noise;
    }

    public void setNoise(int noise) {
        this.noise = noise;
    }

    public int getCh2o() {
        return ch2o;
    }

    public void setCh2o(int ch2o) {
        this.ch2o = ch2o;
    }

	@Override
	public String toString() {
		return "measId:" + measId + "measuring_time:" + measuring_time
				+ " imageUrl:" + imageUrl + " temperature:" + temperature
				+ " humidity:" + humidity + " pm:" + pm + " noise:" + noise
				+ " ch2o:" + ch2o;
	}

}
