// Stand-in for AMap's location answer: a position with its city and street, or an error code.
package com.amap.api.location;

import android.location.Location;

/**
 * Either a copied position with error code 0 and empty city and street until set, or an error code
 * and its text.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "";
    private String city = "";
    private String street = "";

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String city, String street) {
        this.city = city;
        this.street = street;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }
}
