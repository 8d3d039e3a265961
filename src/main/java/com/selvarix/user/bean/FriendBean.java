/*
 * Friend list response: data.friendList holds the Friend entries, read from the key friendList. It
 * stays null when that key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：好友列表
 */
public class FriendBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<Friend> friendList;

        public List<Friend> getFriendList() {
            return friendList;
        }

        public void setFriendList(List<Friend> friendList) {
            this.friendList = friendList;
        }
    }
}
