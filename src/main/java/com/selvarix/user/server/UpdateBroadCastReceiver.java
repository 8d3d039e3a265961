/*
 * Reports the user's position to the server on a timer. A broadcast carrying a serialized UserBean
 * under "nowUser" starts a runnable that reposts itself on the shared static handler. Each run
 * builds a LocationUtil and starts an AMap location request. Its listener stores the city and
 * coordinates in Constant's static fields, then POSTs the coordinates with the user id through
 * Volley. The runnable keeps the context and the receiver instance of the broadcast that created
 * it. Later broadcasts without a user leave that chain running; broadcasts with a user replace it.
 */
package com.selvarix.user.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.HttpUtil;
import com.selvarix.user.utils.LocationUtil;

import java.util.Map;

public class UpdateBroadCastReceiver extends BroadcastReceiver {
    /**
     * Replaced by a new LocationUtil on every timer run; only the latest one is kept.
     */
    private LocationUtil locationUtil;
    /**
     * Set from HttpUtil on each broadcast; addRequest reads it through the receiver instance that
     * the runnable keeps.
     */
    private RequestQueue mRequestQueue;
    private UserBean userBean;
    /**
     * Static, so a later receiver instance can remove the chain that an earlier instance posted.
     */
    private static Runnable runnable;
    /**
     * The handler binds to the looper of the thread that first builds a receiver, so the runnable
     * runs on that thread. Both are shared, as the system builds a receiver for each broadcast.
     */
    private static Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent) {
        mRequestQueue = HttpUtil.getRequestQueue(context);
        Bundle bundle = intent.getExtras();
        // A broadcast with no extras, or with no "nowUser" entry, changes nothing, and the running
        // chain keeps its old user.
        if (bundle != null) {
            userBean = (UserBean) bundle.getSerializable("nowUser");
            if (userBean != null) {
                // The runnable posts itself again, so after a first delay of 1000 ms it repeats
                // every 5 * 60 * 1000 = 300000 ms. A broadcast with a user replaces the chain that
                // an earlier one started.
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // getLocation returns at once; the GPS post happens later in the location
                        // listener, not before the repost below.
                        getLocation(context, userBean);
                        handler.postDelayed(this, 5 * 60 * 1000);
                        Log.d("now User = ", userBean.getUser_id() + "");
                    }
                };
                handler.postDelayed(runnable, 1000);
            }
        }
    }


    /**
     * 通过高德定位获取用户的当前位置
     *
     * @param context
     */
    private void getLocation(Context context, final UserBean userBean) {
        locationUtil = new LocationUtil(context,
                new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        if (amapLocation != null) {
                            // Only error code 0 is treated as a fix; any other code is logged, and
                            // nothing is stored or sent.
                            if (amapLocation.getErrorCode() == 0) {
                                // Constant's static fields are updated before the POST, so other
                                // code reading them sees the new fix even if the request fails.
                                Constant.CITY_NOW = amapLocation.getCity();
                                Constant.LAT_NOW = amapLocation.getLatitude();
                                Constant.LON_NOW = amapLocation.getLongitude();
                                if (userBean != null) {
                                    sendNowGPS(userBean.getUser_id() + "",
                                            amapLocation.getLatitude(),
                                            amapLocation.getLongitude());
                                }
                            } else {
                                // 定位失败:errCode
                                Log.e("AmapError", "location Error, ErrCode:"
                                        + amapLocation.getErrorCode() + ", errInfo:"
                                        + amapLocation.getErrorInfo());
                            }
                        }
                    }
                });
        locationUtil.startLocation();
    }

    /**
     * 发送定位之后的位置
     *
     * @param user_id
     * @param lat
     * @param lon
     */
    private void sendNowGPS(final String user_id, final double lat, final double lon) {
        // Only a user id that is blank after trimming skips the request.
        if (!TextUtils.isEmpty(user_id.trim())) {
            String url = "https://203.0.113.10/yxServer/user/update/gps.action";
            BaseRequest request = new BaseRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i("定时发送广播", s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the body. It starts from BaseRequest's
                    // getMap and adds the id and coordinates, each as Java's double text; for
                    // example, longitude 116.397 is sent as "user_log"="116.397".
                    Map<String, String> params = getMap();
                    params.put("user_id", user_id);
                    params.put("user_log", lon + "");
                    params.put("user_lat", lat + "");
                    return params;
                }
            };
            addRequest(request);
        }
    }

    /**
     * 将请求加入队列
     *
     * @param request
     */
    private void addRequest(Request request) {
        // 设置超时时间
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        // With the retry policy set just above, Volley waits 3000 ms and then retries once; the
        // 1.0 multiplier adds 3000 × 1.0 to the timeout, so the retry waits 6000 ms.
        mRequestQueue.add(request);
    }
}
