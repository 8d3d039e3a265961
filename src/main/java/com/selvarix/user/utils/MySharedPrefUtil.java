/*
 * All values live in one private preferences file: the user as JSON under "user", a card as JSON
 * under "card", other entries under caller keys. Writes use apply, so they reach disk
 * asynchronously.
 */
package com.selvarix.user.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.selvarix.user.bean.Card;
import com.selvarix.user.bean.UserBean;

/**
 * 保存登录用户和其他本地数据
 */
public class MySharedPrefUtil {

    private static final String NAME = "card_user";
    private static final String USER = "user";
    private static final String CARD = "card";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, UserBean user) {
        getPref(context).edit().putString(USER, JSON.toJSONString(user)).apply();
    }

    public static UserBean getUser(Context context) {
        String user = getPref(context).getString(USER, null);
        return user == null ? null : JSON.parseObject(user, UserBean.class);
    }

    public static Card getCard(Context context) {
        String card = getPref(context).getString(CARD, null);
        return card == null ? null : JSON.parseObject(card, Card.class);
    }

    public static void cleanData(Context context) {
        // Clears every key in the file, the saved user and any saveData entries included.
        getPref(context).edit().clear().apply();
    }

    public static void saveData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything not Boolean is stored as text: an Integer 5 becomes "5" and null becomes
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The default's type picks the reader: a Boolean default reads a boolean and any other is cast
     * to String, so a non-String default, or a boolean key read with a String default, throws
     * ClassCastException.
     */
    public static Object getData(Context context, String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return getPref(context).getBoolean(key, (Boolean) defValue);
        }
        return getPref(context).getString(key, (String) defValue);
    }
}
