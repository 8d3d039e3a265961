/*
 * Order list response: data.orderList holds the MyOrder entries, read from the key orderList. It
 * stays null when the key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：订单列表
 */
public class MyOrderBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<MyOrder> orderList;

        public List<MyOrder> getOrderList() {
            return orderList;
        }

        public void setOrderList(List<MyOrder> orderList) {
            this.orderList = orderList;
        }
    }
}
