/*
 * Basic profile of another user, as returned inside FriendInfoBean: the numeric user id, nickname
 * and avatar image URL, each mapped from the JSON key of the same name.
 */
package com.selvarix.user.bean;

/**
 * 功能：好友信息
 */
public class FriendInfo {

    /**
     * A primitive, so it reads 0 when the key is absent.
     */
    private int user_id;
    private String nickname;
    private String user_img_url;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_img_url() {
        return user_img_url;
    }

    public void setUser_img_url(String user_img_url) {
        this.user_img_url = user_img_url;
    }
}
