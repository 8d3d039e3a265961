/*
 * Image upload result: image_url sits at the top level beside success and msg, not under a data
 * object.
 */
package com.selvarix.user.bean;

/**
 * 功能：上传图片结果
 */
public class ImageBean extends BaseResultBean {

    private String image_url;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
