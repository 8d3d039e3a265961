/*
 * Response for looking up one user by id: data.userInfo holds a FriendInfo. It is null when the
 * server sends no userInfo object.
 */
package com.selvarix.user.bean;

/**
 * 功能：根据id获取好友信息
 */
public class FriendInfoBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private FriendInfo userInfo;

        public FriendInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(FriendInfo userInfo) {
            this.userInfo = userInfo;
        }
    }
}
