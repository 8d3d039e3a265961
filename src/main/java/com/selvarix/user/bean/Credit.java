/*
 * Holds one credit-score change as plain data: an int id, user id, type and score, plus a time and
 * a title kept as text. Each accessor only reads or replaces its field, so unset values stay 0 or
 * null.
 */
package com.selvarix.user.bean;

/**
 * 功能：信誉积分
 */

public class Credit {

    private int id;
    private String change_time;
    private int user_id;
    private String change_title;
    /**
     * Type and score are ints, so a change that was never set reads as type 0 with score 0, which
     * cannot be told apart from one set to those values.
     */
    private int change_type;
    private int change_score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getChange_title() {
        return change_title;
    }

    public void setChange_title(String change_title) {
        this.change_title = change_title;
    }

    public int getChange_type() {
        return change_type;
    }

    public void setChange_type(int change_type) {
        this.change_type = change_type;
    }

    public int getChange_score() {
        return change_score;
    }

    public void setChange_score(int change_score) {
        this.change_score = change_score;
    }
}
