/*
 * One friend request: the requester's id, nickname, avatar, age, two text fields, a creation time
 * and an integer state. Each field maps from the JSON key of the same name.
 */
package com.selvarix.user.bean;

/**
 * 功能：好友请求
 */
public class NewFriend {

    private int friend_id;
    private String friend_nickname;
    private String friend_img_url;
    /**
     * A primitive, so it reads 0 when the key is absent.
     */
    private int friend_age;
    /**
     * content and friend_content are separate JSON keys, and each is read and kept as its own
     * value.
     */
    private String content;
    private String friend_content;
    /**
     * Kept as the server's text, with no date parsing.
     */
    private String create_time;
    /**
     * Integer state code as sent. It reads 0 when the key is missing.
     */
    private int state;

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_nickname() {
        return friend_nickname;
    }

    public void setFriend_nickname(String friend_nickname) {
        this.friend_nickname = friend_nickname;
    }

    public String getFriend_img_url() {
        return friend_img_url;
    }

    public void setFriend_img_url(String friend_img_url) {
        this.friend_img_url = friend_img_url;
    }

    public int getFriend_age() {
        return friend_age;
    }

    public void setFriend_age(int friend_age) {
        this.friend_age = friend_age;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFriend_content() {
        return friend_content;
    }

    public void setFriend_content(String friend_content) {
        this.friend_content = friend_content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
