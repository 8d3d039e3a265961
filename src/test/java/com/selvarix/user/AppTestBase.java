package com.selvarix.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocationClient;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.FileDownloadManager;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import yxserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server's stand-in on the address of the app's
 * server_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(8080);
        }
    }

    /**
     * Each test starts as a new process of the app would: no position yet, no image loader or
     * download manager left from an earlier test (their threads ended with it), Alipay unpaid.
     */
    @Before
    public void newProcess() {
        Constant.CITY_NOW = null;
        Constant.LAT_NOW = 0;
        Constant.LON_NOW = 0;
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(FileDownloadManager.class, "instance", null);
        PayTask.resultStatus = "6001";
    }

    private static final AtomicInteger phones = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    /** A phone number no user has yet. */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** Posts form parameters (name, value, ...) to the server's path and answers its JSON. */
    public static JSONObject post(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/yxServer/" + path + ".action").openConnection();
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user with the given password on the server and answers it as the server does. */
    public static UserBean newUser(String password) {
        String phone = newPhone();
        post("user/code", "phone", phone, "type", "1");
        post("user/register", "user_phone", phone, "user_pwd", password, "code", server.latestCode(phone, "1"),
                "nickname", "", "user_sex", "1", "user_img_url", "", "union_id", "");
        return post("user/login", "user_phone", phone, "user_pwd", password).getObject("data", UserBean.class);
    }

    /** A new user, saved as the app saves the user who logged in. */
    public static UserBean loggedIn() {
        UserBean user = newUser("123456");
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The device's position, as Android and its geocoder report it. */
    public static void placeDevice(double lat, double lon, String city) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(lat);
        at.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /** Idles the main looper until the condition holds: the server answers on Volley's threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                looper.idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits with the main looper's clock running as fast as real time, for screens that poll. */
    public static void inRealTime(Callable<Boolean> condition) {
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** Clicks the view showing exactly this text, or its nearest clickable parent, as a finger does. */
    public static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (v != null && !v.isClickable()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            if (v != null) {
                return v.performClick();
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static void click(Activity a, String text) {
        assertTrue("no " + text, tap(a.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a view of the screen shows, or null when the screen has no such view. */
    public static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity that the given one starts. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
