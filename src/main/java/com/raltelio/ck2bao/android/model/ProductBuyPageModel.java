/*
 * Holds the home image URL, id and title of one product for a buy page. All three are filled
 * through the only constructor, and setters can change each one later.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;

public class ProductBuyPageModel implements Serializable {

    private String productHomeImageUrl;
    private String productId;
    private String productTitle;

    public String getProductHomeImageUrl() {
        return productHomeImageUrl;
    }

    public void setProductHomeImageUrl(String productHomeImageUrl) {
        this.productHomeImageUrl = productHomeImageUrl;
    }

    /**
     * This is the class's only constructor, so every instance starts from the three given values.
     */
    public ProductBuyPageModel(String productHomeImageUrl, String productId, String productTitle) {
        super();
        this.productHomeImageUrl = productHomeImageUrl;
        this.productId = productId;
        this.productTitle = productTitle;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns productTitle as set by the constructor or by setProducTitle.
     */
    public String getProducTitle() {
        return productTitle;
    }

    public void setProducTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    @Override
    public String toString() {
        return "  productHomeImageUrl:" + productHomeImageUrl +
                "  productId:" + productId +
                "  productTitle:" + productTitle;
    }
}
