package com.raltelio.ck2bao.android.model;

/**
 * One choice of a product spec; the price is in cents.
 */
public class SpecItemModel {

	private String itemImageUrl;
	private int productPrice;
	private String itemName;

	public SpecItemModel(String itemImageUrl, int productPrice, String itemName) {
		this.itemImageUrl = itemImageUrl;
		this.productPrice = productPrice;
		this.itemName = itemName;
	}

	public String getItemImageUrl() {
		return itemImageUrl;
	}

	public int getProductPrice() {
		return productPrice;
	}

	public String getItemName() {
		return itemName;
	}
}
