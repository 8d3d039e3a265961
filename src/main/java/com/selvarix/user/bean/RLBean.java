/*
 * Login or register response: data is directly the UserBean, with no wrapper object.
 */
package com.selvarix.user.bean;

/**
 * 功能：登录、注册结果
 */
public class RLBean extends BaseResultBean {

    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
