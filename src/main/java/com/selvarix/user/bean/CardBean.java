/*
 * Card list response: data.cardItems holds the Card entries. It stays null when that key is
 * absent, separate from the inherited success and msg.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：银行卡列表
 */
public class CardBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<Card> cardItems;

        public List<Card> getCardItems() {
            return cardItems;
        }

        public void setCardItems(List<Card> cardItems) {
            this.cardItems = cardItems;
        }
    }
}
