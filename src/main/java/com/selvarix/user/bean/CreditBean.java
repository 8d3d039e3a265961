/*
 * Points detail response: data.scoreList holds the Credit entries, filled from the JSON key
 * scoreList. It stays null when that key is missing.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：积分明细
 */
public class CreditBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<Credit> scoreList;

        public List<Credit> getScoreList() {
            return scoreList;
        }

        public void setScoreList(List<Credit> scoreList) {
            this.scoreList = scoreList;
        }
    }
}
