/*
 * Lets the signed-in user change their login password with a verification code sent to the phone
 * number held in userBean. ModifyPwdGetCode posts the code request. On success, reminderText
 * starts handlerText, which re-posts message 1 every second to show a countdown on the button and
 * block clicks until mVerifyCodeTime runs out. SubmitPwd checks the two fields with isModifyOK,
 * then posts the phone, code and new password, and closes the screen on success. onDestroy drops
 * pending handler messages so the countdown stops when the screen goes away.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.selvarix.user.utils.BaseRequest;

import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {
    private TextView mModifyPhone;
    private Button mModifyPwdGetCode;
    private EditText mEtModifyPwdCode;
    private EditText mEtModifyPwdPwd;
    /**
     * Seconds left before the code can be requested again. handlerText lowers it by one per tick
     * and puts it back to 60 when it reaches zero or when any message other than 1 arrives.
     */
    private int mVerifyCodeTime = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        marginTop($(R.id.modifyPwd_actionBar));

        initView();

        // The phone shown here is the same userBean value that both requests send, so the number
        // on screen matches the one that gets the code.
        mModifyPhone.setText(userBean.getUser_phone());
    }

    private void initView() {
        mModifyPhone = (TextView) $(R.id.modifyPwd_phone);
        mModifyPwdGetCode = (Button) $(R.id.modifyPwd_btn_getCode);
        mEtModifyPwdCode = (EditText) $(R.id.modifyPwd_et_code);
        mEtModifyPwdPwd = (EditText) $(R.id.modifyPwd_et_pwd);
    }

    public void CloseModifyPWD(View view) {
        finish();
    }

    public void ModifyPwdGetCode(View view) {
        // The progress dialog is closed on every path (server success, server failure and network
        // error), so no branch leaves it on screen.
        initDialog("正在发送");
        BaseRequest regCodeRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/code.action", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The body is parsed into BaseResultBean. Its success flag picks the branch, and
                // on failure its message is shown as given by the server.
                BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                if (resultBean.isSuccess()) {
                    closeDialog();
                    Toast.makeText(mActivity, "发送成功", Toast.LENGTH_SHORT).show();
                    // The countdown starts only after a confirmed send, so a failed send leaves
                    // the button clickable for an immediate retry.
                    reminderText();
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                // Starts from the shared parameter map returned by getMap and adds the phone, a
                // product label and a fixed type value for this request.
                Map<String, String> regCodeMap = getMap();
                regCodeMap.put("phone", userBean.getUser_phone());
                regCodeMap.put("product", "打牌啦用户端");
                regCodeMap.put("type", "2");
                return regCodeMap;
            }
        };
        addRequest(regCodeRequest);
    }


    /**
     * Created while the activity is built on the main thread, so it runs on the main looper and
     * may touch views directly.
     */
    Handler handlerText = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // Starting from 60, the button shows 60, 59 … 1 over sixty ticks. After the tick
                // that shows 1 the value is 0, so the next tick restores the label, makes the
                // button clickable and resets to 60.
                if (mVerifyCodeTime > 0) {
                    mModifyPwdGetCode.setText("重发(" + mVerifyCodeTime + ")");
                    mModifyPwdGetCode.setClickable(false);
                    mVerifyCodeTime--;
                    handlerText.sendEmptyMessageDelayed(1, 1000);
                } else {
                    mModifyPwdGetCode.setText("获取验证码");
                    mModifyPwdGetCode.setClickable(true);
                    mVerifyCodeTime = 60;
                }
            }else{
                mModifyPwdGetCode.setText("获取验证码");
                mModifyPwdGetCode.setClickable(true);
                mVerifyCodeTime = 60;
            }
        }
    };

    public void reminderText() {
        handlerText.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        // Removes every queued message, including the pending delayed tick, so no tick updates
        // views of a destroyed activity.
        handlerText.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void SubmitPwd(View view) {
        // When isModifyOK returns false nothing is sent and no dialog opens.
        if (isModifyOK(mEtModifyPwdCode, mEtModifyPwdPwd)) {
            initDialog("正在提交");
            BaseRequest registerRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/forget.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.d(Constant.TAG, s);
                    BaseResultBean modifyBean = JSON.parseObject(s, BaseResultBean.class);
                    if (modifyBean.isSuccess()) {
                        closeDialog();
                        Toast.makeText(mActivity, modifyBean.getMsg(), Toast.LENGTH_SHORT).show();
                        // The screen closes only on success; on failure it stays open with the
                        // entered code and password so the user can retry.
                        finish();
                    } else {
                        closeDialog();
                        Toast.makeText(mActivity, modifyBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                    Map<String, String> registerMap = getMap();
                    registerMap.put("user_phone", userBean.getUser_phone());
                    // getString reads the field text when Volley builds the body, not when the
                    // button was tapped.
                    registerMap.put("code", getString(mEtModifyPwdCode));
                    registerMap.put("user_pwd", getString(mEtModifyPwdPwd));
                    return registerMap;
                }
            };
            addRequest(registerRequest);
        }
    }
}
