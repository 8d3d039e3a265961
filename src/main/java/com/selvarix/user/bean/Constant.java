/*
 * Gathers app-wide values in static fields: fixed codes, keys and a permission list, plus
 * non-final fields such as the current city and coordinates that any class can read and reassign
 * at run time. These mutable fields are shared by the whole process with no locking. They keep
 * their defaults until some code sets them: null for the city and 0.0 for the coordinates.
 */
package com.selvarix.user.bean;

import android.Manifest;

public class Constant {

    // 微信APP_ID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final int M_TO_S_CODE = 101;
    public static String CITY_NOW;// 当前定位的城市
    public static double LAT_NOW;// 经纬度
    public static double LON_NOW;// 经纬度
    public static String ORDER_NO = "123";// 订单编号
    public static String TYPE = "0";
    public static String TAG = "__YX__";// log打印标签

    public static final String TO1 = "MAIN";
    public static final String TO2 = "DISCOVERY";
    public static final String TO3 = "FRIEND";
    public static final String TO4 = "MY";

    public static final String ADD_FRIEND = "add_friend";
    public static final String UPDATE_GPS = "update_gps";
    public static final String ADD_FRIEND_PERMISSION = "add_friend_permission";
    public static final String UPDATE_USER = "update_user";

    /**
     * Six Android manifest permissions held together in one array.
     */
    public static final String[] permArray = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    public static final int QUEST_CODE_ALL = 1;


}
