/*
 * Plain bean for a WeChat user's nickname, head image URL and unionid, all kept as strings and
 * exposed through getter and setter pairs with no checks or conversion.
 */
package com.selvarix.user.bean;

/**
 * 功能：微信用户信息
 */
public class WeChatUser {

    private String nickname;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
