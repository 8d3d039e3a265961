/*
 * Order creation response: data.order_no holds the number of the new order, alongside the
 * inherited success flag and message.
 */
package com.selvarix.user.bean;

/**
 * 功能：创建订单
 */
public class OrderBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String order_no;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }
}
