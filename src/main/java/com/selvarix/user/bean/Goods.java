/*
 * A shop item: id, name, image, unit price and purchase count. It is Serializable, so it can be
 * passed between screens in a Bundle or Intent.
 */
package com.selvarix.user.bean;

import java.io.Serializable;

/**
 * 功能：店铺商品
 */
public class Goods implements Serializable {

    private int good_id;
    private String good_name;
    private String good_image;
    /**
     * A double, so sums of prices may carry binary rounding error and need rounding before
     * display.
     */
    private double price;
    /**
     * Quantity chosen by the user. It is a primitive, so it reads 0 when the key is missing.
     */
    private int buy_num;

    public int getGood_id() {
        return good_id;
    }

    public void setGood_id(int good_id) {
        this.good_id = good_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getGood_image() {
        return good_image;
    }

    public void setGood_image(String good_image) {
        this.good_image = good_image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }
}
