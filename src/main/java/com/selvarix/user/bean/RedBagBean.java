/*
 * Coupon list response: data.couponList holds the RedBag entries, read from the key couponList. It
 * stays null when the key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：红包列表
 */
public class RedBagBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<RedBag> couponList;

        public List<RedBag> getCouponList() {
            return couponList;
        }

        public void setCouponList(List<RedBag> couponList) {
            this.couponList = couponList;
        }
    }
}
