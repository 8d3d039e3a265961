/*
 * Signs a user in with phone and password, then connects to the RongIM chat service with the token
 * from the login reply before opening MainActivity. If the connect succeeds or fails with an
 * error, the same steps follow: set the chat profile, save the user with MySharedPrefUtil,
 * broadcast "update" with the user, register a JPush alias through jHandler, then open
 * MainActivity. An incorrect token is passed to handler, which asks the server for a fresh token
 * and connects again. Back and the close button finish the screen unless its intent flags are
 * exactly FLAG_ACTIVITY_NEW_TASK.
 */
package com.selvarix.user.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.application.CardApplication;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.RLBean;
import com.selvarix.user.bean.TokenBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 手机号
     */
    private AutoCompleteTextView mEtLoginPhone;

    /**
     * 密码
     */
    private EditText mEtLoginPwd;

    /**
     * 是否可见
     */
    private CheckBox mIsPwdV;

    /**
     * 注册按钮
     */
    private Button toRegister;

    /**
     * 忘记密码按钮
     */
    private TextView toForget;

    /**
     * 微信登陆
     */
    private TextView login_wx;

    /**
     * Log tag used only by the alias callback below.
     */
    String TAG = "极光推送";
    /**
     * A what == 1 message carries a user id string in obj and registers it as the JPush alias with
     * no tags, reporting to mAliasCallback. mAliasCallback is declared below, but it is only read
     * when a message is handled, after field initialisation. setAlias makes the first attempt
     * through this path, and timeout retries reuse it.
     */
    private Handler jHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String userId = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, mAliasCallback);
            }
        }
    };
    /**
     * Alias result handler. Code 0 is only logged. Code 6002 re-posts the same alias to jHandler
     * after 1000 * 10 ms, so each timeout schedules another attempt. Any other code is logged as
     * an error with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.i(TAG, logs);
                    // 建议这里往 SharePreference 里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);
                    // 延迟 10 秒来调用 Handler 设置别名
                    jHandler.sendMessageDelayed(jHandler.obtainMessage(1, alias), 1000 * 10);
                    break;
                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIsPwdV runs after initView because its listener uses mIsPwdV and mEtLoginPwd, which
        // initView assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        marginTop($(R.id.login_actionBar));
        initView();
        initIsPwdV();
    }

    /**
     * 各种控件
     */
    private void initView() {
        mEtLoginPhone = (AutoCompleteTextView) $(R.id.login_et_phone);
        mEtLoginPwd = (EditText) $(R.id.login_et_pwd);
        mIsPwdV = (CheckBox) $(R.id.login_isPwdV);
        login_wx = (TextView) $(R.id.login_wx);
        // The WeChat, register and forget views send clicks to onClick below, which dispatches on
        // view id.
        login_wx.setOnClickListener(this);
        toRegister = (Button) $(R.id.login_to_register);
        toRegister.setOnClickListener(this);
        toForget = (TextView) $(R.id.login_forget);
        toForget.setOnClickListener(this);
    }

    /**
     * 点击取消 回退
     */
    public void CloseLogin(View view) {
        Intent intent = getIntent();
        // This compares the whole flags value, so only an intent whose flags equal
        // FLAG_ACTIVITY_NEW_TASK and nothing else keeps the user here with a warning toast. Any
        // other flags close the keyboard and finish.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
            Log.i("fromApplication", "从application过来");
            Toast.makeText(mActivity,"您的密码可能已经泄露，请尽快登录并修改密码！", Toast.LENGTH_SHORT).show();
        }else{
            Log.i("fromApplication", "no");
            closeKeyBoard();
            finish();
        }
    }

    /**
     * 设置别名
     * @param mAlias
     */
    private void setAlias(String mAlias) {
        /**
         * 设置别名
         */
        Message msg = jHandler.obtainMessage();
        // what = 1 with the id in obj is the form jHandler expects, and it is the same message
        // mAliasCallback re-posts on a 6002 timeout.
        msg.what = 1;
        msg.obj = mAlias;
        jHandler.sendMessage(msg);
    }

    /**
     * 密码是否显示
     */
    private void initIsPwdV() {
        mIsPwdV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again. The field's
                // text is kept either way.
                if (isChecked) {
                    mEtLoginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtLoginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }


    /**
     * 登录确认
     */
    public void Login(View view) {
        // Phone is checked before password, and only the first empty field is reported. No request
        // is sent until both have text.
        if (!isNotEmpty(getString(mEtLoginPhone))) {
            Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (!isNotEmpty(getString(mEtLoginPwd))) {
            Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            initDialog("正在登录");
            BaseRequest loginRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/login.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i(Constant.TAG, s);
                    // The dialog closes as soon as the login reply arrives, before the chat
                    // connect, so no dialog is shown during the connect or the token-refresh path.
                    closeDialog();
                    final RLBean loginBean = JSON.parseObject(s, RLBean.class);
                    if (loginBean.isSuccess()) {
                        final Intent i = new Intent(mActivity, MainActivity.class);
                        // The user's rong token feeds the RongIM.connect below. Of its three
                        // callbacks, only onTokenIncorrect does not go on to MainActivity.
                        final UserBean user = loginBean.getData();
                        //集成融云 实现聊天功能
                        RongIM.connect(user.getRong_token(), new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                // The user is handed to handler as what 1 so the token can be
                                // fetched again. No navigation or saving happens on this path.
                                Log.e("Token", "errorToken");
                                Message message = new Message();
                                message.what = 1;
                                message.obj = user;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onSuccess(String s) {
                                Toast.makeText(mActivity, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                                if (RongIM.getInstance() != null) {
                                    String url;
                                    // An empty image url is passed on as an empty string;
                                    // otherwise the stored url is used. Either way it becomes the
                                    // Uri in the chat profile, and the numeric user id is turned
                                    // into text by concatenation.
                                    if (user.getUser_img_url().equals("")) {
                                        url = "";
                                    } else {
                                        url = user.getUser_img_url();
                                    }
                                    RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));//用户详情
                                }
                                //保存登录用户全局变量
                                RongIM.getInstance().setMessageAttachedUserInfo(true);//消息盒子用户详情
                                // The user is saved and the alias queued before the "update"
                                // broadcast and before MainActivity starts, so anything reading
                                // the saved user after navigation sees this login.
                                MySharedPrefUtil.saveUser(mActivity, user);
                                setAlias(user.getUser_id() + "");//设置推送
                                //更新 侧面信息
                                Intent updateIntent = new Intent("update");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nowUser", user);
                                updateIntent.putExtras(bundle);
                                sendBroadcast(updateIntent);

                                // i was built before connect was called, and it is used here only
                                // once the connect reports success.
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // A chat connection error still completes the login. It runs the
                                // same profile, save, broadcast and alias steps as success, and
                                // differs in the long toast that shows the library's error value.
                                Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();
                                //RongIM的连接失败 也需要保存登录用户信息
                                if (RongIM.getInstance() != null) {
                                    String url;
                                    if (user.getUser_img_url().equals("")) {
                                        url = "";
                                    } else {
                                        url = user.getUser_img_url();
                                    }
                                    RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));//用户详情
                                }
                                MySharedPrefUtil.saveUser(mActivity, user);
                                //保存登录用户全局变量
                                RongIM.getInstance().setMessageAttachedUserInfo(true);//消息盒子用户详情
                                //更新 侧面信息
                                Intent updateIntent = new Intent("update");
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nowUser", user);
                                updateIntent.putExtras(bundle);
                                sendBroadcast(updateIntent);
                                setAlias(user.getUser_id() + "");//设置推送
                                startActivity(new Intent(mActivity, MainActivity.class));
                                finish();
                            }
                        });
                    } else {
                        // Login rejected by the server: its msg is shown and the user stays on
                        // this screen to try again.
                        closeDialog();
                        Toast.makeText(mActivity, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    closeDialog();
                    // A transport failure closes the dialog and shows a network toast. Nothing is
                    // saved and the screen stays open.
                    Toast.makeText(mActivity, "网络链接错误", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The phone and password are read from the fields when Volley builds the body,
                    // not when the button was tapped.
                    Map<String, String> loginMap = getMap();

                    loginMap.put("user_phone", getString(mEtLoginPhone));
                    loginMap.put("user_pwd", getString(mEtLoginPwd));
                    return loginMap;
                }
            };
            addRequest(loginRequest);
        }
    }

    /**
     * Token refresh for a login whose chat token was rejected. msg.obj holds the UserBean. The
     * method posts user_id, nickname and user_img_url, and on a success reply connects with the
     * returned token. A connect success or error then runs the same save, broadcast, alias and
     * navigation steps as the first attempt. A second incorrect token is only logged, and the user
     * stays on this screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final UserBean u = (UserBean) msg.obj;
            switch (msg.what) {
                case 1:
                    BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/rong/token.action",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    final TokenBean tokenBean = JSON.parseObject(s, TokenBean.class);
                                    if (tokenBean.isSuccess()) {
                                        RongIM.connect(tokenBean.getData().getRong_token(), new RongIMClient.ConnectCallback() {
                                            @Override
                                            public void onTokenIncorrect() {
                                                Log.e("重连还是失败", "可怕");
                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                // The fresh token is written into u before saveUser,
                                                // so the saved user holds the token that connected.
                                                // The error branch below saves u without this
                                                // update.
                                                u.setRong_token(tokenBean.getData().getRong_token());
                                                if (RongIM.getInstance() != null) {
                                                    String url;
                                                    if (u.getUser_img_url().equals("")) {
                                                        url = "";
                                                    } else {
                                                        url = u.getUser_img_url();
                                                    }
                                                    RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(u.getUser_id() + "", u.getNickname(), Uri.parse(url)));//用户详情
                                                }
                                                RongIM.getInstance().setMessageAttachedUserInfo(true);//消息盒子用户详情
                                                //保存登录用户全局变量
                                                MySharedPrefUtil.saveUser(mActivity, u);
                                                setAlias(u.getUser_id() + "");//设置推送
                                                //更新 侧面信息
                                                Intent updateIntent = new Intent("update");
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("nowUser", u);
                                                updateIntent.putExtras(bundle);
                                                sendBroadcast(updateIntent);
                                                startActivity(new Intent(mActivity, MainActivity.class));
                                                finish();
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {
                                                // The dialog was already closed when the login reply
                                                // arrived, so this call runs after it is gone.
                                                closeDialog();
                                                Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();
                                                //RongIM的连接失败 也需要保存登录用户信息
                                                if (RongIM.getInstance() != null) {
                                                    String url;
                                                    if (u.getUser_img_url().equals("")) {
                                                        url = "";
                                                    } else {
                                                        url = u.getUser_img_url();
                                                    }
                                                    RongIM.getInstance().setCurrentUserInfo(new io.rong.imlib.model.UserInfo(u.getUser_id() + "", u.getNickname(), Uri.parse(url)));//用户详情
                                                }
                                                RongIM.getInstance().setMessageAttachedUserInfo(true);//消息盒子用户详情
                                                MySharedPrefUtil.saveUser(mActivity, u);
                                                //更新 侧面信息
                                                Intent updateIntent = new Intent("update");
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("nowUser", u);
                                                updateIntent.putExtras(bundle);
                                                sendBroadcast(updateIntent);
                                                setAlias(u.getUser_id() + "");//设置推送
                                                startActivity(new Intent(mActivity, MainActivity.class));
                                                finish();
                                            }
                                        });
                                    } else {
                                        // The token request was rejected: only the server msg is
                                        // shown, and nothing is saved and no navigation happens.
                                        Toast.makeText(mActivity, tokenBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Transport failure of the token request: a toast only, leaving the
                            // user on this screen.
                            Toast.makeText(mActivity, "网络链接错误", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = getMap();
                            map.put("user_id", u.getUser_id() + "");
                            map.put("nickname", u.getNickname());
                            map.put("user_img_url", u.getUser_img_url());
                            // The parameters are logged as JSON just before they are returned for
                            // the request body.
                            String mapjson = JSON.toJSONString(map);
                            Log.e("params", mapjson);
                            return map;
                        }
                    };
                    addRequest(request);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same flag check as CloseLogin.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            if (intent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
                Log.i("fromApplication", "从application过来");
                Toast.makeText(mActivity,"您的密码可能已经泄露，请尽快登录并修改密码！", Toast.LENGTH_SHORT).show();
            }else{
                Log.i("fromApplication", "no");
                closeKeyBoard();
                finish();
            }
        }
        // The method returns false for every key code, including Back after finish.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_wx:
                Toast.makeText(mActivity, "正在跳转", Toast.LENGTH_LONG).show();
                // Hands off to WXEntryActivity.loginWX with CardApplication.api, then finishes
                // this screen, so any WeChat result does not return to this instance.
                WXEntryActivity.loginWX(mActivity, CardApplication.api);
                finish();
                break;
            case R.id.login_to_register:
                // a plain register, whatever WeChat bind was left before
                MySharedPrefUtil.saveData(mActivity, "isWeChatBind", false);
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
            case R.id.login_forget:
                // This screen is not finished here. A successful reset in ForgetPwdActivity starts
                // a new LoginActivity on top of the stack.
                startActivity(new Intent(mActivity, ForgetPwdActivity.class));
                break;
        }
    }
}
