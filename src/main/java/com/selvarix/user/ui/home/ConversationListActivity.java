/*
 * Shows the conversation entry screen with one summary row for the latest system message and one
 * for the latest friend request. onResume posts the user id to the system message action and fills
 * four TextViews from the response, with a default text when the friend request content is empty.
 * The remaining public methods take a View and either finish the screen or open the system message
 * or new friend screen. findFriendById posts a user id and, on success, builds a UserInfo and
 * pushes it into RongIM's user info cache.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.FirstMsgBean;
import com.selvarix.user.bean.FriendInfo;
import com.selvarix.user.bean.FriendInfoBean;
import com.selvarix.user.bean.NewFriend;
import com.selvarix.user.bean.SystemMessage;
import com.selvarix.user.utils.BaseRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * 会话列表
 */
public class ConversationListActivity extends BaseActivity {

    /**
     * Filled only by getFirstMessage's success listener.
     */
    private TextView sys_content,sys_time,friend_content,friend_time;
    /**
     * Set by findFriendById's response listener and stays null until one such response succeeds.
     */
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        marginTop($(R.id.conversation_actionBar));
        initView();
    }

    private void initView(){
        sys_content = $(R.id.sys_content);
        sys_time = $(R.id.sys_time);
        friend_content = $(R.id.friend_content);
        friend_time = $(R.id.friend_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the rows are
        // fetched again after the opened screens close.
        getFirstMessage();
    }

    /**
     * Queues the request and returns the userInfo field as it stands at that moment; the response
     * listener sets the field later.
     */
    private UserInfo findFriendById(String id){
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/info.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("得到的信息",s);
                FriendInfoBean friendInfoBean = JSON.parseObject(s,FriendInfoBean.class);
                if (friendInfoBean.isSuccess()){
                    FriendInfo friendInfo = friendInfoBean.getData().getUserInfo();
                    // The numeric user id is turned into a string for UserInfo, and the image URL
                    // is parsed into a Uri.
                    userInfo = new UserInfo(""+friendInfo.getUser_id(),friendInfo.getNickname(), Uri.parse(friendInfo.getUser_img_url()));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = getMap();
                params.put("user_id",id);
                return params;
            }
        };
        addRequest(request);
        return    userInfo;
    }

    /**
     * 获得系统消息和好友请求
     */
    private void getFirstMessage(){
        // The dialog is closed in both listeners. If isSuccess is false, the rows keep their
        // previous text.
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/sys/msg.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("系统消息seeess",s);
                closeDialog();
                FirstMsgBean firstMsgBean = JSON.parseObject(s,FirstMsgBean.class);
                if (firstMsgBean.isSuccess()){
                    SystemMessage sysMsg = firstMsgBean.getData().getSysMsg();
                    sys_content.setText(sysMsg.getMsg_content());
                    sys_time.setText(sysMsg.getMsg_time());

                    NewFriend friendMsg = firstMsgBean.getData().getFriendMsg();
                    // An empty friend request content is replaced by fixed default text; any other
                    // value is shown as it is.
                    friend_content.setText(firstMsgBean.getData().getFriendMsg().getFriend_content().equals("")?"暂无好友请求":friendMsg.getFriend_content());
                    friend_time.setText(friendMsg.getCreate_time());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = getMap();
                // The logged-in user's id is sent as a string.
                params.put("user_id",""+userBean.getUser_id());
                return params;
            }
        };
        addRequest(request);
    }

    public void CloseConversation(View view) {
        finish();
    }

    public void OpenSystem(View view) {
        // Opens the system message list; this screen refreshes in onResume when it comes back.
        startActivity(new Intent(mActivity,SystemMsgListActivity.class));
    }

    public void OpenNewFriend(View view) {
        startActivity(new Intent(mActivity,NewFriendActivity.class));
    }
}
