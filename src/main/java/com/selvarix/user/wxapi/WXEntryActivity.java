/*
 * Receives the result of a WeChat authorization request and turns it into an app login or a
 * hand-off to registration. loginWX sends the request, and WeChat returns the code here through
 * onResp. getCode then chains two GETs, one trading the code for a token and openid and one
 * fetching the WeChat profile, before WeChatLogin posts the union id to the app server. The
 * server's wx_state chooses between RegisterActivity for a new account and a chat SDK connect for
 * an existing one. tokenHandler fetches a fresh chat token if the stored one is rejected. A
 * completed login saves the user, sets a JPush alias through jHandler, broadcasts "update" and
 * opens MainActivity.
 */
package com.selvarix.user.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.selvarix.user.application.CardApplication;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.TokenBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.bean.WeChatBean;
import com.selvarix.user.bean.WeChatLoginBean;
import com.selvarix.user.bean.WeChatUser;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.account.RegisterActivity;
import com.selvarix.user.utils.API;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.HttpUtil;
import com.selvarix.user.utils.MySharedPrefUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
    /**
     * Self-reference used as the Context inside the anonymous network and chat callbacks, where
     * `this` means the callback object.
     */
    public WXEntryActivity mActivity;
    /**
     * Volley queue from HttpUtil. Every request in this class is queued through addRequest.
     */
    private RequestQueue mRequestQueue;
    /**
     * Replaced in onResp by the response WeChat delivers; its code feeds getCode.
     */
    private SendAuth.Resp resp = new SendAuth.Resp();

    /**
     * Log tag for the JPush alias results below.
     */
    String TAG = "极光推送";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mRequestQueue = HttpUtil.getRequestQueue(this);

        // Dispatches the WeChat intent that started this activity to onReq or onResp.
        CardApplication.api.handleIntent(getIntent(), this);

    }

    /**
     * Static, so it can be called without an instance. The result is not returned here; it reaches
     * onResp through handleIntent in onCreate.
     */
    public static void loginWX(Context context, IWXAPI api) {
        // Without the WeChat client installed no request is sent, and only a toast is shown.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
        } else {
            //用户授权信息
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope is what lets the later profile request read the nickname
            // and avatar. The state value is a fixed string that WeChat echoes back.
            req.scope = "snsapi_userinfo";
            req.state = "jsml";
            api.sendReq(req);

        }
    }


    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            PackageManager packageManager = getPackageManager();
            // Brings the app forward through its launcher intent whenever WeChat hands over a
            // non-null message.
            Intent iLaunchMyself = packageManager.getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extension messages are handled here. Their extInfo is logged and shown as a
        // toast.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Log.d("???微信分享", obj.extInfo);
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Incoming WeChat requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(Constant.TAG,baseResp+"");
        // Every response is treated as an authorization response. Its code is read only in the
        // ERR_OK branch.
        resp = (SendAuth.Resp) baseResp;

        Log.d("???Pay", baseResp.errCode + "");
        // Denied, cancelled, unsupported and any unlisted code all close this activity without a
        // login; only ERR_OK continues.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: //用户拒绝授权
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT: //微信版本不支持
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                getCode(resp.code);
                break;
            default:
                finish();
        }
    }

    /**
     * Runs two GETs in sequence. The authorization code is traded for an access token and openid,
     * and those two then fetch the WeChat profile. The second request is built only inside the
     * first one's success callback, so it never starts if the first one fails.
     */
    private void getCode(String code) {
        BaseRequest wxRequest = new BaseRequest(BaseRequest.Method.GET, API.getWXaccessToken(code), new Response
                .Listener<String>() {
            @Override
            public void onResponse(String s) {
                // WeChatBean carries the access token and openid that the profile request needs.
                final WeChatBean weChatBean = JSON.parseObject(s, WeChatBean.class);

                BaseRequest userRequest = new BaseRequest(BaseRequest.Method.GET, API.getWeChatUser
                        (weChatBean.getAccess_token(), weChatBean.getOpenid()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("wechat Log2", s);
                        WeChatUser user = JSON.parseObject(s, WeChatUser.class);

                        try {
                            // Takes the string's ISO-8859-1 bytes and decodes them as UTF-8. This
                            // restores multibyte text if the response body was read as Latin-1,
                            // and the avatar URL goes through the same step.
                            String nickname = new String(user.getNickname().getBytes("ISO-8859-1"), "UTF-8");
                            String image_url = new String(user.getHeadimgurl().getBytes("ISO-8859-1"), "UTF-8");
                            String union_id = user.getUnionid();
                            // Only union_id is sent to the server. The nickname, avatar URL and
                            // the fixed sex value of 1 are kept for the registration screen.
                            WeChatLogin(nickname,image_url,1,union_id);
                        } catch (UnsupportedEncodingException e) {
                            // On an encoding failure the trace is printed and no login request is
                            // sent.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error in either step only shows a toast; the activity stays
                        // open.
                        Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                    }
                });
                addRequest(userRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        });

        addRequest(wxRequest);
    }

    /**
     * Posts the union id to the app server and acts on its answer. State 0 forwards the WeChat
     * details to RegisterActivity. State 1 connects the chat SDK with the user's stored token
     * before the main screen opens. Any other state value leaves this activity as it is.
     */
    private void WeChatLogin(final String nickName, final String url, final int sex, final String union_id) {
        BaseRequest request = new BaseRequest(BaseRequest.Method.POST, "https://203.0.113.10/yxServer/user/wx/login.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final WeChatLoginBean loginBean = JSON.parseObject(s, WeChatLoginBean.class);
                // A failed login shows the server's message and keeps this activity open.
                if (loginBean.isSuccess()) {
                    final UserBean user = loginBean.getData().getUserInfo();
                    int state = loginBean.getData().getWx_state(); //0：注册；1：登录

                    // Built here for the login branch; the registration branch uses its own
                    // intent.
                    final Intent mainIntent = new Intent(mActivity,MainActivity.class);

                    switch (state) {
                        case 0:
                            // Saves isWeChatBind as true in shared preferences. The four WeChat
                            // values are then passed to RegisterActivity under their own extra
                            // names.
                            MySharedPrefUtil.saveData(mActivity, "isWeChatBind", true);
                            final Intent intent = new Intent(mActivity, RegisterActivity.class);
                            intent.putExtra("nickName",nickName);
                            intent.putExtra("url",url);
                            intent.putExtra("sex",sex);
                            intent.putExtra("union_id",union_id);

                            startActivity(intent);
                            finish();
                            break;
                        case 1:
                            // Login finishes only after the chat SDK answers, and each of its
                            // three callbacks leads on from there.
                            RongIM.connect(user.getRong_token(), new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = user;
                                    tokenHandler.sendMessage(message);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    // Sets the user's id, nickname and avatar as the chat
                                    // identity. An empty avatar string is parsed into an empty
                                    // Uri.
                                    if (RongIM.getInstance() != null) {
                                        String url = "";
                                        if (user.getUser_img_url().equals("")) {
                                            url = "";
                                        } else {
                                            url = user.getUser_img_url();
                                        }

                                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "",
                                                user.getNickname(), Uri.parse(url)));
                                    }

                                    // From here the finish sequence is the same on every login
                                    // path. It attaches user info to outgoing messages, saves the
                                    // user locally, sets the push alias, broadcasts "update" with
                                    // the user, opens MainActivity and closes this screen.
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                                    MySharedPrefUtil.saveUser(mActivity, user);

                                    setAlias(user.getUser_id() + "");

                                    Intent updateIntent = new Intent("update");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("nowUser", user);
                                    updateIntent.putExtras(bundle);
                                    sendBroadcast(updateIntent);
                                    startActivity(mainIntent);
                                    finish();

                                    // The server's success message is shown only on this path.
                                    Toast.makeText(mActivity, loginBean.getMsg(), Toast.LENGTH_SHORT)
                                            .show();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(),
                                            Toast.LENGTH_LONG).show();

                                    if (RongIM.getInstance() != null) {
                                        String url = "";
                                        if (user.getUser_img_url().equals("")) {
                                            url = "";
                                        } else {
                                            url = user.getUser_img_url();
                                        }

                                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "",
                                                user.getNickname(), Uri.parse(url)));
                                    }
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                                    MySharedPrefUtil.saveUser(mActivity, user);

                                    Intent updateIntent = new Intent("update");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("nowUser", user);
                                    updateIntent.putExtras(bundle);
                                    sendBroadcast(updateIntent);

                                    setAlias(user.getUser_id() + "");
                                    startActivity(new Intent(mActivity,
                                            MainActivity.class));

                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    Toast.makeText(mActivity, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                }

                // Logged whenever data is present, whether the login succeeded or not.
                if (loginBean.getData() != null) {
                    Log.d(Constant.TAG, loginBean.getData().getWx_state()+"");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Adds union_id to the map from getMap, and that map becomes the POST form body.
                Map<String, String> map = getMap();
                map.put("union_id", union_id);
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * Handles the token-refresh message sent by onTokenIncorrect, where msg.obj is the UserBean
     * being logged in. It is created with the no-argument constructor, so it runs on the looper of
     * the thread that built the activity.
     */
    Handler tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final UserBean u = (UserBean) msg.obj;
            switch (msg.what) {
                case 1: {
                    // Asks the server for a new chat token for this user, sending the user's id,
                    // nickname and avatar URL.
                    BaseRequest request = new BaseRequest(BaseRequest.Method.POST, "https://203.0.113.10/yxServer/user/rong/token.action", new Response
                            .Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            final TokenBean tokenBean = JSON.parseObject(s, TokenBean.class);
                            if (tokenBean.isSuccess()) {
                                RongIM.connect(tokenBean.getData().getRong_token(), new RongIMClient
                                        .ConnectCallback() {

                                    /**
                                     * Token 错误
                                     */
                                    @Override
                                    public void onTokenIncorrect() {
                                        // A second rejection is only logged. Nothing retries
                                        // again, and the user stays on this screen.
                                        Log.e("重连还是失败", "可怕");
                                    }

                                    /**
                                     * 连接融云成功
                                     */
                                    @Override
                                    public void onSuccess(String userid) {

                                        // The fresh token is stored on the user before saving, so
                                        // the saved user carries the token that just connected.
                                        u.setRong_token(tokenBean.getData().getRong_token());
                                        if (RongIM.getInstance() != null) {
                                            String url = "";
                                            if (u.getUser_img_url().equals("")) {
                                                url = "";
                                            } else {
                                                url = u.getUser_img_url();
                                            }

                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(u.getUser_id() + "",
                                                    u.getNickname(), Uri.parse(url)));
                                        }

                                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                                        MySharedPrefUtil.saveUser(mActivity, u);

                                        setAlias(u.getUser_id() + "");
                                        Intent updateIntent = new Intent("update");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("nowUser", u);
                                        updateIntent.putExtras(bundle);
                                        sendBroadcast(updateIntent);

                                        startActivity(new Intent(mActivity, MainActivity.class));
                                        finish();
                                    }

                                    /**
                                     * 连接融云失败
                                     * @param errorCode 错误码
                                     */
                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(),
                                                Toast.LENGTH_LONG).show();

                                        if (RongIM.getInstance() != null) {
                                            String url = "";
                                            if (u.getUser_img_url().equals("")) {
                                                url = "";
                                            } else {
                                                url = u.getUser_img_url();
                                            }

                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(u.getUser_id() + "",
                                                    u.getNickname(), Uri.parse(url)));
                                        }
                                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                                        MySharedPrefUtil.saveUser(mActivity, u);

                                        Intent updateIntent = new Intent("update");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("nowUser", u);
                                        updateIntent.putExtras(bundle);
                                        sendBroadcast(updateIntent);

                                        setAlias(u.getUser_id() + "");
                                        startActivity(new Intent(mActivity,
                                                MainActivity.class));

                                        finish();
                                    }
                                });
                            } else {
                                // If the server refuses, its message is shown as a toast and the
                                // activity stays open.
                                Toast.makeText(mActivity, tokenBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = getMap();
                            map.put("user_id", u.getUser_id() + "");
                            map.put("nickname", u.getNickname());
                            map.put("user_img_url", u.getUser_img_url());
                            return map;
                        }
                    };
                    addRequest(request);
                }
                break;
            }
        }
    };

    /**
     * Runs the JPush alias call. Both the first attempt and the timeout retry arrive here as
     * message 1 carrying the alias.
     */
    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String userId = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    // The alias is the user id and the tags argument is null. The outcome arrives
                    // in mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, mAliasCallback);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Receives the JPush result of each alias attempt.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    String logs = "Set tag and alias success极光推送别名设置成功";
                    Log.i(TAG, logs);
                    break;
                // Timeout code 6002 sends the same alias again after 1000 * 10 = 10,000 ms. Each
                // further timeout schedules another attempt, with no limit on the count.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);
                    jHandler.sendMessageDelayed(jHandler.obtainMessage(1, alias), 1000 * 10);
                    break;

                // Any other failure is logged and not retried.
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };
    /**
     * Queues the alias request on jHandler rather than calling JPush directly, so the first
     * attempt and its retries take the same path.
     */
    private void setAlias(String userId) {
        Message msg = jHandler.obtainMessage();
        msg.what = 1;
        msg.obj = userId;
        jHandler.sendMessage(msg);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the queued requests whose tag is this activity.
        if (mRequestQueue != null && mRequestQueue.getSequenceNumber() > 0) {
            mRequestQueue.cancelAll(this);
        }
    }

    /**
     * Gives each request a 3,000 ms timeout with Volley's default retry count and backoff
     * multiplier before it is queued.
     */
    protected void addRequest(final Request request) {
        request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//volley超时时间

        mRequestQueue.add(request);
    }
}
