/*
 * Chat token response: data.rong_token holds the token string that the client connects with. It is
 * null when the server omits it.
 */
package com.selvarix.user.bean;

/**
 * 功能：获取融云token
 */
public class TokenBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String rong_token;

        public String getRong_token() {
            return rong_token;
        }

        public void setRong_token(String rong_token) {
            this.rong_token = rong_token;
        }
    }
}
