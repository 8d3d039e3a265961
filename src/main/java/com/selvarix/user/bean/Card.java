/*
 * One bank card entry inside CardBean's list. The id is numeric, while the bank name and card
 * number are strings taken from the matching JSON keys.
 */
package com.selvarix.user.bean;

/**
 * 功能：银行卡
 */
public class Card {

    private int card_id;
    private String card_name;
    /**
     * A string, not a number, so its digits and any leading zeros are kept as sent.
     */
    private String card_num;

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_num() {
        return card_num;
    }

    public void setCard_num(String card_num) {
        this.card_num = card_num;
    }
}
