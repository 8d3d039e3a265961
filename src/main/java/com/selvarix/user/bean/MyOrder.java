/*
 * One order in MyOrderBean's list: order number, creation time, total fee, type and state, each
 * mapped from the JSON key of the same name.
 */
package com.selvarix.user.bean;

/**
 * 功能：我的订单
 */
public class MyOrder {

    private String order_no;
    /**
     * Kept as the server's text, with no date parsing.
     */
    private String create_time;
    /**
     * A double, so totals may show binary rounding error unless formatted.
     */
    private double total_fee;
    private String type;
    /**
     * Integer state code as sent by the server. It reads 0 when the key is absent.
     */
    private int order_state;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public double getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(double total_fee) {
        this.total_fee = total_fee;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder_state() {
        return order_state;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }
}
