/*
 * Holds one friend entry as plain data, with accessors that only read or replace each field. It
 * implements Serializable, and every field is an int or a String, so a whole instance can go
 * through Java serialization as it stands.
 */
package com.selvarix.user.bean;

import java.io.Serializable;

/**
 * 功能：好友实体
 */

public class Friend implements Serializable {

    /**
     * state is an int, so an entry whose state was never set reads as 0.
     */
    private int state;
    private String letters;

    /**
     * Distance is kept as text, so any arithmetic or sorting by distance needs parsing first;
     * Collection stores its distance as a double instead.
     */
    private String distance;

    private String friend_sex;
    private String friend_nickname;

    private String friend_img_url;
    private int friend_id;
    private int friend_age;
    private int friend_level;

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFriend_sex() {
        return friend_sex;
    }

    public void setFriend_sex(String friend_sex) {
        this.friend_sex = friend_sex;
    }

    public String getFriend_img_url() {
        return friend_img_url;
    }

    public void setFriend_img_url(String friend_img_url) {
        this.friend_img_url = friend_img_url;
    }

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

    public int getFriend_level() {
        return friend_level;
    }

    public void setFriend_level(int friend_level) {
        this.friend_level = friend_level;
    }

    public int getFriend_age() {
        return friend_age;
    }

    public void setFriend_age(int friend_age) {
        this.friend_age = friend_age;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
