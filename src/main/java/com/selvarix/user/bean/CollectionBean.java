/*
 * Favorites list response: data.collList holds Collection entries, typed by the Collection class
 * in this package. It stays null when the key is absent.
 */
package com.selvarix.user.bean;

import java.util.List;

/**
 * 功能：收藏列表
 */
public class CollectionBean extends BaseResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<Collection> collList;

        public List<Collection> getCollList() {
            return collList;
        }

        public void setCollList(List<Collection> collList) {
            this.collList = collList;
        }
    }
}
