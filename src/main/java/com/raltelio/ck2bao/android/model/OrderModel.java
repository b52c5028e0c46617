/*
 * Carries one purchase order as a mutable bean: buyer and product ids, the chosen spec and its
 * image, quantity and money fields, recipient delivery details, fapiao, channel, client_ip and a
 * prize flag. Every accessor stores or returns its field as given with no checks, so fields can be
 * set in any order, and unset ones stay null, 0 or false. No method here computes amount from qty
 * and price. toString joins all fields into one line.
 */
package com.raltelio.ck2bao.android.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the members, and any change to the
 * fields alters it.
 */
public class OrderModel implements Serializable {
    private String userid;
    private String skuid;

    private String selectedSpecImageUrl;
    private String subject;
    private String productName;
    private String selectedSpec;
    private String body;
    private int qty;// quantity 数量；
    /**
     * price and amount are plain ints with no unit fixed by this class. For example, with qty 2
     * and price 300, amount still holds whatever was last set; it is 600 only if a caller sets it
     * to 600.
     */
    private int price;
    private int amount;
    private String receipientName;
    private String receipientMobilePhoneNumber;
    private String receipientAddress;
    private String fapiao;
    private String channel;
    private String client_ip;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * isPrize is declared between the accessors but is an ordinary private field. Its accessors
     * are isPrize() and setPrize(), following the boolean naming pattern.
     */
    private boolean isPrize;

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getSelectedSpecImageUrl() {
        return selectedSpecImageUrl;
    }

    public void setSelectedSpecImageUrl(String selectedSpecImageUrl) {
        this.selectedSpecImageUrl = selectedSpecImageUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSelectedSpec() {
        return selectedSpec;
    }

    public void setSelectedSpec(String selectedSpec) {
        this.selectedSpec = selectedSpec;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getReceipientName() {
        return receipientName;
    }

    public void setReceipientName(String receipientName) {
        this.receipientName = receipientName;
    }

    public String getReceipientMobilePhoneNumber() {
        return receipientMobilePhoneNumber;
    }

    public void setReceipientMobilePhoneNumber(String receipientMobilePhoneNumber) {
        this.receipientMobilePhoneNumber = receipientMobilePhoneNumber;
    }

    public String getReceipientAddress() {
        return receipientAddress;
    }

    public void setReceipientAddress(String receipientAddress) {
        this.receipientAddress = receipientAddress;
    }

    public String getFapiao() {
        return fapiao;
    }

    public void setFapiao(String fapiao) {
        this.fapiao = fapiao;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public boolean isPrize() {
        return isPrize;
    }

    public void setPrize(boolean isPrize) {
        this.isPrize = isPrize;
    }

    @Override
    public String toString() {
        // Spacing between the labels is not uniform, so code that parses this text cannot rely on
        // a single delimiter. Every field appears, and null values show as the text null.
        return "userid:" + userid + " skuid:" + skuid + "  selectedSpecImageUrl:" + selectedSpecImageUrl +
                "  subject:" + subject +
                "  productName:" + productName +
                "  selectedSpec:" + selectedSpec +
                "  body:" + body +
                "  qty:" + qty +
                "  price:" + price +
                "  amount:" + amount +
                "  receipientName:" + receipientName +
                "  receipientMobilePhoneNumber:" + receipientMobilePhoneNumber +
                "  receipientAddress:" + receipientAddress +
                "  fapiao:" + fapiao +
                "  channel:" + channel +
                "  client_ip:" + client_ip +
                " isPrize:" + isPrize;
    }
}
