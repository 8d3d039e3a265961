/*
 * Base fragment that takes the request queue and the current user from its hosting BaseActivity in
 * onCreate, refreshes the user reference on every resume, and offers helpers for a loading dialog
 * and for queueing Volley requests with a shared retry policy. updateUserInfo combines these: it
 * expects initDialog to have shown the dialog, posts the user's id, stores the returned user in
 * the field and in shared preferences, and closes the dialog whatever the outcome.
 */
package com.selvarix.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.bean.UpdateBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.CenterDialog;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment {
    /**
     * Copied from the activity in onCreate and onResume; replaced by updateUserInfo after a
     * successful reply, but only in this fragment, so the next onResume restores the activity's
     * value.
     */
    protected UserBean userBean;
    public FragmentActivity mActivity;
    private RequestQueue mRequestQueue;
    private CenterDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The host must be a BaseActivity; any other activity makes this cast throw.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        mRequestQueue = baseActivity.getRequestQueue();
        userBean = baseActivity.userBean;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        userBean = baseActivity.userBean;
        if (userBean != null) {
            Log.d("fragment刷新用户信息", userBean.getNickname() + "---resume");
        }
    }

    /**
     * Builds a full-width loading dialog and shows it at once, keeping the instance in the field
     * so closeDialog can dismiss it.
     */
    protected void initDialog(String desc) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.loading, null);
        TextView text = (TextView) view.findViewById(R.id.loadingTv);
        text.setText("加载中...");
        dialog = new CenterDialog(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOutsideTouchable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Must follow initDialog, since it dismisses the instance stored there.
     */
    protected void closeDialog() {
        dialog.dismiss();
    }

    /**
     * 得到状态栏的真实高度
     */
    public static int getStatusBarHeight(Context context) {
        // Stays 0 when the reflective lookup or the resource read fails, so callers get zero
        // rather than an exception.
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            // The field on the internal dimen class holds a resource id, which is then resolved to
            // pixels for the given context.
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
            result = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void marginTop(View view) {

    }


    protected void paddingTop(View view) {

    }

    protected void addRequest(Request request) {
        // Timeout 3000 ms with one retry; on retry Volley adds the timeout times the 1.0
        // multiplier, so the second attempt waits 6000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        mRequestQueue.add(request);
    }

    protected void updateUserInfo() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("this is myUser", s);
                UpdateBean updateBean = JSON.parseObject(s, UpdateBean.class);
                // Both branches close the dialog, as does the error listener, so it is dismissed
                // on success, server failure or network error.
                if (updateBean.isSuccess()) {
                    userBean = updateBean.getData().getUserInfo();
                    MySharedPrefUtil.saveUser(mActivity, userBean);
                    closeDialog();
                } else {
                    Toast.makeText(mActivity, updateBean.getMsg(), Toast.LENGTH_SHORT).show();
                    closeDialog();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
            }
        };
        BaseRequest updateUserInfoRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/perByUserId.action", listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> userInfoMap = new HashMap<String, String>();
                // Read when Volley builds the body, so userBean must be non-null at that point;
                // the id is sent as a string.
                userInfoMap.put("user_id", userBean.getUser_id() + "");
                return userInfoMap;
            }
        };
        addRequest(updateUserInfoRequest);
    }

}
