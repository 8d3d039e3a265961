/*
 * Top-up options response. The list is nested twice, so the JSON shape is {"data":{"data":[…]}}
 * and getData().getData() returns the Recharge entries.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：充值选项
 */
public class RechargeBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<Recharge> data;

        public List<Recharge> getData() {
            return data;
        }

        public void setData(List<Recharge> data) {
            this.data = data;
        }
    }
}
