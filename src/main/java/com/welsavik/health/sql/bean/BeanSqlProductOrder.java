/*
 * Declares the columns of the db_product_order SQLite table as private fields through afinal's
 * @Table, @Id and @Property annotations, each column string equal to its field name. Apart from
 * the int id, all fields are Strings.
 */
package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "db_product_order")
public class BeanSqlProductOrder {
    /**
     * The key column; as an int it is 0 until assigned.
     */
    @Id(column = "id")
    private int id;
    @Property(column = "uid")
    private String uid;
    /**
     * amount, price and qty are Strings, so values are held as text with no numeric check in this
     * class.
     */
    @Property(column = "amount")
    private String amount;
    @Property(column = "body")
    private String body;
    @Property(column = "channel")
    private String channel;
    @Property(column = "client_ip")
    private String client_ip;
    @Property(column = "subject")
    private String subject;
    @Property(column = "fapiao")
    private String fapiao;
    /**
     * The receipient* column strings match these field spellings exactly and must be kept so to
     * reach existing columns.
     */
    @Property(column = "receipientAddress")
    private String receipientAddress;
    @Property(column = "receipientMobilePhoneNumber")
    private String receipientMobilePhoneNumber;
    @Property(column = "receipientName")
    private String receipientName;
    @Property(column = "skuid")
    private String skuid;
    @Property(column = "price")
    private String price;
    @Property(column = "productName")
    private String productName;
    @Property(column = "qty")
    private String qty;
    /**
     * selectedSpec and selectedSpecImageUrl are separate columns; neither is derived from the
     * other here.
     */
    @Property(column = "selectedSpec")
    private String selectedSpec;
    @Property(column = "selectedSpecImageUrl")
    private String selectedSpecImageUrl;

}
