/*
 * Holds a single text value, extMessage, with a getter and setter; it is null until set.
 */
package com.selvarix.user.bean;

/**
 * 功能：透传消息实体
 * extMessage字段固定
 */

public class ExtrasBean {
    private String extMessage;

    public String getExtMessage() {
        return extMessage;
    }

    public void setExtMessage(String extMessage) {
        this.extMessage = extMessage;
    }
}
