/*
 * Response to the payment signing request. It adds a data object to the inherited success and msg
 * fields, carrying the signed payment string and the order number it belongs to.
 */
package com.selvarix.user.bean;

/**
 * 功能：支付宝签名
 */
public class ALiPayBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Signed payment string, kept exactly as the server returned it.
         */
        private String paySign;
        private String order_no;

        public String getPaySign() {
            return paySign;
        }

        public void setPaySign(String paySign) {
            this.paySign = paySign;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }
}
