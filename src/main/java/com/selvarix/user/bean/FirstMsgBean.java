/*
 * Response bundling the newest system message and the newest friend request. data.sysMsg is a
 * SystemMessage and data.friendMsg is a NewFriend, and either is null when its key is absent.
 */
package com.selvarix.user.bean;

/**
 * 功能：最新的系统消息和好友请求
 */
public class FirstMsgBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private SystemMessage sysMsg;
        private NewFriend friendMsg;

        public SystemMessage getSysMsg() {
            return sysMsg;
        }

        public void setSysMsg(SystemMessage sysMsg) {
            this.sysMsg = sysMsg;
        }

        public NewFriend getFriendMsg() {
            return friendMsg;
        }

        public void setFriendMsg(NewFriend friendMsg) {
            this.friendMsg = friendMsg;
        }
    }
}
