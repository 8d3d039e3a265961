/*
 * Holds an info string and a nested PoiData, whose only field is a list of TestPoi.
 */
package com.selvarix.user.bean;

import java.util.List;

public class TestBean {

    private String info;
    private PoiData regeocode;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public PoiData getRegeocode() {
        return regeocode;
    }

    public void setRegeocode(PoiData regeocode) {
        this.regeocode = regeocode;
    }

    /**
     * PoiData is a non-static inner class, so each instance is tied to an enclosing TestBean and
     * is created through one.
     */
    public class PoiData {

        private List<TestPoi> pois;

        public List<TestPoi> getPois() {
            return pois;
        }

        public void setPois(List<TestPoi> pois) {
            this.pois = pois;
        }

    }
}
