/*
 * Base activity for the app's screens, holding state and helpers its subclasses share. onCreate
 * stores the activity, the request queue from HttpUtil and the saved user in fields before the
 * framework create call. Network calls go through addRequest, which applies one retry policy
 * before queueing. The helpers show and dismiss a loading dialog and a bottom dialog, each kept in
 * one field, and check input fields. updateUserInfo posts the current user id and, on success,
 * replaces userBean and saves it; initProvinceData fills the province and city picker fields from
 * an asset file.
 */
package com.selvarix.user;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.bean.UpdateBean;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.utils.HttpUtil;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.CenterDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the Context for dialogs, inflation and toasts, including
     * inside request callbacks.
     */
    protected BaseActivity mActivity;
    /**
     * Loaded in onCreate and replaced by a successful updateUserInfo. updateUserInfo reads the
     * user id from it when the request is sent, so it must not be null at that point.
     */
    protected UserBean userBean;
    private RequestQueue mRequestQueue;
    /**
     * Holds only the most recent loading dialog. A second initDialog call overwrites the
     * reference, so closeDialog dismisses only the newer one.
     */
    private CenterDialog dialog;
    /**
     * Holds only the most recent bottom dialog, so closeBottomDialog acts on the one made by the
     * last initBottomDialog call.
     */
    private Dialog bottomDialog;

    /**
     * 省市滚轮的数据
     */
    protected String[] mProvinceData;
    /**
     * Maps each province name from mProvinceData to its array of city names. initProvinceData
     * fills it, and it stays empty until then.
     */
    protected Map<String, String[]> mCitisDataMap = new HashMap<String, String[]>();
    /**
     * After a successful load this is the first province in file order, and mCurrentCityName is
     * that province's first city.
     */
    protected String mCurrentProvinceName;
    protected String mCurrentCityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        mRequestQueue = HttpUtil.getRequestQueue(getApplicationContext());
        userBean = MySharedPrefUtil.getUser(this);
        // restored fragments read these in super.onCreate
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast is unchecked, so a mismatch only shows up as a ClassCastException at the call
     * site's assignment. For example, TextView t = $(R.id.x) fails when the view is an ImageView.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    protected void marginTop(View view) {

    }

    /**
     * Does nothing here; a subclass may override it.
     */
    protected void paddingTop(View view) {

    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    protected void addRequest(Request request) {
        // Volley's DefaultRetryPolicy is given a 3000 ms timeout, 1 retry and a backoff multiplier
        // of 1.0. The retry's timeout grows by timeout times multiplier, to 3000 + 3000 = 6000 ms.
        // This replaces any policy the caller set on the request.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        mRequestQueue.add(request);
    }

    protected void initDialog(String desc) {
        // A null parent means the layout's root size settings are not applied; the width and
        // height are given to the dialog below instead.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.loading, null);
        TextView text = (TextView) view.findViewById(R.id.loadingTv);
        text.setText(desc);
        dialog = new CenterDialog(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOutsideTouchable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Each call builds and shows a new dialog, so callers should close the previous one first.
        dialog.show();
    }

    protected void closeDialog() {
        // The null check lets closeDialog be called before any dialog was ever shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 底部弹出的对话框
     */
    protected void initBottomDialog(View view) {
        // A new Dialog is built on every call, with the view passed in as its whole content.
        bottomDialog = new Dialog(mActivity);
        bottomDialog.setContentView(view);
        // Window settings are applied after setContentView. The dialog is pinned to the bottom,
        // spans the full width and wraps its content height.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomDialog.show();
    }

    protected void closeBottomDialog() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    protected View getMyView(int layoutId) {
        // Inflated with no parent, so the root layout parameters are dropped until the view is
        // added somewhere.
        return LayoutInflater.from(mActivity).inflate(layoutId, null);
    }

    /**
     * 有内容时返回true
     */
    protected boolean isNotEmpty(String text) {
        // Whitespace counts as content here ("  " returns true). Callers that go through
        // getString(EditText) get trimmed text, so blank input reads as empty.
        return text != null && text.length() > 0;
    }

    protected String getString(EditText editText) {
        // Leading and trailing whitespace is removed, so "  abc " gives "abc" and "   " gives "".
        return editText.getText().toString().trim();
    }

    /**
     * 验证码和新密码都已填写
     */
    protected boolean isModifyOK(EditText code, EditText pwd) {
        // The code field is checked before the password. When both are blank, only the code prompt
        // is shown.
        if (!isNotEmpty(getString(code))) {
            Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isNotEmpty(getString(pwd))) {
            Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected void closeKeyBoard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void updateUserInfo() {
        // The POST goes through the subclassed BaseRequest, whose getParams below supplies the
        // form body.
        BaseRequest updateUserInfoRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/perByUserId.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response body is parsed with fastjson into UpdateBean. The user inside
                // data.userInfo is used only when success is true.
                UpdateBean updateBean = JSON.parseObject(s, UpdateBean.class);
                if (updateBean.isSuccess()) {
                    // Replaces the in-memory user and writes it back through
                    // MySharedPrefUtil.saveUser, the same helper class onCreate loads from.
                    userBean = updateBean.getData().getUserInfo();
                    MySharedPrefUtil.saveUser(mActivity, userBean);
                } else {
                    // The server's message is shown as-is, and userBean stays unchanged.
                    Toast.makeText(mActivity, updateBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors are only logged, and the current userBean is kept.
                Log.d("updateUserInfo", "" + volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Starts from the map returned by BaseRequest's getMap and adds user_id as a
                // string. getParams runs when Volley builds the body, so it reads userBean at send
                // time.
                Map<String, String> userInfoMap = getMap();
                userInfoMap.put("user_id", userBean.getUser_id() + "");
                return userInfoMap;
            }
        };
        // Going through addRequest gives this request the shared retry policy.
        addRequest(updateUserInfoRequest);
    }

    /**
     * 解析省市数据（assets/province.json：省名 → 城市列表）
     */
    protected void initProvinceData() {
        try {
            InputStream input = getAssets().open("province.json");
            // The "\\A" delimiter makes the whole stream a single token, so next() reads the full
            // file. An empty file throws NoSuchElementException, which the catch below handles.
            String text = new Scanner(input, "UTF-8").useDelimiter("\\A").next();
            input.close();
            // Feature.OrderedField keeps the object's keys in file order, so mProvinceData lists
            // provinces as the file does and index 0 is the first province.
            JSONObject provinces = JSON.parseObject(text, Feature.OrderedField);
            mProvinceData = provinces.keySet().toArray(new String[0]);
            for (String province : mProvinceData) {
                // Each province value must be a JSON array of strings. For {"A":["a1","a2"]},
                // mProvinceData becomes ["A"], "A" maps to ["a1","a2"], and the current names
                // become "A" and "a1".
                JSONArray cities = provinces.getJSONArray(province);
                mCitisDataMap.put(province, cities.toArray(new String[0]));
            }
            // An empty JSON object makes mProvinceData empty, so index 0 throws and the current
            // names stay unset.
            mCurrentProvinceName = mProvinceData[0];
            mCurrentCityName = mCitisDataMap.get(mCurrentProvinceName)[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
