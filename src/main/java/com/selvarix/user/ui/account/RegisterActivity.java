/*
 * Runs a phone sign-up screen that can also link an externally supplied union_id to a phone
 * number. The user first requests an SMS code. In normal mode they then register and are logged in
 * at once with the same phone and password. In bind mode, a failed code request opens a dialog
 * where a second code is requested and confirmed to link the union_id. Every successful login or
 * bind connects to RongIM chat, asking the server for a new token if the first is rejected, then
 * saves the user, broadcasts an "update" intent, sets a JPush alias and opens MainActivity.
 * Main-thread Handlers run the code countdowns, the registration request, the token refresh and
 * the alias retries.
 */
package com.selvarix.user.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.RLBean;
import com.selvarix.user.bean.TokenBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.bean.WeChatLoginBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.my.ProvisionActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.CenterDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Network calls are BaseRequest objects handed to addRequest, each overriding getParams to build
 * its POST body. The helpers used throughout ($, getString, isNotEmpty, initDialog, closeDialog,
 * getMap, addRequest, mActivity) are not declared here, so they come from BaseActivity or above.
 */
public class RegisterActivity extends BaseActivity
{

    private Button mRegisterGetCode;
    private EditText mEtRegisterPhone;
    private EditText mEtRegisterCode;
    private EditText mEtRegisterPwd;
    private TextView openProvision;
    /**
     * Seconds left in the resend countdown. It starts at 60 and is put back to 60 whenever a
     * countdown ends. The main button's countdown (handlerText) and the bind dialog's countdown
     * (handler) both read and decrement this one field.
     */
    private int mVerifyCodeTime = 60;
    /**
     * Set in onCreate from the "isWeChatBind" preference. It decides the screen title, whether
     * onResume copies profile extras from the intent, and what happens when the first code request
     * fails.
     */
    private boolean bind = false;
    private TextView register_title;
    /**
     * Both bind-dialog views stay null until a failed code request in bind mode builds the dialog.
     * The handler countdown writes to mRegisterBindCode, so it must only be started after that
     * point.
     */
    private EditText mBindCode;
    private Button mRegisterBindCode;
    /**
     * Profile values sent with the register request. They are overwritten from intent extras only
     * in bind mode. Otherwise registration sends empty strings and a sex value of "1".
     */
    private String nickName = "";
    private String url = "";
    private String union_id = "";
    private int sex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        marginTop($(R.id.register_actionBar));
        // Views must be looked up here, before onResume writes the title.
        initView();
        // Read after initView and before onResume, which the lifecycle always runs after onCreate,
        // so the title and extras logic there sees the stored value.
        bind = (boolean) MySharedPrefUtil.getData(mActivity, "isWeChatBind", false);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // getIntent returns the intent that started this activity. A missing string extra gives
        // null rather than "", and a missing sex falls back to 1.
        Intent intent = getIntent();
        if (bind)
        {
            register_title.setText("绑定");
            nickName = intent.getStringExtra("nickName");
            url = intent.getStringExtra("url");
            union_id = intent.getStringExtra("union_id");
            sex = intent.getIntExtra("sex", 1);

        } else
        {
            register_title.setText("注册");

        }
    }

    private void initView()
    {
        // Finds the title and the three input fields. The dialog views are looked up later, inside
        // the dialog's own layout.
        register_title = (TextView) $(R.id.register_title);
        mRegisterGetCode = (Button) $(R.id.register_btn_getCode);
        mEtRegisterPhone = (EditText) $(R.id.register_et_phone);
        mEtRegisterCode = (EditText) $(R.id.register_et_code);
        mEtRegisterPwd = (EditText) $(R.id.register_et_pwd);
        openProvision = (TextView) $(R.id.openProvision);

        // Opens the terms screen. It does not change any state on this screen.
        openProvision.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(mActivity, ProvisionActivity.class));
            }
        });
    }

    //验证码
    public void RegisterGetCode(View view)
    {
        // Posts the phone number with type "1" to the code endpoint, and on success starts the
        // main button countdown. On failure in bind mode it builds a dialog where a type "2" code
        // can be requested and entered to link union_id to this phone. Outside bind mode a failure
        // only shows the server message. An empty phone field ends here with a toast and no
        // request.
        if (!(isNotEmpty(getString(mEtRegisterPhone))))
        {
            Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();

        } else
        {
            // Shows a progress dialog. Every response and error branch below calls closeDialog to
            // remove it.
            initDialog("正在发送");
            BaseRequest regCodeRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/code.action",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String s)
                        {
                            // The body is parsed as JSON into BaseResultBean, and isSuccess picks
                            // the branch.
                            BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                            if (resultBean.isSuccess())
                            {
                                Log.i("not_weChat", "success");
                                closeDialog();
                                Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show();
                                // Starts the one-second countdown on the main button, which blocks
                                // repeated requests for about 60 seconds.
                                reminderText();
                            } else
                            {
                                closeDialog();
                                // In bind mode a refused type "1" request is not treated as final.
                                // It opens the dialog, which carries the bind step instead.
                                if (bind){
                                    Log.i("not_weChat", "fail");
                                    View bindView = LayoutInflater.from(mActivity).inflate(R.layout.center_register, null);
                                    // The dialog spans the screen width and wraps its height.
                                    // Outside touches and back dismiss it, which leaves no request
                                    // running.
                                    final CenterDialog centerDialog = new CenterDialog(bindView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    centerDialog.setOutsideTouchable(true);
                                    centerDialog.setCanceledOnTouchOutside(true);
                                    centerDialog.setCancelable(true);
                                    centerDialog.show();
                                    // Stored in the field so the handler countdown can relabel and
                                    // disable this button.
                                    mRegisterBindCode = (Button) bindView.findViewById(R.id.bind_btn_getCode);
                                    // Requests a type "2" code for the same phone number. On
                                    // success it shows the server message and starts the dialog
                                    // countdown, which draws on the same mVerifyCodeTime as the
                                    // main button.
                                    mRegisterBindCode.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            initDialog("正在发送");
                                            BaseRequest regCodeRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/code.action",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String s) {
                                                            BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                                                            if (resultBean.isSuccess()) {
                                                                closeDialog();
                                                                Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                                handler.sendEmptyMessage(1);
                                                            } else {
                                                                closeDialog();
                                                                Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    closeDialog();
                                                }
                                            }) {
                                                @Override
                                                protected Map<String, String> getParams() throws AuthFailureError {
                                                    // Same body as the first code request except for the
                                                    // type value. The phone is read from the main form
                                                    // when the request is sent, not from the dialog.
                                                    Map<String, String> regCodeMap = getMap();
                                                    regCodeMap.put("phone", getString(mEtRegisterPhone));
                                                    regCodeMap.put("product", "打牌啦用户端");
                                                    regCodeMap.put("type", "2");

                                                    return regCodeMap;
                                                }
                                            };

                                            addRequest(regCodeRequest);
                                        }
                                    });
                                    // The dialog's code field. The OK handler reads it both for
                                    // the empty check and for the request body.
                                    mBindCode = (EditText) bindView.findViewById(R.id.bind_et_code);
                                    bindView.findViewById(R.id.bind_cancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes any progress dialog still showing as well as
                                            // the bind dialog. A request already queued is not
                                            // cancelled and will still deliver its response.
                                            closeDialog();
                                            centerDialog.dismiss();

                                        }
                                    });
                                    // Needs a non-empty code in the dialog field. It posts
                                    // union_id, the phone number and that code to the unionId
                                    // update endpoint. A success response carries the user, and
                                    // from there the flow ends the same way as a normal login.
                                    bindView.findViewById(R.id.bind_ok).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isNotEmpty(getString(mBindCode))){
                                                BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/update/unionId.action",
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String s) {
                                                                // In this response the user sits under
                                                                // getData().getUserInfo(), while the login
                                                                // response's getData() is the user itself.
                                                                final WeChatLoginBean weChatLoginBean = JSON.parseObject(s, WeChatLoginBean.class);
                                                                if (weChatLoginBean.isSuccess()) {
                                                                    centerDialog.dismiss();
                                                                    Toast.makeText(RegisterActivity.this, weChatLoginBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                                    final UserBean user = weChatLoginBean.getData().getUserInfo();
                                                                    final Intent intent = new Intent(mActivity, MainActivity.class);
                                                                    // Connects chat with the token from the response,
                                                                    // which leads to one of three outcomes. If the token
                                                                    // is rejected, tokenHandler fetches a new token and
                                                                    // retries. On success or error the login completes
                                                                    // locally, so a chat connection error still leads
                                                                    // into MainActivity.
                                                                    RongIM.connect(user.getRong_token(), new RongIMClient.ConnectCallback() {
                                                                        @Override
                                                                        public void onTokenIncorrect() {
                                                                            // The whole UserBean travels as the message object.
                                                                            // tokenHandler needs its id, nickname and image URL
                                                                            // for the token request, and saves the same object
                                                                            // afterwards.
                                                                            Message message = new Message();
                                                                            message.what=1;
                                                                            message.obj=user;
                                                                            tokenHandler.sendMessage(message);

                                                                        }

                                                                        @Override
                                                                        public void onSuccess(String s) {

                                                                            closeDialog();
                                                                            // Queues a JPush alias request through jHandler. The
                                                                            // numeric id is turned into a string by
                                                                            // concatenating it with "".
                                                                            setAlias(user.getUser_id()+ "");
                                                                            Toast.makeText(mActivity, weChatLoginBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                                            // Publishes the current user's id, nickname and
                                                                            // avatar to RongIM. equals is called on
                                                                            // getUser_img_url, so a null image URL throws here,
                                                                            // while an empty one becomes an empty Uri.
                                                                            if (RongIM.getInstance() != null) {
                                                                                String url="";
                                                                                if (user.getUser_img_url().equals(""))
                                                                                {
                                                                                    url="";
                                                                                }else {
                                                                                    url=user.getUser_img_url();
                                                                                }
                                                                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));
                                                                            }

                                                                            // Makes outgoing chat messages carry the sender's
                                                                            // user info set just above.
                                                                            RongIM.getInstance().setMessageAttachedUserInfo(true);

                                                                            // The user is saved to preferences before the
                                                                            // broadcast and before MainActivity starts.
                                                                            MySharedPrefUtil.saveUser(mActivity, user);
                                                                            setAlias(user.getUser_id() + "");
                                                                            //发送消息通知更新用户信息
                                                                            Intent updateIntent = new Intent("update");
                                                                            // The user is packed under "nowUser" and sent as a
                                                                            // broadcast with action "update". putSerializable
                                                                            // compiles only because UserBean is Serializable.
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putSerializable("nowUser", user);
                                                                            updateIntent.putExtras(bundle);
                                                                            sendBroadcast(updateIntent);
                                                                            // Finishing after starting MainActivity removes this
                                                                            // screen, so back does not return to it.
                                                                            startActivity(intent);
                                                                            RegisterActivity.this.finish();

                                                                        }

                                                                        @Override
                                                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                                                            // The toast includes the numeric error code. The
                                                                            // rest of this branch does the same profile, save,
                                                                            // broadcast, alias and navigation steps as
                                                                            // onSuccess, so a chat failure does not stop the
                                                                            // login.
                                                                            Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();

                                                                            if (RongIM.getInstance() != null) {
                                                                                String url="";
                                                                                if (user.getUser_img_url().equals(""))
                                                                                {
                                                                                    url="";
                                                                                }else {
                                                                                    url=user.getUser_img_url();
                                                                                }
                                                                            RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));

                                                                            }
                                                                            RongIM.getInstance().setMessageAttachedUserInfo(true);
                                                                            MySharedPrefUtil.saveUser(mActivity, user);

                                                                            Intent updateIntent = new Intent("update");
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putSerializable("nowUser", user);
                                                                            updateIntent.putExtras(bundle);
                                                                            sendBroadcast(updateIntent);
                                                                            setAlias(user.getUser_id() + "");
                                                                            startActivity(new Intent(mActivity, MainActivity.class));
                                                                            RegisterActivity.this.finish();

                                                                        }
                                                                    });

                                                                } else {
                                                                    // The server refused the bind, so its message is
                                                                    // shown and the dialog stays open for another
                                                                    // attempt.
                                                                    closeDialog();
                                                                    Toast.makeText(RegisterActivity.this, weChatLoginBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                        closeDialog();
                                                    }
                                                }) {
                                                    @Override
                                                    protected Map<String, String> getParams() throws AuthFailureError {
                                                        // Unlike the other requests, this body starts from a
                                                        // fresh HashMap rather than getMap(), so only these
                                                        // three fields are sent. Volley calls getParams when
                                                        // it builds the body, so both fields are read at
                                                        // send time.
                                                        Map<String, String> map= new HashMap<>();
                                                        map.put("union_id",union_id);
                                                        map.put("user_phone",getString(mEtRegisterPhone));
                                                        map.put("code",getString(mBindCode));
                                                        return map;
                                                    }
                                                };
                                                addRequest(request);

                                            }else {
                                                // An empty dialog code sends nothing.
                                                Toast.makeText(mActivity,"请输入验证码",Toast.LENGTH_SHORT).show();
                                                closeDialog();
                                            }

                                       }
                                    });




                                }else{
                                    // Outside bind mode a refused code request only shows the
                                    // server's message.
                                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    closeDialog();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError)
                {

                    // Transport failure of the type "1" request. No countdown starts, so the
                    // button stays usable.
                    Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                    closeDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    // Type "1" separates this request from the dialog's type "2" request. The
                    // product label is a fixed string.
                    Map<String, String> regCodeMap = getMap();
                    regCodeMap.put("phone", getString(mEtRegisterPhone));
                    regCodeMap.put("product", "打牌啦用户端");
                    regCodeMap.put("type", "1");
                    return regCodeMap;
                }
            };

            // Queues the request. Volley delivers the listeners on the main thread, which is why
            // they can touch views directly.
            addRequest(regCodeRequest);
        }
    }

    //验证码UI变化
    public void reminderText()
    {
        // Starts the main countdown by posting message 1 to handlerText. Each handled message then
        // posts the next one a second later.
        handlerText.sendEmptyMessage(1);
    }

    /**
     * Each message 1 ticks the main button. Starting at 60, the first tick shows the resend label
     * with 60 and leaves 59. The tick that shows 1 leaves 0, and the next tick, about 60 seconds
     * after the start, restores the label, re-enables clicks and resets the counter to 60. Any
     * other message value resets at once.
     */
    Handler handlerText = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                if (mVerifyCodeTime > 0)
                {
                    mRegisterGetCode.setText("重发(" + mVerifyCodeTime + ")");
                    mRegisterGetCode.setClickable(false);
                    mVerifyCodeTime--;
                    // Re-posting itself after 1000 ms keeps the loop going.
                    // removeCallbacksAndMessages in onDestroy stops it.
                    handlerText.sendEmptyMessageDelayed(1, 1000);
                } else
                {
                    mRegisterGetCode.setText("获取验证码");
                    mRegisterGetCode.setClickable(true);
                    mVerifyCodeTime = 60;
                }
            } else
            {
                mRegisterGetCode.setText("获取验证码");
                mRegisterGetCode.setClickable(true);
                mVerifyCodeTime = 60;
            }
        }
    };

    /**
     * The same countdown as handlerText, but on the bind dialog's button. Both handlers decrement
     * mVerifyCodeTime, so while both run the counter falls by two each second.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                if (mVerifyCodeTime > 0)
                {
                    mRegisterBindCode.setText("重发(" + mVerifyCodeTime + ")");
                    mRegisterBindCode.setClickable(false);
                    mVerifyCodeTime--;
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else
                {
                    mRegisterBindCode.setText("获取验证码");
                    mRegisterBindCode.setClickable(true);
                    mVerifyCodeTime = 60;
                }
            } else
            {
                mRegisterBindCode.setText("获取验证码");
                mRegisterBindCode.setClickable(true);
                mVerifyCodeTime = 60;
            }
        }
    };

    //注册
    public void Register(View view)
    {
        // Checks phone, then code, then password, and shows a toast for the first empty one. Only
        // when all three are filled does it post message 1 to myHandler, which sends the request.
        if (!(isNotEmpty(getString(mEtRegisterPhone))))
        {
            Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (!(isNotEmpty(getString(mEtRegisterCode))))
        {
            Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (!(isNotEmpty(getString(mEtRegisterPwd))))
        {
            Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else
        {
            myHandler.sendEmptyMessage(1);
        }
    }
    /**
     * On message 1, reads the three fields and sends the register request with them plus the
     * profile fields. On success it logs in with phone and password and runs the same RongIM
     * connect, save, broadcast and navigation sequence as the bind path. Other message values do
     * nothing.
     */
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                // Read once here. The register body uses these values, while the later login body
                // reads the fields again when it is sent.
                final String phone = getString(mEtRegisterPhone);
                final String code = getString(mEtRegisterCode);
                final String pwd = getString(mEtRegisterPwd);
                initDialog("正在注册");
                BaseRequest registerRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/register.action",

                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String s)
                            {
                                // The same RLBean type parses both the register and the login
                                // responses. Only the login's getData() is used, as the UserBean.
                                RLBean registerBean = JSON.parseObject(s, RLBean.class);
                                if (registerBean.isSuccess())
                                {
                                    // The progress dialog is closed before the login request goes
                                    // out, so the login runs without one.
                                    closeDialog();
                                    BaseRequest loginRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/login.action",
                                            new Response.Listener<String>()
                                            {
                                                @Override
                                                public void onResponse(String s) {
                                                    Log.i(Constant.TAG, s);
                                                    // A successful login leads to the chat connection. A
                                                    // refused one shows the server message and leaves
                                                    // the user on this screen.
                                                    final RLBean loginBean = JSON.parseObject(s, RLBean.class);
                                                    if (loginBean.isSuccess()) {
                                                        final Intent intent = new Intent(mActivity, MainActivity.class);
                                                        final UserBean user = loginBean.getData();
                                                        // Rejected token goes to tokenHandler. Success and
                                                        // error both end by saving the user and opening
                                                        // MainActivity.
                                                        RongIM.connect(user.getRong_token(), new RongIMClient.ConnectCallback() {
                                                            @Override
                                                            public void onTokenIncorrect() {
                                                                Message message = new Message();
                                                                message.what=1;
                                                                message.obj=user;
                                                                tokenHandler.sendMessage(message);

                                                            }

                                                            @Override
                                                            public void onSuccess(String s) {
                                                                //login success then jump to MainActivity
                                                                closeDialog();
                                                                Toast.makeText(mActivity, loginBean.getMsg(), Toast.LENGTH_SHORT).show();

                                                                // Publishes id, nickname and avatar to RongIM, with
                                                                // the same null and empty image URL behaviour as in
                                                                // the bind path.
                                                                if (RongIM.getInstance() != null) {
                                                                    String url="";
                                                                    if (user.getUser_img_url().equals(""))
                                                                    {
                                                                        url="";
                                                                    }else {
                                                                        url=user.getUser_img_url();
                                                                    }
                                                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));
                                                                }

                                                                RongIM.getInstance().setMessageAttachedUserInfo(true);

                                                                // Saved before the broadcast and before MainActivity
                                                                // starts. setAlias then queues the JPush alias for
                                                                // this user id.
                                                                MySharedPrefUtil.saveUser(mActivity, user);
                                                                setAlias(user.getUser_id() + "");
                                                                //发送消息通知更新用户信息
                                                                Intent updateIntent = new Intent("update");
                                                                Bundle bundle = new Bundle();
                                                                bundle.putSerializable("nowUser", user);
                                                                updateIntent.putExtras(bundle);
                                                                sendBroadcast(updateIntent);
                                                                startActivity(intent);
                                                                finish();

                                                            }

                                                            @Override
                                                            public void onError(RongIMClient.ErrorCode errorCode) {
                                                                // A chat error still completes the login with the
                                                                // same save, broadcast, alias and navigation steps,
                                                                // after a long toast showing the error code.
                                                                Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();

                                                                if (RongIM.getInstance() != null) {
                                                                    String url="";
                                                                    if (user.getUser_img_url().equals(""))
                                                                    {
                                                                        url="";
                                                                    }else {
                                                                        url=user.getUser_img_url();
                                                                    }
                                                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getUser_id() + "", user.getNickname(), Uri.parse(url)));

                                                                }
                                                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                                                                MySharedPrefUtil.saveUser(mActivity, user);

                                                                Intent updateIntent = new Intent("update");
                                                                Bundle bundle = new Bundle();
                                                                bundle.putSerializable("nowUser", user);
                                                                updateIntent.putExtras(bundle);
                                                                sendBroadcast(updateIntent);
                                                                setAlias(user.getUser_id() + "");
                                                                startActivity(new Intent(mActivity, MainActivity.class));
                                                                finish();
                                                            }
                                                        });

                                                    } else {
                                                        // Registration already succeeded at this point. Only
                                                        // the login's refusal message is shown, and the user
                                                        // stays here.
                                                        closeDialog();
                                                        Toast.makeText(mActivity, loginBean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            // A transport failure of the login request shows a
                                            // maintenance message and leaves the screen open.
                                            closeDialog();
                                            Toast.makeText(mActivity, "服务器维护中", Toast.LENGTH_SHORT).show();
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = getMap();
                                            map.put("user_phone", getString(mEtRegisterPhone));
                                            map.put("user_pwd", getString(mEtRegisterPwd));
                                            return map;
                                        }
                                    };
                                    addRequest(loginRequest);


                                } else
                                {
                                    // The server refused the registration, for example because of
                                    // a wrong code. Its message is shown and no login is tried.
                                    closeDialog();
                                    Toast.makeText(mActivity, registerBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        // A transport failure of the register request.
                        closeDialog();
                        Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError
                    {
                        // Outside bind mode the body sends nickname "", user_img_url "", union_id
                        // "" and user_sex "1". In bind mode these carry the intent extras read in
                        // onResume.
                        Map<String, String> registerMap = getMap();
                        registerMap.put("user_phone", phone);
                        registerMap.put("user_pwd", pwd);
                        registerMap.put("code", code);
                        registerMap.put("nickname", nickName);
                        registerMap.put("user_sex", sex + "");
                        registerMap.put("user_img_url", url);
                        registerMap.put("union_id", union_id);
                        // Logs the phone number under a fixed tag.
                        Log.d("注册",registerMap.get("user_phone"));
                        return registerMap;
                    }
                };
                //加入队列
                addRequest(registerRequest);

            }
        }
    };

    /**
     * Closes the screen without sending anything further.
     */
    public void CloseRegister(View view)
    {
        finish();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any queued countdown ticks so they cannot relabel buttons after the activity is
        // gone. myHandler, jHandler and tokenHandler are not cleared here.
        handlerText.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Log tag for the alias messages below.
     */
    String TAG = "极光推送";
    /**
     * On message 1, passes the user id from msg.obj to JPush as the alias, with null tags, and
     * reports the result to mAliasCallback. Other message values fall through and do nothing.
     */
    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String userId = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, mAliasCallback);

                    break;

                default:

            }
        }
    };
    /**
     * JPush result codes. 0 logs success. 6002 logs a timeout and queues a retry. Every other code
     * is logged as an error and not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success极光推送别名设置成功";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);

                    // The retry is message 1 carrying the same alias, delayed 1000 * 10 = 10000
                    // ms. Each further 6002 result queues another retry 10 seconds later.
                    jHandler.sendMessageDelayed(jHandler.obtainMessage(1, alias), 1000 * 10);

                    break;

                default:
                    logs = "极光推送设置失败，Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }
    };

    /**
     * Handles a rejected chat token. On message 1 it posts the user's id, nickname and image URL
     * to the token endpoint and connects with the returned token. On success or error it then
     * finishes the login the same way as the other paths. A second rejection only logs, which
     * leaves this screen open with nothing saved.
     */
    Handler tokenHandler=new Handler(){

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


                                    // The new token is read from getData() of the TokenBean
                                    // response.
                                    final TokenBean tokenBean = JSON.parseObject(s, TokenBean.class);
                                    if (tokenBean.isSuccess()) {
                                        RongIM.connect(tokenBean.getData().getRong_token(), new RongIMClient.ConnectCallback() {
                                            @Override
                                            public void onTokenIncorrect() {
                                                Log.e("重连还是失败","可怕");

                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                // The fresh token is stored on the user before it is
                                                // saved, so the persisted user carries the token
                                                // that worked.
                                                u.setRong_token(tokenBean.getData().getRong_token());
                                                if (RongIM.getInstance() != null) {
                                                    String url="";
                                                    if (u.getUser_img_url().equals(""))
                                                    {
                                                        url="";
                                                    }else {
                                                        url=u.getUser_img_url();
                                                    }
                                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(u.getUser_id() + "", u.getNickname(), Uri.parse(url)));
                                                }
                                                RongIM.getInstance().setMessageAttachedUserInfo(true);

                                                // Saved before the broadcast and before MainActivity
                                                // starts, as in the other connect paths.
                                                MySharedPrefUtil.saveUser(mActivity, u);
                                                setAlias(u.getUser_id() + "");
                                                //发送消息通知更新用户信息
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
                                                // A chat error after a fresh token still saves the
                                                // user and opens MainActivity. It skips the
                                                // setRong_token step, so the saved user keeps the
                                                // old token.
                                                Toast.makeText(mActivity, "无法连接聊天服务器，正在重连..." + errorCode.getValue(), Toast.LENGTH_LONG).show();

                                                if (RongIM.getInstance() != null) {
                                                    String url="";
                                                    if (u.getUser_img_url().equals(""))
                                                    {
                                                        url="";
                                                    }else {
                                                        url=u.getUser_img_url();
                                                    }
                                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(u.getUser_id() + "", u.getNickname(), Uri.parse(url)));

                                                }
                                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                                                MySharedPrefUtil.saveUser(mActivity, u);

                                                Intent updateIntent = new Intent("update");
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("nowUser", u);
                                                updateIntent.putExtras(bundle);
                                                sendBroadcast(updateIntent);
                                                setAlias(u.getUser_id() + "");
                                                startActivity(new Intent(mActivity, MainActivity.class));
                                                finish();


                                            }
                                        });

                                    } else {
                                        // The server refused to issue a token, so only its message
                                        // is shown and the activity stays open.
                                        Toast.makeText(mActivity, tokenBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A transport failure of the token request is reported with a toast
                            // and nothing else.
                            Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            // The body starts from getMap() and adds three values taken from the
                            // user that the rejected connection carried in msg.obj.
                            Map<String, String> map = getMap();
                            map.put("user_id", u.getUser_id() + "");
                            map.put("nickname", u.getNickname());
                            map.put("user_img_url", u.getUser_img_url());
                            return map;
                        }
                    };


                    addRequest(request);

                    break;

            }
        }

    };

    /**
     * Sends the alias request through jHandler rather than calling JPush directly, so the first
     * attempt and the timeout retries in mAliasCallback take the same path.
     */
    private void setAlias(String userId) {
        Message msg = jHandler.obtainMessage();
        msg.what = 1;
        msg.obj = userId;
        jHandler.sendMessage(msg);
    }

}
