/*
 * Adds one QPS data payload to what BaseResultBean provides; it is null until set.
 */
package com.selvarix.user.bean;

/**
 * 功能：获取店铺详情
 */

public class DetailBean extends BaseResultBean {

    private QPS data;

    public QPS getData() {
        return data;
    }

    public void setData(QPS data) {
        this.data = data;
    }
}
