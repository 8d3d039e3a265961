/*
 * Wraps an AMap location client: the constructor builds the client with the caller's listener and
 * a high-accuracy, single-latest-fix option, and startLocation then begins a request whose results
 * go to that listener.
 */
package com.selvarix.user.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationUtil {

    private Context context;
    private AMapLocationListener listener;
    private String mCity;

    /**
     * Both are public and set once in the constructor; startLocation assumes mLocationClient is
     * still non-null.
     */
    public AMapLocationClient mLocationClient;
    public AMapLocationClientOption mLocationOption;


    public LocationUtil(Context context, AMapLocationListener listener) {
        this.context = context;
        this.listener = listener;
        initClient();
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }

    private void initClient() {
        /**
         * 初始化定位
         */
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(listener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取最近3s内精度最高的一次定位结果：
        mLocationOption.setOnceLocationLatest(true);
        // Network requests for a fix time out after 20000 ms, that is 20 seconds.
        mLocationOption.setHttpTimeOut(20000);
        mLocationClient.setLocationOption(mLocationOption);
    }
}
