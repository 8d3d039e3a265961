/*
 * Friend request list response: data.friendList holds the NewFriend entries. It stays null when
 * that key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：好友请求列表
 */
public class NewFriendBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The same key name as in FriendBean, but here each entry is read as a NewFriend.
         */
        private List<NewFriend> friendList;

        public List<NewFriend> getFriendList() {
            return friendList;
        }

        public void setFriendList(List<NewFriend> friendList) {
            this.friendList = friendList;
        }
    }
}
