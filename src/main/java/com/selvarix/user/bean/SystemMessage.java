/*
 * One system message: title, content, time and a link URL, all stored as strings exactly as the
 * server sends them.
 */
package com.selvarix.user.bean;

/**
 * 功能：系统消息
 */
public class SystemMessage {

    private String msg_title;
    private String msg_content;
    private String msg_time;
    /**
     * Null when the message has no link, so check it before opening.
     */
    private String msg_url;

    public String getMsg_title() {
        return msg_title;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public void setMsg_url(String msg_url) {
        this.msg_url = msg_url;
    }
}
