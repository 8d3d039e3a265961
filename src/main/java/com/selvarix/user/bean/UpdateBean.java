/*
 * User refresh response read by BaseActivity.updateUserInfo. data.userInfo holds the UserBean that
 * replaces the stored user when success is true.
 */
package com.selvarix.user.bean;

/**
 * 功能：刷新用户信息
 */
public class UpdateBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private UserBean userInfo;

        public UserBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserBean userInfo) {
            this.userInfo = userInfo;
        }
    }
}
