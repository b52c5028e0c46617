/*
 * Maps one row of the db_history SQLite table onto a plain Java object through afinal's
 * annotations: @Table names the table, @Id marks id as the key column and each @Property binds a
 * field to the column named in its string. The fields hold a user and a time, int columns such as
 * temper, humidity and noise, device strings, a position, a picture, a weather and air snapshot, a
 * street-level location and a point of interest. Each field has a getter and a setter that only
 * read or overwrite it, so no call order is needed. toString prints every field in declaration
 * order.
 */
package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The table name comes from this string, not from the class name, so renaming the class leaves
 * rows in db_history, while editing the string points the class at a different table.
 */
@Table(name = "db_history")
public class BeanSQL_MeasureHistory {

    /**
     * Every column string in this class equals its field name, but the mapping goes through the
     * string, so renaming a field does not rename its column. As an int, id is 0 on a new object
     * until set.
     */
    @Id(column = "id")
    private int id;
    @Property(column = "userid")
    private String userid;
    /**
     * time is a String, so its format is whatever the caller passes; nothing in this class parses,
     * checks or orders it.
     */
    @Property(column = "time")
    private String time;
    /**
     * temper and the other int readings default to 0, so a value never set and a real reading of 0
     * look the same here and in toString.
     */
    @Property(column = "temper")
    private int temper;
    @Property(column = "pm")
    private int pm;
    @Property(column = "humidity")
    private int humidity;
    @Property(column = "gas")
    private int gas;
    @Property(column = "noise")
    private int noise;

    @Property(column = "hcho")
    private int hcho;

    /**
     * comfort, harm and status are plain ints with no range enforced; any value, negative
     * included, is kept as set.
     */
    @Property(column = "comfort")
    private int comfort;

    @Property(column = "harm")
    private int harm;

    @Property(column = "status")
    private int status;

    /**
     * city is its own column, apart from measuring_location_city; setting one leaves the other as
     * it was.
     */
    @Property(column = "city")
    private String city;


    @Property(column = "mobile_phone")
    private String mobile_phone;

    @Property(column = "mid")
    private String mid;

    /**
     * envbaoSn and envbaoMcuid are two separate String columns; nothing here ties one to the
     * other.
     */
    @Property(column = "envbaoSn")
    private String envbaoSn;

    @Property(column = "envbaoMcuid")
    private String envbaoMcuid;

    /**
     * longitude and latitude are primitive doubles, so an object with no position set reads 0.0,
     * 0.0 rather than null.
     */
    @Property(column = "longitude")
    private double longitude;

    @Property(column = "latitude")
    private double latitude;

    @Property(column = "shareDetail")
    private String shareDetail;

    /**
     * pictureid, pictureUrl and picture_local_path are three separate Strings; none of them is
     * derived from another in this class.
     */
    @Property(column = "pictureid")
    private  String  pictureid;

    @Property(column = "pictureUrl")
    private  String  pictureUrl;

    @Property(column = "picture_local_path")
    private  String picture_local_path;

    /**
     * The weather_* and air_* fields have the same names, column strings and types as those in
     * BeanSQL_Wether_Data, so a value can be moved between the two with matching getter and setter
     * pairs.
     */
    @Property(column = "weather_temp")
    private int weather_temp;

    @Property(column = "weather_wind")
    private String weather_wind;

    @Property(column = "weather_humidity")
    private int weather_humidity;

    @Property(column = "weather_text")
    private String weather_text;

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

    @Property(column = "air_time")
    private String air_time;

    @Property(column = "air_source")
    private String air_source;

    /**
     * The six measuring_location_* Strings are independent columns, each null until set; no
     * address is split or joined here.
     */
    @Property(column = "measuring_location_province")
    private String measuring_location_province;


    @Property(column = "measuring_location_city")
    private String measuring_location_city;

    @Property(column = "measuring_location_district")
    private String measuring_location_district;


    @Property(column = "measuring_location_street")
    private String measuring_location_street;


    @Property(column = "measuring_location_street_number")
    private String measuring_location_street_number;

    @Property(column = "measuring_location_poi")
    private String measuring_location_poi;

    /**
     * The column string is spelled exactly like the field, so any rename of either has to keep the
     * annotation string matching the existing column.
     */
    @Property(column = "wether_img_id")
    private int wether_img_id;

    @Property(column = "poi_id")
    private String poi_id;

    @Property(column = "poi_title")
    private String poi_title;

    @Property(column = "poi_address")
    private String poi_address;

    /**
     * pm25 and pm10 are columns of their own, separate from air_pm25, air_pm10 and pm; setting one
     * never updates another.
     */
    @Property(column = "pm25")
    private int pm25;

    @Property(column = "pm10")
    private int pm10;

    @Property(column = "eco2")
    private int eco2;
    @Property(column = "tvoc")
    private int tvoc;
    /**
     * A primitive boolean, false until set, and its getter uses the is prefix (isThird_bao)
     * instead of get.
     */
    @Property(column = "third_bao")
    private boolean third_bao;


    /**
     * Like every accessor below, these return the field unchanged or overwrite it with no
     * validation; String setters accept null.
     */
    public int getEco2() {
        return eco2;
    }

    public void setEco2(int eco2) {
        this.eco2 = eco2;
    }

    public int getTvoc() {
        return tvoc;
    }

    public void setTvoc(int tvoc) {
        this.tvoc = tvoc;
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

    public boolean isThird_bao() {
        return third_bao;
    }

    public void setThird_bao(boolean third_bao) {
        this.third_bao = third_bao;
    }

    public String getPoi_title() {
        return poi_title;
    }

    public void setPoi_title(String poi_title) {
        this.poi_title = poi_title;
    }

    public String getPoi_address() {
        return poi_address;
    }

    public void setPoi_address(String poi_address) {
        this.poi_address = poi_address;
    }

    public String getPoi_id() {
        return poi_id;
    }

    public void setPoi_id(String poi_id) {
        this.poi_id = poi_id;
    }

    /**
     * The pictureid getter and setter are split by the wether_img_id pair; where they sit in the
     * class has no effect on behaviour.
     */
    public String getPictureid() {
        return pictureid;
    }

    public int getWether_img_id() {
        return wether_img_id;
    }

    public void setWether_img_id(int wether_img_id) {
        this.wether_img_id = wether_img_id;
    }

    public void setPictureid(String pictureid) {
        this.pictureid = pictureid;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getEnvbaoSn() {
        return envbaoSn;
    }

    public void setEnvbaoSn(String envbaoSn) {
        this.envbaoSn = envbaoSn;
    }

    public String getEnvbaoMcuid() {
        return envbaoMcuid;
    }

    public void setEnvbaoMcuid(String envbaoMcuid) {
        this.envbaoMcuid = envbaoMcuid;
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

    public String getShareDetail() {
        return shareDetail;
    }

    public void setShareDetail(String shareDetail) {
        this.shareDetail = shareDetail;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPicture_local_path() {
        return picture_local_path;
    }

    public void setPicture_local_path(String picture_local_path) {
        this.picture_local_path = picture_local_path;
    }

    public int getId() {
        return id;
    }

    /**
     * Replaces the key value held in the object; nothing here checks it against rows already in
     * the table.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHarm() {
        return harm;
    }

    public void setHarm(int harm) {
        this.harm = harm;
    }

    public int getComfort() {
        return comfort;
    }

    public void setComfort(int comfort) {
        this.comfort = comfort;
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

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getGas() {
        return gas;
    }

    public void setGas(int gas) {
        this.gas = gas;
    }

    public int getNoise() {
        return noise;
    }

    public void setNoise(int noise) {
        this.noise = noise;
    }

    public int getTemper() {
        return temper;
    }

    public void setTemper(int temper) {
        this.temper = temper;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    public String getMeasuring_location_poi() {
        return measuring_location_poi;
    }

    public void setMeasuring_location_poi(String measuring_location_poi) {
        this.measuring_location_poi = measuring_location_poi;
    }

    public int getHcho() {
        return hcho;
    }

    public void setHcho(int hcho) {
        this.hcho = hcho;
    }


    /**
     * Builds a single line of name=value pairs in field declaration order. Null Strings print as
     * null, doubles through Double.toString and the boolean as true or false. A new object gives
     * "BeanSQL_MeasureHistory [id=0, userid=null, time=null, temper=0, ..." ending in
     * "third_bao=false]". A field added to the class appears here only if it is also added to this
     * expression.
     */
    @Override
    public String toString() {
        // The string includes userid, mobile_phone, coordinates and address fields as set, so
        // wherever it is written those values go with it.
        return "BeanSQL_MeasureHistory [id=" + id + ", userid=" + userid
                + ", time=" + time + ", temper=" + temper + ", pm=" + pm
                + ", humidity=" + humidity + ", gas=" + gas + ", noise="
                + noise + ", hcho=" + hcho + ", comfort=" + comfort
                + ", harm=" + harm + ", status=" + status + ", city=" + city
                + ", mobile_phone=" + mobile_phone + ", mid=" + mid + ", envbaoSn=" + envbaoSn + ", envbaoMcuid=" + envbaoMcuid + ", longitude=" + longitude + ", latitude=" + latitude + ", shareDetail=" + shareDetail
                + ", pictureid=" + pictureid + ", pictureUrl=" + pictureUrl + ", picture_local_path=" + picture_local_path
                + ", weather_temp=" + weather_temp + ", weather_wind=" + weather_wind + ", weather_humidity=" + weather_humidity + ", weather_text=" + weather_text
                + ", air_aqi=" + air_aqi + ", air_pollutant=" + air_pollutant + ", air_level=" + air_level + ", air_description=" + air_description
                + ", air_pm25=" + air_pm25 + ", air_pm10=" + air_pm10 + ", air_so2=" + air_so2 + ", air_no2=" + air_no2
                + ", air_time=" + air_time + ", air_source=" + air_source
                + ", measuring_location_province=" + measuring_location_province
                + ", measuring_location_city=" + measuring_location_city
                + ", measuring_location_district=" + measuring_location_district
                + ", measuring_location_street=" + measuring_location_street
                + ", measuring_location_street_number=" + measuring_location_street_number
                + ", measuring_location_poi=" + measuring_location_poi
                + ", wether_img_id=" + wether_img_id
                + ", poi_id=" + poi_id
                + ", poi_title=" + poi_title
                + ", poi_address=" + poi_address
                + ", pm25=" + pm25
                + ", pm10=" + pm10
                + ", eco2=" + eco2
                + ", tvoc=" + tvoc
                + ", third_bao=" + third_bao + "]";
    }
}
