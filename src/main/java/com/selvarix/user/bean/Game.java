/*
 * Holds one game entry as plain data: an int id, score and recommend flag, and name, image,
 * creation time and content as text. Accessors only read or replace fields, and because every
 * field is an int or a String, the class goes through Java serialization as it stands.
 */
package com.selvarix.user.bean;

import java.io.Serializable;

public class Game implements Serializable {

    private int game_id;
    private String game_img;
    private int game_score;
    /**
     * is_recommend is an int rather than a boolean, so callers test it by value; when unset it
     * reads as 0.
     */
    private int is_recommend;
    private String game_name;

    private String create_time;

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getGame_img() {
        return game_img;
    }

    public void setGame_img(String game_img) {
        this.game_img = game_img;
    }

    public int getGame_score() {
        return game_score;
    }

    public void setGame_score(int game_score) {
        this.game_score = game_score;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }
}
