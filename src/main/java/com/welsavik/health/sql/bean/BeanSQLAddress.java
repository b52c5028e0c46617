/*
 * A mapped table row for one delivery address, with name, phone and address readable and writable
 * and the account key write-only.
 */
package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of db_address: the delivery address of an account's last order, found by the uid column.
 */
@Table(name = "db_address")
public class BeanSQLAddress {

    /**
     * Primary key of the row for the afinal mapping; no accessor is shown, so callers never set or
     * read it directly.
     */
    @Id(column = "id")
    private int id;
    /**
     * The field is named uidu but maps to the uid column, so queries must filter on "uid".
     */
    @Property(column = "uid")
    private String uidu;
    @Property(column = "name")
    private String name;
    @Property(column = "phone")
    private String phone;
    @Property(column = "address")
    private String address;

    /**
     * The only accessor for the account key; it has no getter.
     */
    public void setUidu(String uidu) {
        this.uidu = uidu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
