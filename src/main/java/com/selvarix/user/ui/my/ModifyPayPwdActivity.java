/*
 * Collects a new payment password twice through a PayPwdEditText and submits it once both entries
 * match. The input-finish listener alternates on firstOK: the first entry is stored and the field
 * cleared, and the second is compared with it. pwdHandler then gets 1 (ask again), 2 (mismatch,
 * start over) or 3 (match). pwdHandler rewrites the prompt and sets ok, and ok alone decides
 * whether the submit button is enabled. SubmitMPP posts the user id, the confirmed password and
 * the code that came with the launching intent. The title changes when the launching intent
 * carries one exact flags value.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.PayPwdEditText;

import java.util.Map;

public class ModifyPayPwdActivity extends BaseActivity {
    private PayPwdEditText editText;
    private Button submit;
    private TextView promptView;
    private TextView titleView;
    private String firstPWD;
    private String secondPWD;
    /**
     * True while the field is waiting for the first entry, false while it is waiting for the
     * confirmation.
     */
    private boolean firstOK = true;
    /**
     * Replaced in onCreate by the intent's "code" extra, which getStringExtra returns as null when
     * the extra is absent.
     */
    private String code = "";
    private String title = "修改支付密码";
    /**
     * Only message 3 sets this true; messages 1 and 2 set it false, and it decides the submit
     * button's enabled state.
     */
    private boolean ok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pwd);

        marginTop($(R.id.MPP_actionBar));

        initView();

        Intent intent = getIntent();
        // Compares the whole flags int with one exact value, so any other flags, including that
        // value combined with more bits, keep the default title.
        if (intent.getFlags() == 0x16e) {
            title = "设置支付密码";
        }
        code = intent.getStringExtra("code");
        titleView.setText(title);
    }

    public void CloseMPP(View view) {
        finish();
    }

    private void initView() {
        titleView = (TextView) $(R.id.modify_title);
        promptView = (TextView) $(R.id.MPP_text);
        submit = (Button) $(R.id.MPP_submit);
        // Starts disabled so nothing can be sent before a matching pair is entered.
        submit.setEnabled(false);
        editText = (PayPwdEditText) $(R.id.MPP_edit);
        editText.setOnInputFinishListener(new PayPwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {

                if (firstOK) {
                    firstPWD = password;
                    // Clears the six boxes so the same widget can take the confirmation entry.
                    editText.setText("");
                    firstOK = false;
                    pwdHandler.sendEmptyMessage(1);
                } else {
                    secondPWD = password;
                    if (firstPWD.equals(secondPWD)) {
                        pwdHandler.sendEmptyMessage(3);
                    } else {
                        pwdHandler.sendEmptyMessage(2);
                        Toast.makeText(mActivity, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                        editText.setText("");
                        // After a mismatch both entries are discarded in effect: the next entry
                        // becomes the new first password.
                        firstOK = true;
                    }
                }
            }
        });
    }



    Handler pwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    promptView.setText("请再次输入6位支付密码");
                    ok = false;
                    break;
                case 2:
                    promptView.setText("请输入6位新的支付密码");
                    ok = false;
                    break;
                case 3:
                    ok = true;
                    break;
            }
            // A message other than 1, 2 or 3 leaves ok as it was, so the button keeps its current
            // state.
            if (ok) {
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
            }

        }
    };

    public void SubmitMPP(View view) {
        initDialog("正在修改");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/pay/pwd.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                if (resultBean.isSuccess()) {
                    closeDialog();
                    // Re-posting 3 keeps the button enabled until finish runs.
                    pwdHandler.sendEmptyMessage(3);
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only closes the dialog; no message is shown and the screen stays
                // open.
                closeDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", userBean.getUser_id() + "");
                // By the time submit is enabled, secondPWD equals firstPWD, so sending either
                // gives the same value.
                map.put("pay_pwd", secondPWD);
                map.put("code", code);
                return map;
            }
        };
        addRequest(request);
    }
}
