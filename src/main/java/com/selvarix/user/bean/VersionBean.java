/*
 * Adds one MyVersion data payload to what BaseResultBean provides; it is null until set.
 */
package com.selvarix.user.bean;

/**
 * 功能：版本数据
 */

public class VersionBean extends BaseResultBean {

    private MyVersion data;

    public MyVersion getData() {
        return data;
    }

    public void setData(MyVersion data) {
        this.data = data;
    }


}
