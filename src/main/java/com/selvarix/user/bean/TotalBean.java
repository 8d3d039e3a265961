/*
 * Invite reward total response: data.total_money is a string, so the amount keeps the server's
 * formatting and needs parsing before any arithmetic.
 */
package com.selvarix.user.bean;

/**
 * 功能：邀请返利总额
 */
public class TotalBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String total_money;

        public String getTotal_money() {
            return total_money;
        }

        public void setTotal_money(String total_money) {
            this.total_money = total_money;
        }
    }
}
