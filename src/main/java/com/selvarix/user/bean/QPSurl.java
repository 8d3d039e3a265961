/*
 * One shop image entry: a single image_url field. It is Serializable so it can travel inside a
 * Bundle.
 */
package com.selvarix.user.bean;

import java.io.Serializable;

/**
 * 功能：店铺图片
 */
public class QPSurl implements Serializable {

    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
