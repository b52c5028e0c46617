/*
 * Maps one row of the db_history-like db_wether_data SQLite table onto a Java object through
 * afinal's @Table, @Id and @Property annotations, each column string equal to its field name. It
 * holds a user, time and place plus a weather and air snapshot, with the same names and types as
 * the matching fields of BeanSQL_MeasureHistory. Each field has a plain getter and setter with no
 * checks or call order, and the class defines no toString.
 */
package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Rows go to db_wether_data by this string; the class name plays no part in it.
 */
@Table(name = "db_wether_data")
public class BeanSQL_Wether_Data {

    /**
     * Key column; as an int it is 0 on a new object until set.
     */
    @Id(column = "id")
    private int id;
    @Property(column = "userid")
    private String userid;
    /**
     * time is free-form text here; nothing in this class parses or compares it.
     */
    @Property(column = "time")
    private String time;


    @Property(column = "city")
    private String city;


    @Property(column = "mobile_phone")
    private String mobile_phone;

    /**
     * Primitive doubles, so a location never set reads 0.0, 0.0 instead of null.
     */
    @Property(column = "longitude")
    private double longitude;

    @Property(column = "latitude")
    private double latitude;

    /**
     * weather_temp and weather_humidity are ints defaulting to 0, so an unset value cannot be told
     * apart from a reading of 0.
     */
    @Property(column = "weather_temp")
    private int weather_temp;

    @Property(column = "weather_wind")
    private String weather_wind;

    @Property(column = "weather_humidity")
    private int weather_humidity;

    @Property(column = "weather_text")
    private String weather_text;


    /**
     * The air_* ints carry no range check; any int passed to a setter is stored as given.
     */
    @Property(column = "air_aqi")
    private int air_aqi;


    @Property(column = "air_pollutant")
    private String air_pollutant;


    @Property(column = "air_level")
    private int air_level;

    @Property(column = "air_description")
    private String air_description;


    @Property(column = "air_pm25")
    private int air_pm25;

    @Property(column = "air_pm10")
    private int air_pm10;

    @Property(column = "air_so2")
    private int air_so2;

    @Property(column = "air_no2")
    private int air_no2;

    /**
     * air_time is a second String, separate from time; setting one does not change the other.
     */
    @Property(column = "air_time")
    private String air_time;

    @Property(column = "air_source")
    private String air_source;

    /**
     * The column string matches this spelling and the same column name in BeanSQL_MeasureHistory,
     * so both must stay in step if either is renamed.
     */
    @Property(column = "wether_img_id")
    private int wether_img_id;



    /**
     * Each getter returns its field unchanged and each setter overwrites it, accepting null for
     * the String fields.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }


    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getWeather_temp() {
        return weather_temp;
    }

    public void setWeather_temp(int weather_temp) {
        this.weather_temp = weather_temp;
    }

    public String getWeather_wind() {
        return weather_wind;
    }

    public void setWeather_wind(String weather_wind) {
        this.weather_wind = weather_wind;
    }

    public int getWeather_humidity() {
        return weather_humidity;
    }

    public void setWeather_humidity(int weather_humidity) {
        this.weather_humidity = weather_humidity;
    }

    public String getWeather_text() {
        return weather_text;
    }

    public void setWeather_text(String weather_text) {
        this.weather_text = weather_text;
    }

    public int getAir_aqi() {
        return air_aqi;
    }

    public void setAir_aqi(int air_aqi) {
        this.air_aqi = air_aqi;
    }

    public String getAir_pollutant() {
        return air_pollutant;
    }

    public void setAir_pollutant(String air_pollutant) {
        this.air_pollutant = air_pollutant;
    }

    public int getAir_level() {
        return air_level;
    }

    public void setAir_level(int air_level) {
        this.air_level = air_level;
    }

    public String getAir_description() {
        return air_description;
    }

    public void setAir_description(String air_description) {
        this.air_description = air_description;
    }

    public int getAir_pm25() {
        return air_pm25;
    }

    public void setAir_pm25(int air_pm25) {
        this.air_pm25 = air_pm25;
    }

    public int getAir_pm10() {
        return air_pm10;
    }

    public void setAir_pm10(int air_pm10) {
        this.air_pm10 = air_pm10;
    }

    public int getAir_so2() {
        return air_so2;
    }

    public void setAir_so2(int air_so2) {
        this.air_so2 = air_so2;
    }

    public int getAir_no2() {
        return air_no2;
    }

    public void setAir_no2(int air_no2) {
        this.air_no2 = air_no2;
    }

    public String getAir_time() {
        return air_time;
    }

    public void setAir_time(String air_time) {
        this.air_time = air_time;
    }

    public String getAir_source() {
        return air_source;
    }

    public void setAir_source(String air_source) {
        this.air_source = air_source;
    }

    public int getWether_img_id() {
        return wether_img_id;
    }

    public void setWether_img_id(int wether_img_id) {
        this.wether_img_id = wether_img_id;
    }
}
