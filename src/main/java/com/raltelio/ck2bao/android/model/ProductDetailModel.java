package com.raltelio.ck2bao.android.model;

import com.welsavik.health.sql.bean.BeanSqlProduct;

/**
 * A product as the goods detail screen shows it: the stored product fields plus the prize flag,
 * the share texts and the buy button status.
 */
public class ProductDetailModel extends BeanSqlProduct {

	private boolean prize;
	private String shareText;
	private String shareTitle;
	private String status;

	public boolean isPrize() {
		return prize;
	}

	public void setPrize(boolean prize) {
		this.prize = prize;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
