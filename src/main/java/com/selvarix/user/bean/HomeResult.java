/*
 * Models a home-page response: it extends BaseResultBean and adds one data payload, a DataBean.
 * That payload gathers an int android_code and three lists, holding games, PopQpsBean entries and
 * BannerBean entries. The nested bean classes are static, so each can be created on its own
 * without an enclosing instance, and all of them implement Serializable. Accessors only read or
 * replace fields and never copy or check the lists, so callers share whatever list object was set
 * and get null when a list was never filled.
 */
package com.selvarix.user.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：首页返回结果实体
 */
public class HomeResult extends BaseResultBean implements Serializable {

    /**
     * data is null until set, so code that reads getData().getGameList() needs the payload present
     * first, or it throws NullPointerException.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each list field holds the very list object passed to its setter, so a caller that changes a
     * returned list changes the one held here.
     */
    public static class DataBean implements Serializable {
        /**
         * android_code is an int, so a payload without it reads as 0.
         */
        private int android_code;

        /**
         * gameList holds Game objects, which implement Serializable themselves.
         */
        private List<Game> gameList;
        private List<PopQpsBean> popQps;
        private List<BannerBean> banner;

        /**
         * 是否有版本更新
         */
        public int getAndroid_code() {
            return android_code;
        }

        public void setAndroid_code(int android_code) {
            this.android_code = android_code;
        }


        /**
         * 游戏的列表
         */
        public List<Game> getGameList() {
            return gameList;
        }

        public void setGameList(List<Game> gameList) {
            this.gameList = gameList;
        }

        /**
         * 推荐店铺
         */
        public List<PopQpsBean> getPopQps() {
            return popQps;
        }

        public void setPopQps(List<PopQpsBean> popQps) {
            this.popQps = popQps;
        }

        /**
         * 轮播图
         */
        public List<BannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }


        /**
         * One banner entry: an int id, an int type and a text URL, each with a plain getter and
         * setter; type reads 0 when unset.
         */
        public static class BannerBean implements Serializable {

            private int banner_id;
            private String banner_url;
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getBanner_id() {
                return banner_id;
            }

            public void setBanner_id(int banner_id) {
                this.banner_id = banner_id;
            }

            /**
             * 跳转链接
             */
            public String getBanner_url() {
                return banner_url;
            }

            public void setBanner_url(String banner_url) {
                this.banner_url = banner_url;
            }
        }


        /**
         * One entry in the popQps list, holding shop data with the same accessor pattern as the
         * other beans.
         */
        public static class PopQpsBean implements Serializable {

            /**
             * is_has_package and qps_state are ints here, while QPS keeps qps_state as a String,
             * so a state taken from one bean can be compared with the other only after conversion.
             */
            private int is_has_package;
            private int qps_id;
            private String qps_door_img;
            private String qps_linkman;
            private String qps_area;
            private String qps_city;
            /**
             * rest_time and start_time are plain text, and nothing here parses or checks their
             * format.
             */
            private String rest_time;
            private String qps_name;
            /**
             * qps_price is a double, so 0.1 plus 0.2 sums to 0.30000000000000004, and display code
             * chooses the rounding.
             */
            private double qps_price;
            private String qps_address;
            private String start_time;

            private String qps_province;
            private String qps_phone;

            private String distance;

            private int qps_state;

            /**
             * area_content is another text field, null until set, and matches the field of the
             * same name in QPS.
             */
            private String area_content;

            public String getArea_content() {
                return area_content;
            }

            public void setArea_content(String area_content) {
                this.area_content = area_content;
            }

            public int getQps_state() {
                return qps_state;
            }

            public void setQps_state(int qps_state) {
                this.qps_state = qps_state;
            }

            public String getRest_time() {
                return rest_time;
            }

            public void setRest_time(String rest_time) {
                this.rest_time = rest_time;
            }

            public int getIs_has_package() {
                return is_has_package;
            }

            public void setIs_has_package(int is_has_package) {
                this.is_has_package = is_has_package;
            }

            public int getQps_id() {
                return qps_id;
            }

            public void setQps_id(int qps_id) {
                this.qps_id = qps_id;
            }

            public String getQps_door_img() {
                return qps_door_img;
            }

            public void setQps_door_img(String qps_door_img) {
                this.qps_door_img = qps_door_img;
            }

            public String getQps_linkman() {
                return qps_linkman;
            }

            public void setQps_linkman(String qps_linkman) {
                this.qps_linkman = qps_linkman;
            }

            public String getQps_area() {
                return qps_area;
            }

            public void setQps_area(String qps_area) {
                this.qps_area = qps_area;
            }

            public String getQps_city() {
                return qps_city;
            }

            public void setQps_city(String qps_city) {
                this.qps_city = qps_city;
            }


            public String getQps_phone() {
                return qps_phone;
            }

            public void setQps_phone(String qps_phone) {
                this.qps_phone = qps_phone;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }


            public String getQps_address() {
                return qps_address;
            }

            public void setQps_address(String qps_address) {
                this.qps_address = qps_address;
            }


            public String getQps_name() {
                return qps_name;
            }

            public void setQps_name(String qps_name) {
                this.qps_name = qps_name;
            }


            public String getQps_province() {
                return qps_province;
            }

            public void setQps_province(String qps_province) {
                this.qps_province = qps_province;
            }

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }

            public double getQps_price() {
                return qps_price;
            }

            public void setQps_price(double qps_price) {
                this.qps_price = qps_price;
            }
        }
    }
}
