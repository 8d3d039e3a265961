/*
 * One coupon or red packet: id, integer value, title, content text and an integer state code, each
 * read from the JSON key of the same name.
 */
package com.selvarix.user.bean;

/**
 * 功能：红包
 */
public class RedBag {

    private int coupon_id;
    /**
     * An int, so a fractional value in the JSON cannot be stored in it.
     */
    private int coupon_value;
    private String coupon_title;
    private String coupon_content;
    /**
     * State code as sent by the server. It reads 0 when the key is absent.
     */
    private int coupon_state;

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public int getCoupon_value() {
        return coupon_value;
    }

    public void setCoupon_value(int coupon_value) {
        this.coupon_value = coupon_value;
    }

    public String getCoupon_title() {
        return coupon_title;
    }

    public void setCoupon_title(String coupon_title) {
        this.coupon_title = coupon_title;
    }

    public String getCoupon_content() {
        return coupon_content;
    }

    public void setCoupon_content(String coupon_content) {
        this.coupon_content = coupon_content;
    }

    public int getCoupon_state() {
        return coupon_state;
    }

    public void setCoupon_state(int coupon_state) {
        this.coupon_state = coupon_state;
    }
}
