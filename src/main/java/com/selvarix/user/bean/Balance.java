/*
 * Holds one record as plain data: a change type and an image as text, an amount as a double, a
 * time as text, and an int status, user id and record id. Each accessor only reads or replaces its
 * field, with no checks, so any value is accepted and unset fields stay null or zero.
 */
package com.selvarix.user.bean;

/**
 * 功能：充值记录实体
 */

public class Balance {

    private String wal_change_type;
    private String wal_img;

    /**
     * As a double, the amount is binary floating point, so 0.1 plus 0.2 reads back as
     * 0.30000000000000004, and display code chooses the rounding.
     */
    private double wal_change_num;
    private String wal_change_time;
    /**
     * Kept as an int, so a status that was never set reads as 0.
     */
    private int wal_stuats;

    private int user_id;

    private int wal_id;


    public String getWal_change_type() {
        return wal_change_type;
    }

    public void setWal_change_type(String wal_change_type) {
        this.wal_change_type = wal_change_type;
    }

    public String getWal_img() {
        return wal_img;
    }

    public void setWal_img(String wal_img) {
        this.wal_img = wal_img;
    }


    public double getWal_change_num() {
        return wal_change_num;
    }

    public void setWal_change_num(double wal_change_num) {
        this.wal_change_num = wal_change_num;
    }

    public String getWal_change_time() {
        return wal_change_time;
    }

    public void setWal_change_time(String wal_change_time) {
        this.wal_change_time = wal_change_time;
    }


    public int getWal_stuats() {
        return wal_stuats;
    }

    public void setWal_stuats(int wal_stuats) {
        this.wal_stuats = wal_stuats;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getWal_id() {
        return wal_id;
    }

    public void setWal_id(int wal_id) {
        this.wal_id = wal_id;

    }
}
