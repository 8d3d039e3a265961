/*
 * Order state response: data.order_state holds the current integer state of one order. It reads 0
 * when the key is absent.
 */
package com.selvarix.user.bean;

/**
 * 功能：订单状态
 */
public class StateBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int order_state;

        public int getOrder_state() {
            return order_state;
        }

        public void setOrder_state(int order_state) {
            this.order_state = order_state;
        }
    }
}
