/*
 * Nearby-users response: data.userList holds the NearbyPeople entries, read from the key userList.
 * It stays null when that key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：附近的人列表
 */
public class NearbyBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<NearbyPeople> userList;

        public List<NearbyPeople> getUserList() {
            return userList;
        }

        public void setUserList(List<NearbyPeople> userList) {
            this.userList = userList;
        }
    }
}
