/*
 * Response after a payment: data.score holds the points earned. It is an int, so it reads 0 when
 * the key is missing.
 */
package com.selvarix.user.bean;

/**
 * 功能：支付获得的积分
 */
public class SuccessBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int score;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
