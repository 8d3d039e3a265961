/*
 * Response naming the bank that a card number belongs to. The name sits at data.card_name, beside
 * the inherited success flag and message.
 */
package com.selvarix.user.bean;

/**
 * 功能：银行卡号所属银行
 */
public class BankNameBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String card_name;

        public String getCard_name() {
            return card_name;
        }

        public void setCard_name(String card_name) {
            this.card_name = card_name;
        }
    }
}
