/*
 * Price response for a machine: data carries machine_fee and time_fee. Both are strings, not
 * numbers, so they keep the server's formatting.
 */
package com.selvarix.user.bean;

/**
 * 功能：机器的价格
 */
public class FeeBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Kept as text. Parse it to a number before doing any arithmetic with it.
         */
        private String machine_fee;
        private String time_fee;

        public String getMachine_fee() {
            return machine_fee;
        }

        public void setMachine_fee(String machine_fee) {
            this.machine_fee = machine_fee;
        }

        public String getTime_fee() {
            return time_fee;
        }

        public void setTime_fee(String time_fee) {
            this.time_fee = time_fee;
        }
    }
}
