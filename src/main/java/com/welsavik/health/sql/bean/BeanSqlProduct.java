/*
 * Maps one row of the db_product_data SQLite table onto a Java object through afinal's @Table, @Id
 * and @Property annotations, each column string equal to its field name. Apart from the int id,
 * every field is a String, with plain getters and setters that read or overwrite it and no checks
 * or call order.
 */
package com.welsavik.health.sql.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "db_product_data")
public class BeanSqlProduct {

    /**
     * id is the key column and is 0 until set; objectId and productId are separate String columns,
     * and nothing here links them to id.
     */
    @Id(column = "id")
    private int id;
    @Property(column = "uid")
    private String uid;
    @Property(column = "objectId")
    private String objectId;
    @Property(column = "productDescription")
    private String productDescription;
    /**
     * The field and its column string share this exact spelling, so renaming one without the other
     * breaks the match with the stored column.
     */
    @Property(column = "productDeatilImageUrl")
    private String productDeatilImageUrl;
    @Property(column = "productHomeImageUrl")
    private String productHomeImageUrl;
    @Property(column = "productId")
    private String productId;
    /**
     * A single String column; any list of image addresses is held as whatever text the caller
     * sets, with no splitting here.
     */
    @Property(column = "productImagesUrls")
    private String productImagesUrls;
    @Property(column = "productName")
    private String productName;
    @Property(column = "productSpecs")
    private String productSpecs;
    /**
     * producTitle is a column of its own, separate from productName.
     */
    @Property(column = "producTitle")
    private String producTitle;

    /**
     * Getters return fields as they are and setters overwrite them, taking null for String fields
     * without complaint.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductDeatilImageUrl() {
        return productDeatilImageUrl;
    }

    public void setProductDeatilImageUrl(String productDeatilImageUrl) {
        this.productDeatilImageUrl = productDeatilImageUrl;
    }

    public String getProductHomeImageUrl() {
        return productHomeImageUrl;
    }

    public void setProductHomeImageUrl(String productHomeImageUrl) {
        this.productHomeImageUrl = productHomeImageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductImagesUrls() {
        return productImagesUrls;
    }

    public void setProductImagesUrls(String productImagesUrls) {
        this.productImagesUrls = productImagesUrls;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductSpecs() {
        return productSpecs;
    }

    public void setProductSpecs(String productSpecs) {
        this.productSpecs = productSpecs;
    }

    public String getProducTitle() {
        return producTitle;
    }

    public void setProducTitle(String producTitle) {
        this.producTitle = producTitle;
    }


}
