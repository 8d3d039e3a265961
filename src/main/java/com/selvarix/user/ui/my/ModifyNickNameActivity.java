/*
 * Edits the user's nickname. onCreate focuses the input field and opens the soft keyboard after a
 * 300 ms delay. Submitting a non-empty name posts it with user_id. On success the new name goes
 * back to the caller under the key "nickName" with result Constant.M_TO_S_CODE, RongIM's cached
 * user info is updated with it, and the screen finishes. An empty field sends nothing.
 */
package com.selvarix.user.ui.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.selvarix.user.utils.BaseRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyNickNameActivity extends BaseActivity {
    private EditText mEtModifyNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);
        marginTop($(R.id.modifyNickName_actionBar));
        mEtModifyNickName = (EditText) $(R.id.modify_et_nickname);

        //将焦点定位在输入框上
        mEtModifyNickName.setFocusable(true);
        mEtModifyNickName.setFocusableInTouchMode(true);
        mEtModifyNickName.requestFocus();

        // The task runs once on the timer's own thread after 300 ms, by which time the field is
        // laid out and focused; it then cancels the timer so the thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEtModifyNickName.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtModifyNickName, 0);
                timer.cancel();
            }
        }, 300);


    }

    public void CloseModifyNickName(View view) {
        //关闭输入键盘
        closeKeyBoard();
        finish();
    }

    /**
     * Nothing happens, and no dialog opens, when the field is empty.
     */
    public void SubmitNickName(View view) {
        if (isNotEmpty(getString(mEtModifyNickName))) {
            initDialog("正在提交");
            BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/info.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                    if (resultBean.isSuccess()){
                        closeDialog();
                        Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.setClass(mActivity,SettingActivity.class);
                        Bundle bundle = new Bundle();
                        // The field is read again when the response arrives, so the name returned
                        // and cached is what the field holds then.
                        String name = getString(mEtModifyNickName);
                        bundle.putString("nickName",name);
                        intent.putExtras(bundle);
                        // The result is set before finish, so the caller gets the new name with
                        // result code M_TO_S_CODE. The cache refresh that follows pairs user_id,
                        // as a string, with the new name and the existing avatar address.
                        setResult(Constant.M_TO_S_CODE,intent);

                        //刷新缓存的用户信息
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.getUser_id()+"",name, Uri.parse(userBean.getUser_img_url())));
                        finish();
                    }else {
                        Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        closeDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                    closeDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = getMap();
                    // The same field read happens when Volley builds the request body, which is
                    // the value the server stores.
                    params.put("nickname", getString(mEtModifyNickName));
                    params.put("user_id", userBean.getUser_id() + "");
                    return params;
                }
            };
            addRequest(request);


        }
    }
}
