/*
 * Lets the user send feedback text and a contact entry, and enables the submit button only once
 * both fields hold text. Each field's TextWatcher reports whether it is now empty by sending a
 * message code to a Handler. The Handler updates two flags and recomputes whether the button is
 * enabled. SubmitSuggestion shows a progress dialog and posts the form with app and device details
 * through addRequest. A success result closes the screen, and any other outcome leaves it open
 * with a toast.
 */
package com.selvarix.user.ui.my;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selvarix.user.utils.BaseRequest;

import java.util.Map;

public class SuggestionActivity extends BaseActivity {

    private EditText content;
    private EditText phone;
    /**
     * Both flags start false, which matches the button being disabled at the end of initView; only
     * the Handler changes them.
     */
    private boolean hasContent = false;
    private boolean hasPhone = false;
    private String version;
    private Button btnSuggest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        try {
            // The version name of this app's own package is sent as app_version; if the lookup
            // throws, the field keeps its previous value.
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        marginTop($(R.id.suggestion_actionBar));
        initView();
    }

    private void initView() {
        content = $(R.id.suggestion_content);
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so clearing the last character sends 3 and typing
                // into an empty field sends 1.
                if (TextUtils.isEmpty(s)) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        phone = $(R.id.suggestion_phone);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same scheme applies to the contact field: 4 when it is emptied, 2 when it
                // has text.
                if (TextUtils.isEmpty(s)) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });

        btnSuggest = $(R.id.btnSuggest);
        // The button starts disabled because neither field has text yet; only handleMessage
        // enables it again.
        btnSuggest.setEnabled(false);
    }

    // 1/2: content/phone filled in, 3/4: content/phone cleared
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown codes change no flag, but the button state is still recomputed below.
            switch (msg.what) {
                case 1:
                    hasContent = true;
                    break;
                case 2:
                    hasPhone = true;
                    break;
                case 3:
                    hasContent = false;
                    break;
                case 4:
                    hasPhone = false;
                    break;
            }
            // The button state is recomputed after every message. For example, typing feedback
            // sends 1 and typing a phone number sends 2, so true && true enables the button.
            // Clearing the phone then sends 4, and the button is disabled again.
            btnSuggest.setEnabled(hasContent && hasPhone);
        }
    };

    /**
     * Takes a View so it has the shape of an XML onClick handler; it just closes the screen.
     */
    public void CloseSuggestion(View view) {
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void SubmitSuggestion(View view) {
        // The dialog opens before the request is queued, and every response path below closes it.
        initDialog("正在提交");
        BaseRequest request = new BaseRequest(Request.Method.POST,
                "https://203.0.113.10/yxServer/user/feed/back.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseResultBean resultBean = JSON.parseObject(response, BaseResultBean.class);
                // Both branches close the dialog and show the server's message; only a successful
                // result also finishes the activity.
                if (resultBean.isSuccess()) {
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog();
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the field texts are
                // read at send time.
                Map<String, String> builder = getMap();
                builder.put("app_type", "3");
                builder.put("feed_content", getString(content));
                builder.put("link_way", getString(phone));
                builder.put("app_version", version);
                // The value has the form "height*width", taken from getScreenSizeOfDevice.
                builder.put("screen_px", getScreenSizeOfDevice());
                builder.put("os_version", Build.VERSION.RELEASE);
                builder.put("device_name", Build.MODEL);
                Log.i("各种参数", JSON.toJSONString(builder));
                return builder;
            }
        };
        addRequest(request);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getScreenSizeOfDevice() {
        Point point = new Point();
        // getRealSize needs API 17, which is why both this method and its caller carry
        // @RequiresApi. Because it reports the full display size, a portrait 1080x1920 screen
        // yields "1920*1080".
        getWindowManager().getDefaultDisplay().getRealSize(point);
        return (point.y + "*" + point.x);
    }
}
