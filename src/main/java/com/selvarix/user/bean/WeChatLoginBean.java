/*
 * Bean for the WeChat login reply: the base result fields plus a nested data object carrying an
 * int wx_state and a UserBean userInfo, each reached through its own getter and setter pair.
 */
package com.selvarix.user.bean;

/**
 * 功能：微信登录结果
 */
public class WeChatLoginBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int wx_state;
        private UserBean userInfo;

        public int getWx_state() {
            return wx_state;
        }

        public void setWx_state(int wx_state) {
            this.wx_state = wx_state;
        }

        public UserBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserBean userInfo) {
            this.userInfo = userInfo;
        }
    }
}
