/*
 * Asks the server to send a verification code to the signed-in user's phone, then passes the code
 * the user enters to ModifyPayPwdActivity. A successful send starts a 60-second countdown on the
 * get-code button, driven by handlerText re-posting message 1 once a second. onDestroy removes the
 * pending ticks. An incoming intent flag value of 366 sets isFirst, and Next forwards that same
 * flag and closes this screen.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.utils.BaseRequest;

import java.util.Map;

public class ConfirmActivity extends BaseActivity {

    private TextView mModifyPhone;
    private Button mModifyPwdGetCode;
    private EditText mEtModifyPwdCode;
    /**
     * Seconds left before the button can be used again; the countdown runs it down to 0 and then
     * sets it back to 60.
     */
    private int mVerifyCodeTime = 60;
    private boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        marginTop($(R.id.confirm_actionBar));
        initView();
        mModifyPhone.setText(userBean.getUser_phone());
        Intent in = getIntent();
        // The exact flag value 366 is compared, so any other flag combination leaves isFirst
        // false.
        if(in.getFlags() == 366){
            isFirst = true;
        }
    }

    //关闭
    public void CloseConfirm(View view){

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    private void initView(){
        mModifyPhone = $(R.id.modifyPwd_phone);
        mModifyPwdGetCode = $(R.id.modifyPwd_btn_getCode);
        mEtModifyPwdCode = $(R.id.modifyPwd_et_code);
    }


    //获取验证码
    public void ConfirmGetCode(View view){

        initDialog("正在发送");

        // Sends the stored phone with type 2. Only a successful reply starts the countdown; other
        // replies show the server message, and network errors show a generic toast.
        BaseRequest regCodeRequest = new BaseRequest(com.android.volley.Request.Method.POST, "https://203.0.113.1/yxServer/user/code.action", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                BaseResultBean resultBean = JSON.parseObject(s,BaseResultBean.class);
                if(resultBean.isSuccess()){
                    Toast.makeText(mActivity,"发送成功",Toast.LENGTH_SHORT).show();
                    //重新发送倒计时
                    reminderText();
                }else {

                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity,"error",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> regCodeMap = getMap();
                regCodeMap.put("phone",userBean.getUser_phone());
                regCodeMap.put("product","打牌啦用户端");
                regCodeMap.put("type","2");
                return regCodeMap;
            }
        };

        addRequest(regCodeRequest);

    }

    public void reminderText() {
        handlerText.sendEmptyMessage(1);
    }

    /**
     * Each message 1 shows the remaining seconds, blocks clicks, decrements and re-posts itself
     * after 1000 ms. Example: 60 is shown first and 1 is shown last, then the next tick sees 0 and
     * restores the button and the counter. Any other message restores the button at once.
     */
    Handler handlerText = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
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
                    break;
                default:
                    mModifyPwdGetCode.setText("获取验证码");
                    mModifyPwdGetCode.setClickable(true);
                    mVerifyCodeTime = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the queued ticks so the self-scheduling loop stops and does not touch the button
        // after the activity is gone.
        handlerText.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //下一步
    public void Next(View view){

        // Only checks that the field is not empty; the code is not checked here and is passed on
        // under the key code.
        if(isNotEmpty(getString(mEtModifyPwdCode))){
            Intent intent = new Intent(mActivity,ModifyPayPwdActivity.class);
            intent.putExtra("code",getString(mEtModifyPwdCode));
            // With the 366 flag, the next screen gets the same flag and this one finishes;
            // otherwise this screen stays on the back stack.
            if(isFirst){
                intent.setFlags(366);
                startActivity(intent);
                finish();
            }else {
                startActivity(intent);
            }

        }else {
            Toast.makeText(mActivity,"请输入验证码",Toast.LENGTH_SHORT).show();
        }

    }

}
