/*
 * Bean for the reply that carries WeChat Pay signing data: the base result fields plus data
 * holding the order number and a PaySignBean. PaySignBean keeps every app payment parameter as a
 * string, the timestamp included.
 */
package com.selvarix.user.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 功能：微信支付签名
 */
public class WxPayBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested data object: order_no identifies the order being paid and paySign holds the
     * parameters for the payment itself.
     */
    public static class DataBean {

        private String order_no;
        private PaySignBean paySign;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public PaySignBean getPaySign() {
            return paySign;
        }

        public void setPaySign(PaySignBean paySign) {
            this.paySign = paySign;
        }
    }

    public static class PaySignBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        @JSONField(name = "package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        /**
         * The same mapping is repeated on the getter and setter so the key stays "package" whether
         * fastjson reads or writes the value through the accessors or the field.
         */
        @JSONField(name = "package")
        public String getPackageX() {
            return packageX;
        }

        @JSONField(name = "package")
        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
