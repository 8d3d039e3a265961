/*
 * Holds one saved entry as plain data: name, area, phone and image path as text, position and
 * distance as doubles, and three int ids. Accessors only read or replace a field, with no
 * validation, so unset text is null and unset numbers are 0.
 */
package com.selvarix.user.bean;

/**
 * 功能：收藏店铺bena
 */

public class Collection {

    /**
     * coll_id and collection_id are separate fields with their own accessors, and setting one
     * never updates the other.
     */
    private int coll_id;
    private String qps_name;
    private String qps_area;

    private String qps_door_img;
    private double qps_log;
    private double qps_lat;
    /**
     * Distance is a double here, while Friend and HomeResult's PopQpsBean keep distance as a
     * String, so values taken from those beans need parsing before they are compared with this
     * one.
     */
    private double distance;
    private int qps_id;
    private String qps_phone;

    private int collection_id;

    public int getColl_id() {
        return coll_id;
    }

    public void setColl_id(int coll_id) {
        this.coll_id = coll_id;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(int collection_id) {
        this.collection_id = collection_id;
    }

    public String getQps_phone() {
        return qps_phone;
    }

    public void setQps_phone(String qps_phone) {
        this.qps_phone = qps_phone;
    }

    public int getQps_id() {
        return qps_id;
    }

    public void setQps_id(int qps_id) {
        this.qps_id = qps_id;
    }

    public String getQps_door_img() {
        return qps_door_img;
    }

    public void setQps_door_img(String qps_door_img) {
        this.qps_door_img = qps_door_img;
    }

    public String getQps_name() {
        return qps_name;
    }

    public void setQps_name(String qps_name) {
        this.qps_name = qps_name;
    }

    public double getQps_log() {
        return qps_log;
    }

    public void setQps_log(double qps_log) {
        this.qps_log = qps_log;
    }

    public double getQps_lat() {
        return qps_lat;
    }

    public void setQps_lat(double qps_lat) {
        this.qps_lat = qps_lat;
    }

    public String getQps_area() {
        return qps_area;
    }

    public void setQps_area(String qps_area) {
        this.qps_area = qps_area;
    }
}
