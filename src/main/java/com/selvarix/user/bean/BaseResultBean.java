/*
 * Shared envelope for server responses: a success flag and a message. The response classes in this
 * package extend it and add their own data field, and it is Serializable so the results can be
 * stored in a Bundle.
 */
package com.selvarix.user.bean;

import java.io.Serializable;

/**
 * 功能：服务器返回结果的基类
 */
public class BaseResultBean implements Serializable {

    /**
     * A primitive field, so it reads false when the JSON has no success key.
     */
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
