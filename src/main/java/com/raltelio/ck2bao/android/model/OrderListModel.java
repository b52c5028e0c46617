package com.raltelio.ck2bao.android.model;

/**
 * An order in the order list: the order fields plus its number and status.
 */
public class OrderListModel extends OrderModel {

	private String order_no;
	private String orderStatus;

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
