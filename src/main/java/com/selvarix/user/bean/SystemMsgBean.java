/*
 * System message list response: data.msgList holds the SystemMessage entries. It stays null when
 * the key is absent.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：系统消息列表
 */
public class SystemMsgBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<SystemMessage> msgList;

        public List<SystemMessage> getMsgList() {
            return msgList;
        }

        public void setMsgList(List<SystemMessage> msgList) {
            this.msgList = msgList;
        }
    }
}
