/*
 * Resets a forgotten password by phone number in two steps. forgetGetCode posts the phone number
 * to ask for a verification code, and only on a success reply starts a 60-second countdown on the
 * code button, driven by handlerText re-posting itself every second. Forget then posts the phone,
 * code and new password; on success it opens LoginActivity and closes this screen. Both requests
 * are BaseRequest objects queued with addRequest, with form fields read from the EditTexts in
 * getParams. A progress dialog opened before each request is closed on every reply path, and
 * onDestroy clears pending countdown messages.
 */
package com.selvarix.user.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.selvarix.user.utils.BaseRequest;

import java.util.Map;

public class ForgetPwdActivity extends BaseActivity {

    /**
     * 手机号
     */
    private EditText mEtForgetPhone;

    /**
     * 验证码
     */
    private EditText mEtForgetCode;

    /**
     * 密码
     */
    private EditText mEtForgetPwd;

    /**
     * 获取验证码
     */
    private Button mForgetGetCode;


    /**
     * 验证码等待时间 60秒
     */
    private int mVerifyCodeTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before marginTop and initView fetch its views, or those lookups
        // have nothing to find.
        setContentView(R.layout.activity_forget_pwd);
        marginTop($(R.id.forget_actionBar));
        initView();
    }

    /**
     * 初始化试图
     */
    private void initView() {
        mForgetGetCode = (Button) $(R.id.forget_btn_getCode);
        mEtForgetPhone = (EditText) $(R.id.forget_et_phone);
        mEtForgetCode = (EditText) $(R.id.forget_et_code);
        mEtForgetPwd = (EditText) $(R.id.forget_et_pwd);
    }

    /**
     * 获取验证码
     */
    public void forgetGetCode(View view) {
        // Only the phone field is checked here. An empty field shows a prompt toast and returns
        // without a request or a countdown.
        if (!isNotEmpty(getString(mEtForgetPhone))) {
            Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            initDialog("正在发送");
            BaseRequest forgetCodeRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/code.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    closeDialog();
                    // The countdown starts only when the parsed result reports success. A rejected
                    // number shows the server's msg and leaves the button clickable for a retry.
                    BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                    if (resultBean.isSuccess()) {
                        Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show();
                        reminderText();
                    } else {
                        Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    closeDialog();
                    // A transport failure only closes the dialog and shows a toast. The countdown
                    // is never started on this path, so the button stays usable.
                    Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the request body, so the phone value
                    // is taken from the field at send time. product and type are fixed values sent
                    // with it.
                    Map<String, String> forgetCodeMap = getMap();

                    forgetCodeMap.put("phone", getString(mEtForgetPhone));
                    forgetCodeMap.put("product", "打牌啦用户端");
                    forgetCodeMap.put("type", "2");
                    return forgetCodeMap;
                }
            };
            addRequest(forgetCodeRequest);
        }
    }

    /**
     * Countdown loop on what == 1. While mVerifyCodeTime > 0, each message shows the count, makes
     * the button unclickable, decrements the count and posts the next tick one second later. At 0
     * the label and click are restored and the count reset to 60. Starting at 60, the labels run
     * 60 down to 1 over 60 seconds, and the 61st message resets. Any other what value resets at
     * once.
     */
    Handler handlerText = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (mVerifyCodeTime > 0) {
                    mForgetGetCode.setText("重发(" + (mVerifyCodeTime) + ")");
                    mForgetGetCode.setClickable(false);
                    mVerifyCodeTime--;
                    handlerText.sendEmptyMessageDelayed(1, 1000);
                } else {
                    mForgetGetCode.setText("获取验证码");
                    mForgetGetCode.setClickable(true);
                    mVerifyCodeTime = 60;
                }
            } else {
                mForgetGetCode.setText("获取验证码");
                mForgetGetCode.setClickable(true);
                mVerifyCodeTime = 60;
            }
        }
    };

    /**
     * 开始计时
     */
    public void reminderText() {
        // The first tick runs with no delay. It makes the button unclickable, so the button cannot
        // start a second chain while one is running.
        handlerText.sendEmptyMessage(1);
    }

    /**
     * 重置密码确认
     */
    public void Forget(View view) {
        // The fields are checked in the order phone, code, password. Only the first empty one is
        // reported, and no request is sent until all three have text.
        if (!isNotEmpty(getString(mEtForgetPhone))) {
            Toast.makeText(mActivity, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else if (!isNotEmpty(getString(mEtForgetCode))) {
            Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (!isNotEmpty(getString(mEtForgetPwd))) {
            Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            initDialog("正在重置");
            BaseRequest ForgetRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.1/yxServer/user/forget.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.d(Constant.TAG, s);
                    // The reply is parsed as RLBean. Both branches close the dialog and show the
                    // server's msg. Only success opens LoginActivity and finishes this activity,
                    // so Back does not return to the reset form.
                    RLBean ForgetBean = JSON.parseObject(s, RLBean.class);
                    if (ForgetBean.isSuccess()) {
                        closeDialog();
                        Toast.makeText(mActivity, ForgetBean.getMsg(), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        finish();
                    } else {
                        closeDialog();
                        Toast.makeText(mActivity, ForgetBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    closeDialog();
                    Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // These keys differ from the code request (user_phone rather than phone). All
                    // three values are read from the fields when the body is built.
                    Map<String, String> ForgetMap = getMap();

                    ForgetMap.put("user_phone", getString(mEtForgetPhone));
                    ForgetMap.put("user_pwd", getString(mEtForgetPwd));
                    ForgetMap.put("code", getString(mEtForgetCode));

                    return ForgetMap;
                }
            };
            addRequest(ForgetRequest);
        }

    }

    /**
     * 取消重置
     */
    public void CloseForget(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the self-posting countdown from updating the button
        // after the activity is destroyed.
        handlerText.removeCallbacksAndMessages(null);
    }
}
