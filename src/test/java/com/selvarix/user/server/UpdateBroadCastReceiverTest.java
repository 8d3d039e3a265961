/*
 * Checks what the app does on the "update" broadcast carrying the logged-in user. It uploads the
 * device position to the server and keeps the city, latitude and longitude in Constant. Two
 * broadcasts in a row must produce a single GPS upload. Both tests fix the device position first,
 * then read the result from the server or from the request queue.
 */
package com.selvarix.user.server;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpdateBroadCastReceiverTest extends AppTestBase {

    @Test
    public void loginBroadcastSendsThePositionAndKeepsItForTheSearches() {
        placeDevice(31.86, 117.28, "合肥市");
        UserBean user = loggedIn();
        Intent update = new Intent("update");
        update.putExtra("nowUser", user);
        RuntimeEnvironment.getApplication().sendBroadcast(update);
        // Idling the main looper for a second lets the receiver and any delayed work it posts run
        // before the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String id = "" + user.getUser_id();
        // The stored latitude is polled because the upload completes on the request queue, not
        // within the broadcast.
        waitUntil(() -> post("user/perByUserId", "user_id", id).getJSONObject("data")
                .getJSONObject("userInfo").getDoubleValue("user_lat") == 31.86);
        JSONObject stored = post("user/perByUserId", "user_id", id).getJSONObject("data").getJSONObject("userInfo");
        assertEquals(117.28, stored.getDoubleValue("user_log"), 0);
        assertEquals("合肥市", Constant.CITY_NOW);
        assertEquals(31.86, Constant.LAT_NOW, 0);
        assertEquals(117.28, Constant.LON_NOW, 0);
    }

    @Test
    public void aSecondBroadcastKeepsOneUploadAtATime() {
        placeDevice(31.86, 117.28, "合肥市");
        UserBean user = loggedIn();
        AtomicInteger uploads = new AtomicInteger();
        // The listener sees every request finished on the app's request queue, so only URLs ending
        // in the GPS upload path are counted.
        RequestQueue.RequestFinishedListener<Object> count = r -> {
            if (r.getUrl().endsWith("/user/update/gps.action")) uploads.incrementAndGet();
        };
        HttpUtil.getRequestQueue(RuntimeEnvironment.getApplication()).addRequestFinishedListener(count);
        Intent update = new Intent("update");
        update.putExtra("nowUser", user);
        RuntimeEnvironment.getApplication().sendBroadcast(update);
        RuntimeEnvironment.getApplication().sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A fixed one-second wait is used rather than a condition, since the test must also show
        // that no second upload arrives late. The listener is removed afterwards so it stops
        // counting.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        HttpUtil.getRequestQueue(RuntimeEnvironment.getApplication()).removeRequestFinishedListener(count);
        assertEquals(1, uploads.get());
    }
}
