/*
 * Nearby-rooms response. It reuses the nested HomeResult.DataBean.PopQpsBean type for each entry,
 * and the list sits under the key userList.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：附近的棋牌室列表
 */
public class NearbyRoomBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The key name is userList, not a room-specific name, so the JSON must use userList for
         * rooms to be read.
         */
        private List<HomeResult.DataBean.PopQpsBean> userList;

        public List<HomeResult.DataBean.PopQpsBean> getUserList() {
            return userList;
        }

        public void setUserList(List<HomeResult.DataBean.PopQpsBean> userList) {
            this.userList = userList;
        }
    }
}
