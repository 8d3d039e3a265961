/*
 * Sends a friend request, with an editable message, to the user whose id arrives in the launching
 * Intent. onCreate reads that id into friend_id and prefills the message with the current user's
 * nickname. A tap on the send view posts the sender id, friend_id and message text, and a success
 * result closes the screen. The clear icon empties the message.
 */
package com.selvarix.user.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.Map;

public class AddFriendActivity extends BaseActivity {

    private ImageView clear;
    private EditText content;
    private TextView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        marginTop($(R.id.add_friend_actionBar));
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, friend_id becomes -1 and that value is what SendAdd sends.
            friend_id = intent.getIntExtra("friend_id",-1);
            // The prefilled greeting uses the logged-in user's nickname, and the user can edit or
            // clear it before sending.
            content.setText("我是" + userBean.getNickname() + ",求约牌!");
        }
    }

    /**
     * This field is set once in onCreate and read later in getParams when the request is built.
     */
    private int friend_id;

    private void initView() {
        clear = $(R.id.clear_edit);
        content = $(R.id.add_friend_content);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only empties the message; sending then does nothing until text is entered
                // again.
                content.setText("");
            }
        });

        send = $(R.id.send_add);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendAdd();
            }
        });

    }

    private void SendAdd() {
        // The request is built only when isNotEmpty accepts the message text; otherwise the tap
        // does nothing and shows no feedback.
        if (isNotEmpty(getString(content))) {
            initDialog("正在发送");
            BaseRequest request = new BaseRequest(Request.Method.POST,
                    "https://203.0.113.10/yxServer/user/insert/friend.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    BaseResultBean resultBean = JSON.parseObject(response, BaseResultBean.class);
                    // Either way the dialog closes and the server's message is shown; only success
                    // finishes the activity.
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
                    // The ids are turned into strings by concatenating them with "", and the
                    // content is read when Volley builds the body.
                    Map<String, String> builder = getMap();
                    builder.put("user_id","" + userBean.getUser_id());
                    builder.put("friend_id",""+friend_id);
                    builder.put("content", getString(content));
                    return builder;
                }
            };
            addRequest(request);
        }
    }


    /**
     * Takes a View so it fits an XML onClick binding; it closes the screen without sending
     * anything.
     */
    public void CloseAddFriend(View v) {
        finish();
    }
}
