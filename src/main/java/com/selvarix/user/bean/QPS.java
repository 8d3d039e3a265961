/*
 * Holds one shop's detail as plain data. Names, address, phone, times, score, state and a
 * collection flag are text; images and goods are two lists; the position is two doubles. Accessors
 * only read or replace each field, and the list setters keep the passed list object itself, so
 * later changes by the caller show through here.
 */
package com.selvarix.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：店铺详情实体
 */

public class QPS implements Serializable {

    private String start_time;
    private String area_content;
    private String qps_address;
    private String qps_phone;
    private String rest_time;
    private String qps_name;
    /**
     * qps_score is text, so ordering by score needs parsing; even a numeric-looking value such as
     * "4.5" is still a String here.
     */
    private String qps_score;

    /**
     * qps_state and is_collection are Strings here, whereas PopQpsBean keeps qps_state as an int,
     * so checks on these fields compare text, not numbers.
     */
    private String qps_state;
    private String is_collection;
    private List<QPSurl> qpsImgList;
    private List<Goods> goodList;

    /**
     * Both coordinates are doubles that read 0.0 when unset, and a caller cannot tell that apart
     * from a real value of 0.0.
     */
    private double qps_log;
    private double qps_lat;

    public double getQps_lat() {
        return qps_lat;
    }

    public void setQps_lat(double qps_lat) {
        this.qps_lat = qps_lat;
    }

    public double getQps_log() {
        return qps_log;
    }

    public void setQps_log(double qps_log) {
        this.qps_log = qps_log;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public List<Goods> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<Goods> goodList) {
        this.goodList = goodList;
    }

    public String getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(String is_collection) {
        this.is_collection = is_collection;
    }

    public String getQps_state() {
        return qps_state;
    }

    public void setQps_state(String qps_state) {
        this.qps_state = qps_state;
    }

    public List<QPSurl> getQpsImgList() {
        return qpsImgList;
    }

    public void setQpsImgList(List<QPSurl> qpsImgList) {
        this.qpsImgList = qpsImgList;
    }

    public String getRest_time() {
        return rest_time;
    }

    public void setRest_time(String rest_time) {
        this.rest_time = rest_time;
    }

    public String getQps_phone() {
        return qps_phone;
    }

    public void setQps_phone(String qps_phone) {
        this.qps_phone = qps_phone;
    }

    public String getQps_address() {
        return qps_address;
    }

    public void setQps_address(String qps_address) {
        this.qps_address = qps_address;
    }

    public String getQps_name() {
        return qps_name;
    }

    public void setQps_name(String qps_name) {
        this.qps_name = qps_name;
    }

    public String getArea_content() {
        return area_content;
    }

    public void setArea_content(String area_content) {
        this.area_content = area_content;
    }

    public String getQps_score() {
        return qps_score;
    }

    public void setQps_score(String qps_score) {
        this.qps_score = qps_score;
    }


}
