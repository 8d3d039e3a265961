/*
 * Extends Volley's StringRequest, passing both constructor forms straight to it. It adds getMap,
 * which gathers the common parameters subclasses can send: a fixed app id and channel, the stored
 * user id when present, and device identifiers.
 */
package com.selvarix.user.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.selvarix.user.application.CardApplication;
import com.selvarix.user.bean.UserBean;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest extends StringRequest {

    @SuppressWarnings("unchecked")
    protected Map<String, String> getMap() {
        Map map = new HashMap();

        Context context = CardApplication.getCardContext();
        UserBean userBean = MySharedPrefUtil.getUser(context);
        String imei = MobileInfoUtil.getIMEI(context);
        String mac = MobileInfoUtil.getMAC(context);

        // devid is the MD5 of the IMEI joined with the MAC; both helpers return empty text on
        // failure, and if hashing throws, devid stays empty.
        String buffer = imei + mac;
        String dev_id = "";
        try {
            dev_id = MD5Util.md5Encode(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }


        map.put("appid", "10101");
        // userid is left out entirely, not sent empty, when no user is stored.
        if (userBean != null) {
            map.put("userid", userBean.getUser_id() + "");
        }
        map.put("channel", "youxiang");
        map.put("devid", dev_id);
        map.put("imei", imei);
        map.put("mac", mac);

        return map;
    }

    public BaseRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public BaseRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
