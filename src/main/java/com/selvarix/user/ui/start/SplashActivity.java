/*
 * Runs the launch screen: on Android 6.0 and newer it first asks for any permissions in
 * Constant.permArray that are still missing. After a 3-second delay on a worker thread, it opens
 * MainActivity once the chat connection for the saved user has been attempted. Permission outcomes
 * reach pHandler as message 1 (all granted) or 2 (denied or cancelled), and both lead to initView,
 * so a denial costs only a toast. When a saved user exists, RongIM.connect runs with the stored
 * token. If that token is rejected, tokenHandler fetches a fresh one by POST and reconnects. Each
 * connect outcome ends by opening MainActivity and finishing; success and most errors also publish
 * the chat profile, broadcast "update" and register a JPush alias through jHandler.
 */
package com.selvarix.user.ui.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.TokenBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplashActivity extends BaseActivity {

    /**
     * Set by pHandler and by doPermissionAll, but only read inside pHandler; startup continues
     * whether it is true or false.
     */
    private boolean isPermissionOK = false;

    /**
     * Handler created with the activity, so handleMessage runs on the main thread, where the toast
     * can be shown. Both branches call initView, so the splash never stops on a refused
     * permission.
     */
    Handler pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isPermissionOK = true;
                    break;
                case 2:
                    isPermissionOK = false;
                    break;
                default:
                    break;
            }

            if (isPermissionOK){

                initView();
            }else {
                Toast.makeText(mActivity,"关闭权限可能导致无法正常使用！请开启相关权限！",Toast.LENGTH_SHORT).show();
                initView();
            }
        }
    };


    /**
     * Log tag shared by the JPush alias callback.
     */
    String TAG = "极光推送";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //android6.0以上动态获取权限
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // Below Android 6.0, permissions are granted at install time, so the splash goes
            // straight to the delay.
            initView();
        } else {
            // From here the flow continues through pHandler, either at once when nothing is
            // missing or after the system dialog answers in onRequestPermissionsResult.
            isPermissionsAllGranted(Constant.permArray, Constant.QUEST_CODE_ALL);

        }

    }

    /**
     * 判断是否同意所有权限
     *
     * @param permArray：权限组合
     * @param questCode：请求码
     * @return boolean
     */
    private boolean isPermissionsAllGranted(String[] permArray, int questCode) {
        // True when no request was needed, including below 6.0 or when permArray is null, since
        // the loop guard then skips the array; onCreate ignores the return value.
        boolean flag = true;
        //只有当系统版本大于等于android 6.0以上才真正实现动态获取权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //逐个判断哪些权限未授予，未授予的权限存储到deniedPerms中
            List<String> deniedPerms = new ArrayList<>();
            // Only permissions not yet granted are collected, so a user who accepted some earlier
            // is asked only for the rest.
            for (int i = 0; permArray != null && i < permArray.length; i++) {
                if (checkSelfPermission(permArray[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedPerms.add(permArray[i]);
                }
            }
            //申请权限
            int denyPermNum = deniedPerms.size();
            // For example, with 3 of 5 permissions missing, a 3-element array is requested and the
            // answer comes back in onRequestPermissionsResult carrying questCode.
            if (denyPermNum != 0) {
                flag = false;
                requestPermissions(deniedPerms.toArray(new String[denyPermNum]), questCode);
            } else {
                // Nothing is missing, so success is signalled without showing a system dialog.
                pHandler.sendEmptyMessage(1);
            }
        }
        return flag;
    }

    /**
     * 对权限全部授予的操作
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted before the user answered; it is
        // routed as a denial so the splash still proceeds.
        if (grantResults.length != 0) {
            switch (requestCode) {
                // Only the all-permissions code is handled here. Any other code goes to the
                // superclass without a pHandler message, so initView is not triggered for it.
                case Constant.QUEST_CODE_ALL:
                    doPermissionAll(permissions, grantResults);
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        } else {
            pHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Counts granted entries and compares the count with the permissions asked in this request,
     * not with all of permArray. For example, 3 asked and 2 granted gives 2 != 3, so message 2 is
     * sent.
     */
    private void doPermissionAll(String[] permissions, int[] grantResults) {
        int grantedPermNum = 0;//允许的权限数
        int totalPermissions = permissions.length;
        int totalResults = grantResults.length;
        // If either array is empty, no message is sent from here; onRequestPermissionsResult has
        // already sent message 2 for an empty grantResults.
        if (totalPermissions !=0 && totalResults != 0){
            // The map first marks every permission in permArray as denied, then overwrites the
            // entries with the actual results; afterwards only the count is used.
            Map<String,Integer> permResults = new HashMap<>();
            for (String perm : Constant.permArray){
                permResults.put(perm,PackageManager.PERMISSION_DENIED);
            }
            for (int i=0;i<totalResults;i++){
                permResults.put(permissions[i],grantResults[i]);
                // The value just stored equals grantResults[i]; the Integer is unboxed, so ==
                // compares numbers, not references.
                if (permResults.get(permissions[i]) == PackageManager.PERMISSION_GRANTED){
                    grantedPermNum++;
                }
                Log.d("Debug","权限："+permissions[i]+"-->"+grantResults[i]);
            }

            //判断是否同意所有权限
            if (grantedPermNum == totalPermissions){
                pHandler.sendEmptyMessage(1);
                // pHandler also sets this flag to true when it handles message 1.
                isPermissionOK = true;
            }else {
                pHandler.sendEmptyMessage(2);
            }

        }
    }



    /**
     * The 3-second sleep runs off the main thread, so the splash stays drawn without freezing the
     * UI. isFirst then runs on this worker thread, and an interrupted sleep only prints a stack
     * trace before continuing.
     */
    private void initView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isFirst();
            }
        }).start();
    }

    /**
     * A null saved user means no stored login, so MainActivity opens at once. Otherwise the stored
     * chat token is used to connect to RongIM before leaving the splash.
     */
    private void isFirst() {
        final UserBean user = MySharedPrefUtil.getUser(mActivity);
        if (user != null) {

            // Built once and shared by the onSuccess and onError branches.
            final Intent intent = new Intent(mActivity, MainActivity.class);

            RongIM.connect(user.getRong_token(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.e("rong", "token_error");

                    Message message = new Message();
                    message.what = 1;
                    message.obj = user;
                    tokenHandler.sendMessage(message);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e("rong", "success");


                    if (RongIM.getInstance() != null) {

                        // equals is called on the image URL, so the saved user must carry at least
                        // an empty string here.
                        String url = user.getUser_img_url().equals("") ? "" : user.getUser_img_url();
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));
                    }
                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                    Intent update = new Intent("update");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("nowUser", user);
                    update.putExtras(bundle);
                    update.setPackage(getPackageName());
                    sendBroadcast(update);

                    setAlias(user.getUser_id() + "");
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.e("rong", "error");
                    Log.i("???ha", errorCode.getValue() + " : " + errorCode.getMessage());
                    Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();

                    if (RongIM.getInstance() != null) {

                        String url = user.getUser_img_url().equals("") ? "" : user.getUser_img_url();
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));
                    }
                    RongIM.getInstance().setMessageAttachedUserInfo(true);



                    Intent update = new Intent("update");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("nowUser", user);
                    update.putExtras(bundle);
                    update.setPackage(getPackageName());
                    sendBroadcast(update);

                    setAlias(user.getUser_id() + "");
                    startActivity(intent);
                    finish();
                }
            });

        } else {

            Intent intent = new Intent(mActivity, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * @param userId 极光推送设置别名
     */
    private void setAlias(String userId) {
        // The alias is posted to jHandler instead of calling JPush directly, so the retry in
        // mAliasCallback can resend the same message shape (what 1, obj alias).
        Message msg = jHandler.obtainMessage();
        msg.what = 1;
        msg.obj = userId;
        jHandler.sendMessage(msg);
    }

    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String alias = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // Tags are passed as null; the result arrives in mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Code 0 is success. Code 6002 reposts the same alias after 1000 * 10 ms, that is 10 seconds,
     * and keeps reposting for as long as 6002 comes back. Any other code is only logged, with no
     * retry.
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
                    jHandler.sendMessageDelayed(jHandler.obtainMessage(1, alias), 1000 * 10);

                    break;
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }
    };

    /**
     * The superclass is never called and false is returned, so the activity's default onKeyDown
     * handling is skipped for every key while the splash is shown.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    /**
     * what 1 carries the UserBean whose token was rejected and rebuilds chat access with a new
     * token; what 2 only shows a network-error toast. Every outcome of case 1 ends by opening
     * MainActivity and finishing the splash.
     */
    Handler tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            final UserBean u = (UserBean) msg.obj;

            switch (msg.what) {
                case 1:

                    // POST to the token endpoint; the form fields come from getParams below.
                    BaseRequest request = new BaseRequest(BaseRequest.Method.POST, "https://203.0.113.10/yxServer/user/rong/token.action", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            final TokenBean tokenBean = JSON.parseObject(s, TokenBean.class);

                            // On server success, the reconnect uses the freshly issued token.
                            if (tokenBean.isSuccess()) {

                                RongIM.connect(tokenBean.getData().getRong_token(), new RongIMClient.ConnectCallback() {
                                    @Override
                                    public void onTokenIncorrect() {

                                        // A second rejection is not retried, so the app opens
                                        // without chat instead of looping on token requests.
                                        Log.e("重连还是失败","可怕");
                                        startActivity(new Intent(mActivity, MainActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        // The new token is stored on the user and saved through
                                        // MySharedPrefUtil, so the next launch's isFirst connects
                                        // with it.
                                        u.setRong_token(tokenBean.getData().getRong_token());

                                        if (RongIM.getInstance() != null) {

                                            String url = u.getUser_img_url().equals("") ? "" : u.getUser_img_url();
                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(u.getUser_id() + "", u.getNickname(), Uri.parse(url)));
                                        }
                                        RongIM.getInstance().setMessageAttachedUserInfo(true);

                                        MySharedPrefUtil.saveUser(mActivity, u);
                                        setAlias(u.getUser_id() + "");

                                        Intent update = new Intent("update");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("nowUser", u);
                                        update.putExtras(bundle);
                                        update.setPackage(getPackageName());
                                        sendBroadcast(update);
                                        startActivity(new Intent(mActivity, MainActivity.class));
                                        finish();

                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        // The app continues as in isFirst's onError. Only
                                        // onSuccess saves the user, so after this branch the next
                                        // launch starts from the previously stored token.
                                        Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();

                                        if (RongIM.getInstance() != null) {

                                            String url = u.getUser_img_url().equals("") ? "" : u.getUser_img_url();
                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(u.getUser_id() + "", u.getNickname(), Uri.parse(url)));
                                        }
                                        RongIM.getInstance().setMessageAttachedUserInfo(true);

                                        Intent update = new Intent("update");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("nowUser", u);
                                        update.putExtras(bundle);
                                        update.setPackage(getPackageName());
                                        sendBroadcast(update);

                                        setAlias(u.getUser_id() + "");

                                        startActivity(new Intent(mActivity, MainActivity.class));
                                        finish();
                                    }
                                });

                            } else {
                                // The server refused the refresh; its message is shown and startup
                                // continues.
                                Log.i("网炸了！2", "Boom");
                                Toast.makeText(mActivity, tokenBean.getMsg(), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(mActivity, MainActivity.class));
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A transport-level failure of the request still lets the splash move
                            // on to MainActivity.
                            Toast.makeText(mActivity, "网络错误！", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(mActivity, MainActivity.class));
                            finish();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // The map from getMap is extended with three fields sent exactly as
                            // stored on the user.
                            Map<String, String> map = getMap();
                            map.put("user_id", u.getUser_id() + "");
                            map.put("nickname", u.getNickname());
                            map.put("user_img_url", u.getUser_img_url());
                            return map;
                        }
                    };

                    // The request is queued, and its response or error callback finishes the
                    // splash later.
                    addRequest(request);

                    break;
                case 2:
                    Toast.makeText(mActivity, "网络错误！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
