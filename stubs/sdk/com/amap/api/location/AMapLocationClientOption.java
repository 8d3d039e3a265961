// Stand-in for AMap's location options (Android's last known position answers whatever they are).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode locationMode) {
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    public void setHttpTimeOut(long httpTimeOut) {
    }
}
