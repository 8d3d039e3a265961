/*
 * Holds one user's profile as plain data: ids, tokens, phone, passwords, names, location, city,
 * status, balance, counts, level, sex, birthday and codes, each read or replaced directly by its
 * accessor. It implements Serializable, and every field is a primitive or a String, so an instance
 * goes through Java serialization as it stands.
 */
package com.selvarix.user.bean;

import java.io.Serializable;

/**
 * 功能：用户信息实体
 */

public class UserBean implements Serializable {


    /**
     * user_id
     */
    private int user_id;

    /**
     * 微信ID
     */
    private String union_id;

    /**
     * 融云token
     */
    private String rong_token;
    /**
     * 手机号
     */
    private String user_phone;
    /**
     * 密码
     */
    private String user_pwd;

    /**
     * 静默登陆
     */
    private String is_old;
    /**
     * 用户头像
     */
    private String user_img_url;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 用户纬度
     */
    private double user_lat;
    /**
     * 用户经度
     */
    private double user_log;
    /**
     * 常用城市
     */
    private String usual_city;
    /**
     * 用户状态
     */
    private int user_state;
    /**
     * 余额
     */
    private double user_balance;

    /**
     * 红包数
     */
    private int red_bao_num;
    /**
     * 信誉积分
     */
    private int credit;
    /**
     * 用户等级
     */
    private int user_level;
    /**
     * 性别
     */
    private int user_sex;
    /**
     * 生日
     */
    private String user_birthday;
    /**
     * 收藏的店铺数
     */
    private int collection_num;
    /**
     * 支付密码
     */
    private String pay_pwd;
    /**
     * 支付密码状态
     */
    private String pay_pwd_state;


    private String invet_code;

    /**
     * Latitude and longitude are doubles that read 0.0 until set, a value a caller cannot tell
     * from a real 0.0 position.
     */
    public double getUser_lat() {
        return user_lat;
    }

    public void setUser_lat(double user_lat) {
        this.user_lat = user_lat;
    }

    public double getUser_log() {
        return user_log;
    }

    public void setUser_log(double user_log) {
        this.user_log = user_log;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The balance is a binary double, so adding 0.1 and 0.2 yields 0.30000000000000004, and
     * display code chooses the rounding.
     */
    public double getUser_balance() {
        return user_balance;
    }

    public void setUser_balance(double user_balance) {
        this.user_balance = user_balance;
    }

    /**
     * user_state is an int, so an unset state reads as 0.
     */
    public int getUser_state() {
        return user_state;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    /**
     * collection_num is a count kept by itself, and nothing here ties it to any list of Collection
     * entries, so it changes only through its setter.
     */
    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getUser_img_url() {
        return user_img_url;
    }

    public void setUser_img_url(String user_img_url) {
        this.user_img_url = user_img_url;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUsual_city() {
        return usual_city;
    }

    public void setUsual_city(String usual_city) {
        this.usual_city = usual_city;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * user_sex is an int here, while Friend keeps friend_sex as a String, so values moved between
     * the two beans need conversion.
     */
    public int getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(int user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_birthday() {
        return user_birthday;
    }

    public void setUser_birthday(String user_birthday) {
        this.user_birthday = user_birthday;
    }

    /**
     * credit is an int total, while each Credit bean carries its own change_score int.
     */
    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    /**
     * red_bao_num is an int count that reads 0 when unset.
     */
    public int getRed_bao_num() {
        return red_bao_num;
    }

    public void setRed_bao_num(int red_bao_num) {
        this.red_bao_num = red_bao_num;
    }

    public String getRong_token() {
        return rong_token;
    }

    public void setRong_token(String rong_token) {
        this.rong_token = rong_token;
    }

    /**
     * invet_code is text and null until set, like every String field in this class.
     */
    public String getInvet_code() {
        return invet_code;
    }

    public void setInvet_code(String invet_code) {
        this.invet_code = invet_code;
    }

    /**
     * pay_pwd_state, like is_old below, is a String rather than a boolean, so callers test it by
     * comparing text.
     */
    public String getPay_pwd_state() {
        return pay_pwd_state;
    }

    public void setPay_pwd_state(String pay_pwd_state) {
        this.pay_pwd_state = pay_pwd_state;
    }

    public String getIs_old() {
        return is_old;
    }

    public void setIs_old(String is_old) {
        this.is_old = is_old;
    }
}
