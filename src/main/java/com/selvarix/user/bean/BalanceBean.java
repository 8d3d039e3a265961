/*
 * Wallet detail response: data.wallet holds the list of Balance entries, parsed by the field
 * names. It is null when the key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：钱包明细
 */
public class BalanceBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null when the response has no wallet key, so callers should check before iterating.
         */
        private List<Balance> wallet;

        public List<Balance> getWallet() {
            return wallet;
        }

        public void setWallet(List<Balance> wallet) {
            this.wallet = wallet;
        }
    }
}
