/*
 * Holds one recharge entry as plain data: an int id and two money amounts kept as text, each read
 * or replaced directly by its accessor.
 */
package com.selvarix.user.bean;

public class Recharge {

    private int recharge_id;
    /**
     * The amounts are Strings, so any arithmetic on them needs parsing first.
     */
    private String recharge_money;
    private String reward_money;

    public int getRecharge_id() {
        return recharge_id;
    }

    public void setRecharge_id(int recharge_id) {
        this.recharge_id = recharge_id;
    }

    public String getRecharge_money() {
        return recharge_money;
    }

    public void setRecharge_money(String recharge_money) {
        this.recharge_money = recharge_money;
    }

    public String getReward_money() {
        return reward_money;
    }

    public void setReward_money(String reward_money) {
        this.reward_money = reward_money;
    }
}
