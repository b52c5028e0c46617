package com.raltelio.ck2bao.android.model;

/**
 * A banner on the buy page: its image and the page it links to.
 */
public class ProductHomeModel extends ProductBuyPageModel {

	private String linkUrl;

	public ProductHomeModel(String imageUrl, String linkUrl) {
		super(imageUrl, null, null);
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
