/*
 * Shows the user's total invite rebate, fetched from the server, and lets the user share an invite
 * link built from their invite code through ShareSDK's one-key share dialog. onCreate binds the
 * views, starts the first total request, wires the refresh listener, builds inviteUrl from
 * userBean and initializes ShareSDK. Each share dialog reports back to this activity through the
 * PlatformActionListener methods. Only a completed share posts message 1 to the handler, which
 * runs getTotalMoney again so the rebate total is refreshed after a successful share.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.TotalBean;
import com.selvarix.user.utils.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class InviteActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    /**
     * Four share buttons, the rules link and the rebate total label, all bound in initView.
     */
    private TextView wx, pyq, qq, qz, openRule, invite_money;
    private SwipeRefreshLayout invite_refresh;
    /**
     * Stays null when userBean is null, so the share dialogs would then get no link.
     */
    private String inviteUrl;

    /**
     * Thumbnail image address passed to every share dialog built here.
     */
    private String icon_url = "http://www.app-site.example/app/resources/image/2017/0608/1496923349324393.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        marginTop($(R.id.invite_actionBar));
        initView();
        // The total request is queued before inviteUrl is built; the two do not depend on each
        // other.
        getTotalMoney();
        initRefresh();
        if (userBean != null) {
            inviteUrl = "http://share.app-share.example/app/html/buy_share_page.html?invet_code="+userBean.getInvet_code();
            Log.d("asdasd",userBean.getInvet_code());
        }else {
            Log.d("asdasd","asdasd???");
        }
        ShareSDK.initSDK(this);


    }

    /**
     * Created as a field during activity construction, so it runs messages on the main thread.
     * This lets getTotalMoney, which touches views, be started from the share callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getTotalMoney();
                    break;
            }
        }
    };

    /**
     * Posts user_id and shows the returned total in invite_money. Every path, whether success,
     * server failure or network error, closes the loading dialog opened here.
     */
    private void getTotalMoney() {
        initDialog("正在加载");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/invet/money.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                TotalBean totalBean = JSON.parseObject(s, TotalBean.class);
                if (totalBean.isSuccess()){
                    closeDialog();
                    // TextUtils.isEmpty is true for both null and "", so a missing total is shown
                    // as "0".
                    if (TextUtils.isEmpty(totalBean.getData().getTotal_money())){
                        invite_money.setText("0");
                    }else {
                        invite_money.setText(totalBean.getData().getTotal_money());//总返利
                    }
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, totalBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                // Starts from the shared base parameters from getMap and adds user_id, turned into
                // a String by appending "".
                Map<String, String> params = getMap();
                params.put("user_id", userBean.getUser_id() + "");
                return params;
            }
        };
        addRequest(request);

    }

    private void initView() {
        wx = (TextView) $(R.id.share_weChat);
        pyq = (TextView) $(R.id.share_friendCycle);
        qq = (TextView) $(R.id.share_qq);
        qz = (TextView) $(R.id.share_qZone);
        openRule = (TextView) $(R.id.openRule);
        invite_money = (TextView) $(R.id.invite_money);
        invite_refresh = (SwipeRefreshLayout) $(R.id.invite_refresh);
        // Turns off the pull gesture; the listener set in initRefresh stays attached.
        invite_refresh.setEnabled(false);

        wx.setOnClickListener(this);
        pyq.setOnClickListener(this);
        qq.setOnClickListener(this);
        qz.setOnClickListener(this);
        openRule.setOnClickListener(this);
    }

    private void initRefresh() {
        invite_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTotalMoney();
                // Stops the spinner and shows the toast at once, before the request queued by
                // getTotalMoney has answered.
                invite_refresh.setRefreshing(false);
                Toast.makeText(mActivity, "刷新成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //返回按钮
    public void CloseInvite(View view) {
        finish();
    }


    /*腾讯 qq互动*/
    public void showShareToQQ(String platform) {
        // Share variant that sets the link with setTitleUrl. If platform is null, no target is set
        // on the dialog, so it is left to pick one; silent mode and this activity as callback are
        // set the same way in all three dialogs.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("悠享打牌");
        oks.setText("悠享打牌客户端");
        oks.setTitleUrl(inviteUrl);
        oks.setImageUrl(icon_url);
        oks.setSilent(true);
        oks.setCallback(this);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.show(mActivity);
    }

    /*qq 空间 分享*/
    public void showShareToQZone(String platform) {
        // Like showShareToQQ, but it also sets a site name and a site link, both pointing at
        // inviteUrl.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("悠享打牌");

        oks.setTitleUrl(inviteUrl);

        oks.setText("悠享打牌客户端!");
        oks.setImageUrl(icon_url);
        oks.setSite("悠享打牌");
        oks.setSiteUrl(inviteUrl);

        oks.setSilent(true);
        oks.setCallback(this);

        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.disableSSOWhenAuthorize();

        oks.show(mActivity);
    }

    public void showShare(String platform) {
        // Used for the "Wechat" and "WechatMoments" targets; unlike the other two variants, it
        // passes the link through setUrl rather than setTitleUrl.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("悠享打牌");
        oks.setText("悠享打牌");
        oks.setUrl(inviteUrl);
        oks.setImageUrl(icon_url);
        oks.setSilent(true);
        oks.setCallback(this);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.show(mActivity);
    }

    public void showShareToSina(String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.setText("悠享打牌");
        oks.setImageUrl("http://c.hiphotos.baidu.com/baike/w%3D268%3Bg%3D0/" +
                "sign=c72de9bfbbfb43161a1f7d7c189f211e/7e3e6709c93d70cfc1872379f1dcd100" +
                "baa12b41.jpg");
    }

    /**
     * Maps each button to a share variant and a platform name string, and the rules link to
     * InviteProvisionActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_weChat:
                showShare("Wechat");
                break;
            case R.id.share_friendCycle:
                showShare("WechatMoments");
                break;
            case R.id.share_qq:
                showShareToQQ("QQ");
                break;
            case R.id.share_qZone:
                showShareToQZone("QZone");
                break;
            case R.id.openRule:
                Intent intent = new Intent(mActivity, InviteProvisionActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The only callback that refreshes the total, going through the handler instead of calling
     * getTotalMoney directly.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        handler.sendEmptyMessage(1);
        Log.d("ppppp","complete");
    }

    /**
     * Errors and cancels are only logged; the total is left as it is.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.d("ppppp","error");
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Log.d("ppppp","cancel");
    }
}
