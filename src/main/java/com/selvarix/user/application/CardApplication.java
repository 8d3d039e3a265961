/*
 * Application object that starts the app's libraries and holds process-wide state: a static
 * instance and context, the Volley request queue and the WeChat API handle. onCreate sets up QR
 * scanning and JPush, and, only in the main or RongIM push process, RongIM with its message
 * templates. It then registers this object as the RongIM connection listener, along with a user
 * info provider that loads profiles over HTTP. When RongIM reports that the account signed in
 * elsewhere, onChanged clears stored data, logs out, clears the push alias through jHandler and
 * posts to handler, which shows a dialog leading to the login screen.
 */
package com.selvarix.user.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.selvarix.user.R;
import com.selvarix.user.bean.FriendInfo;
import com.selvarix.user.bean.FriendInfoBean;
import com.selvarix.user.message.ContactNotificationMessageProvider;
import com.selvarix.user.message.TestMessage;
import com.selvarix.user.message.TestMessageProvider;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.HttpUtil;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.CenterDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.RealTimeLocationMessageProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.ipc.RongExceptionHandler;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class CardApplication extends MultiDexApplication implements RongIMClient.ConnectionStatusListener, RongIM.LocationProvider {
    /**
     * Stored by onCreate and returned by getApplication.
     */
    private static CardApplication instance = null;
    private RequestQueue requestQueue;
    /**
     * Application context stored in onCreate; getCardContext returns null before that.
     */
    private static Context context;
    /**
     * Last profile fetched by findFriendById; each successful response overwrites it.
     */
    private UserInfo userInfo = null;//用户信息
    /**
     * 微信
     */
    public static IWXAPI api;

    /**
     * Returns the instance stored by onCreate; if called before that, it stores and returns a
     * newly constructed object instead.
     */
    public static CardApplication getApplication() {
        if (instance == null) {
            instance = new CardApplication();
        }
        return instance;
    }

    public static Context getCardContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static accessors work for everything initialized below.
        instance = this;
        context = getApplicationContext();
        ZXingLibrary.initDisplayOpinion(this);
        // Queue used by addRequest; getRequestQueue falls back to HttpUtil while this is still
        // null.
        requestQueue = HttpUtil.getRequestQueue(this);
        /**
         * 极光
         */
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);            // 初始化 JPush
        /**
         * 融云
         */
        /**
         *OnCreate 会被多个进程重入，这段保护代码，确保只有您需要使用 RongIM 的进程和 Push 进程执行了 init。
         * io.rong.push 为融云 push 进程名称，不可修改。
         */
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            RongIM.init(this);
            RongIM.setLocationProvider(this);
            // Replaces this process's default uncaught-exception handler with RongIM's.
            Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
            /**
             * 注册自定义消息
             */
            try {
                // The registrations sit in a try block, so a failure is printed and startup
                // continues.
                RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
                RongIM.registerMessageTemplate(new RealTimeLocationMessageProvider());
                RongIM.registerMessageType(TestMessage.class);
                RongIM.registerMessageTemplate(new TestMessageProvider());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //融云监听网络改变
        RongIM.setConnectionStatusListener(this);
        // This and the connection listener sit outside the process check, so they run in every
        // process. The provider returns null at once and starts findFriendById; when the reply
        // arrives, refreshUserInfoCache supplies the profile, and the true flag asks RongIM to
        // cache what it receives.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                findFriendById(s);
                return null;
            }
        }, true);
        /**
         *微信
         */
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registers the app id with the WeChat client; api is static, so other classes reach it
        // through this class.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 获取RequestQueue对象的方法
     */
    public RequestQueue getRequestQueue() {
        // Falls back to HttpUtil while onCreate has not yet filled the field.
        if (requestQueue != null) {
            return requestQueue;
        } else {
            return HttpUtil.getRequestQueue(this);
        }
    }

    /**
     * 将Request对象加入到RequestQueue中
     */
    private void addRequest(Request request) {
        // A 60,000 ms timeout, zero retries and a zero backoff multiplier: each request is sent
        // once and fails after a minute without a reply.
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 0F));
        // Uses the field directly, so onCreate must have run first.
        requestQueue.add(request);
    }

    /**
     * 根据id获取好友信息
     */
    private void findFriendById(final String id) {
        // POSTs user_id to the info endpoint and parses the reply with fastjson.
        BaseRequest baseRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/info.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("得到的信息",s);
                FriendInfoBean friendInfoBean = JSON.parseObject(s, FriendInfoBean.class);
                // Only a successful reply updates the cache; unsuccessful replies and network
                // errors leave RongIM with what it already had.
                if(friendInfoBean.isSuccess()) {
                    FriendInfo friendInfo = friendInfoBean.getData().getUserInfo();
                    // The id is turned into a String by concatenation, and the avatar URL into a
                    // Uri, to build RongIM's UserInfo.
                    userInfo = new UserInfo(friendInfo.getUser_id() + "", friendInfo.getNickname(), Uri.parse(friendInfo.getUser_img_url()));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);//刷新用户信息的缓存
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Adds user_id to the parameter map returned by getMap.
                Map<String, String> map = getMap();
                map.put("user_id", id);
                return map;
            }
        };
        addRequest(baseRequest);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex as the context attaches, before onCreate and before classes outside
        // the primary dex are loaded.
        MultiDex.install(this);
    }

    //通过Pid，遍历运行中的进程，获取当前进程名称，防止多次调用的进程
    public static String getCurProcessName(Context context) {
        // Looks for this process's pid among the running app processes and returns its name, or
        // null if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    //////////////////////////////融云的监听//////////////////////////////////////////

    /**
     * 用于监测融云的回调
     *
     * @param connectionStatus
     */
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Only KICKED_OFFLINE_BY_OTHER_CLIENT acts; the listed states are just logged and the rest
        // are ignored.
        switch (connectionStatus) {

            case CONNECTED://连接成功。"ok";
                Log.i("MyApplicationConnect", "ok");
                break;
            case DISCONNECTED://断开连接。"disconnect";
                Log.i("MyApplicationConnect", "disconnect");
                break;
            case CONNECTING://连接中。"ing";
                Log.i("MyApplicationConnect", "ing");
                break;
            case NETWORK_UNAVAILABLE://网络不可用。"error_net"
                Log.i("MyApplicationConnect", "error_net");
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线。"kick"
                // Timestamp as month, day, hour and minute, used both in the log and in the dialog
                // text.
                SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH:mm");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String time = formatter.format(curDate);
                Log.i("MyApplicationConnect", "kick" + time);
                // Clears stored data, logs RongIM out and clears the push alias, then hands the
                // time to handler so the dialog is built on the thread that created handler.
                MySharedPrefUtil.cleanData(CardApplication.this);
                RongIM.getInstance().logout();
                setAlias("");
                Message message = new Message();
                message.what = 1;
                message.obj = time;
                handler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * 用于接收定位消息的时候
     *
     * @param context
     * @param locationCallback
     */
    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {

    }

    //弹出对话框
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // handler is created with the Application object, so its messages run on that thread's
            // looper; what 1 shows the signed-in-elsewhere dialog with the time taken from obj.
            switch (msg.what) {
                case 1:
                    String time = (String) msg.obj;
                    View myView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.center_logout, null);
                    final CenterDialog centerDialog = new CenterDialog(myView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    centerDialog.setOutsideTouchable(false);
                    centerDialog.setCanceledOnTouchOutside(false);
                    // Touches outside the dialog do nothing, but the back key can still cancel it.
                    centerDialog.setCancelable(true);
                    // TYPE_SYSTEM_ALERT lets this dialog appear without an activity, since it is
                    // built from the application context.
                    centerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    centerDialog.show();
                    TextView content = (TextView) myView.findViewById(R.id.logout_content);
                    content.setText("您的账号已于" + time + "在其他设备登录。如果并非您本人操作，您的密码可能已经泄露，请尽快登录并修改密码。");
                    TextView ok = (TextView) myView.findViewById(R.id.logout_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // NEW_TASK is required when an activity is started from the
                            // application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            centerDialog.dismiss();
                        }
                    });
                    break;
            }
        }
    };
    /**
     * 设置别名
     */
    private void setAlias(String id) {
        // Goes through jHandler, so first attempts and timed-out retries share one path.
        Message msg = jHandler.obtainMessage();
        msg.what = 1;
        msg.obj = id;
        jHandler.sendMessage(msg);
    }

    /**
     * what 1 calls JPush with the alias from obj and null tags; the result arrives in
     * mAliasCallback.
     */
    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String alias = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mAliasCallback);

                    break;
                default:
            }
        }
    };
    /**
     * Log tag for the alias results.
     */
    String TAG = "极光推送";
    /**
     * Code 0 logs success. Code 6002, a timeout, re-sends what 1 with the same alias after 60,000
     * ms, repeating until another code comes back; any other code is only logged.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success" + "极光推送别名设置成功";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s." + "极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);
                    // sendMessageDelayed delivers to jHandler, the handler it is called on, even
                    // though the message was obtained from handler.
                    jHandler.sendMessageDelayed(handler.obtainMessage(1, alias), 1000 * 60);
                    break;

                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };
}
