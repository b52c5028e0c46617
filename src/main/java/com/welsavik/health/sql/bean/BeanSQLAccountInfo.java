/*
 * Maps one account row for the afinal SQLite layer, one annotated field per column, with id as the
 * primary key. Setters change only this object; the row changes when the object is passed to a
 * save or update call, as Given does after binding a monitor.
 */
package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of db_user: the local profile of an account, found by its uid in the myId column.
 */
@Table(name = "db_user")
public class BeanSQLAccountInfo {

    /**
     * Database key of the row, kept in column id; it is separate from the account uid held in
     * myId.
     */
    @Id(column = "id")
    private int id;
    @Property(column = "myId")
    private String uid;
    @Property(column = "mobile")
    private String mobile;
    /**
     * MAC of the bound environment device.
     */
    @Property(column = "deviceIdEnvbao")
    private String deviceIdEnvbao;
    @Property(column = "deviceIdBand")
    private String deviceIdBand;
    /**
     * Serial of the bound device; a measurement saved for the account copies this value through
     * setEnvbaoSn.
     */
    @Property(column = "devicesn")
    private String devicesn;
    @Property(column = "mcuno")
    private String mcuno;
    /**
     * 1 once an environment device is bound.
     */
    @Property(column = "device_envbao_bind_state")
    private int device_envbao_bind_state;
    @Property(column = "wxNickName")
    private String wxNickName;
    @Property(column = "wxHeadImgUrl")
    private String wxHeadImgUrl;
    /**
     * The column MethodDB_Account lists by; nothing sets it, so it stays 0.
     */
    @Property(column = "utime")
    private long utime;

    /**
     * Fills the myId column, the value the row is looked up by; Given stores the uid that the
     * registration returned.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDeviceIdEnvbao() {
        return deviceIdEnvbao;
    }

    public void setDeviceIdEnvbao(String deviceIdEnvbao) {
        this.deviceIdEnvbao = deviceIdEnvbao;
    }

    public String getDeviceIdBand() {
        return deviceIdBand;
    }

    public String getDevicesn() {
        return devicesn;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }

    public String getMcuno() {
        return mcuno;
    }

    public void setMcuno(String mcuno) {
        this.mcuno = mcuno;
    }

    /**
     * Expects 1 once an environment device is bound; any other int is stored as given.
     */
    public void setDevice_envbao_bind_state(int device_envbao_bind_state) {
        this.device_envbao_bind_state = device_envbao_bind_state;
    }

    public String getWxNickName() {
        return wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public String getWxHeadImgUrl() {
        return wxHeadImgUrl;
    }

    public void setWxHeadImgUrl(String wxHeadImgUrl) {
        this.wxHeadImgUrl = wxHeadImgUrl;
    }
}
