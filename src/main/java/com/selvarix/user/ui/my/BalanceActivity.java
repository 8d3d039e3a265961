/*
 * Shows the user's wallet balance and a paged list of balance records, and opens the account
 * management, recharge and cash-out screens. `onCreate` builds the views and the pull-to-refresh
 * layout. `onResume` then runs two Volley POST requests: one reloads the first page of records and
 * one re-reads the user's balance. Pull-down calls `getBalance`, which replaces `balanceList` and
 * resets `page`; pull-up calls `loadMore`, which appends to that same list and advances `page`.
 * Closing the screen by button or back key returns result code 4 before finishing.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.BalanceAdapter;
import com.selvarix.user.bean.Balance;
import com.selvarix.user.bean.BalanceBean;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.bean.UpdateBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.NoScrollListView;
import com.selvarix.user.widget.PayPwdEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BalanceActivity extends BaseActivity implements View.OnClickListener{
    private TextView toManage,toCash;

    /**
     * Shared by `getBalance`, which clears and refills it, and `loadMore`, which appends to it. It
     * is the list handed to `BalanceAdapter`, so `loadMore` only has to notify the adapter after
     * appending.
     */
    private List<Balance> balanceList = new ArrayList<>();

    private NoScrollListView listView;
    private BalanceAdapter adapter;

    private TextView setPayPwd;
    private PayPwdEditText pwdEditText;
    private String firstPWD;
    private String secondPWD;
    private boolean firstOK=true;

    private TwinklingRefreshLayout refreshLayout;

    private TextView money;

    private ImageView nullData;

    /**
     * Paging value sent by `loadMore`. A refresh always asks for "0" and then sets this to 10.
     * Each non-empty load-more adds 10, so successive pull-ups send 10, 20, 30 and so on. An empty
     * page leaves it unchanged, so the next pull-up asks for the same value again.
     */
    private int page=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        marginTop($(R.id.balance_actionBar));
        initView();
    }

    /**
     * 初始化activity数据
     */
    private void initView() {
        money = (TextView) $(R.id.balance_money);

        // Shows the cached balance at once, with at least one integer digit and exactly two
        // decimals: 12.5 shows as "12.50" and 0 as "0.00". `updateBalance` later overwrites this
        // with the server value.
        DecimalFormat df2 = new DecimalFormat("######0.00");
        String balanceText = df2.format(userBean.getUser_balance());
        money.setText(balanceText);

        nullData = (ImageView) $(R.id.nullData);

        listView = (NoScrollListView) $(R.id.balance_listView);

        toManage = (TextView) $(R.id.toManageAccount);

        toCash = (TextView) $(R.id.toCash);

        toManage.setOnClickListener(this);
        toCash.setOnClickListener(this);

        refreshLayout = (TwinklingRefreshLayout) $(R.id.refresh_balance);
        SinaRefreshView refreshView = new SinaRefreshView(mActivity);
        refreshView.setTextColor(0xff666666);
        refreshView.setArrowResource(R.drawable.ic_arrow_gray);
        refreshView.setPullDownStr("下拉可以刷新");
        refreshView.setRefreshingStr("正在刷新数据中");
        refreshView.setReleaseRefreshStr("松开立即刷新");
        refreshLayout.setHeaderView(refreshView);
        LoadingView loadingView = new LoadingView(mActivity);
        refreshLayout.setBottomView(loadingView);

        // Pull-down reloads from the first page and pull-up fetches the next page. Each path must
        // end with `finishRefreshing` or `finishLoadmore` in its response or error callback, or
        // the header or footer keeps spinning.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                getBalance();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and every time the screen comes back to the foreground, for example
        // after returning from recharge or account management, so both the list and the balance
        // are refetched each time.
        getBalance();
        updateBalance();
    }

    /**
     * 更新用户余额
     */
    private void updateBalance(){
        // Posts `user_id` to the user-info request and shows the returned balance in the same
        // two-decimal format. `userBean` itself is not updated here, unlike in `onActivityResult`.
        BaseRequest userInfoRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/perByUserId.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        UpdateBean updateBean = JSON.parseObject(s, UpdateBean.class);

                        if(updateBean.isSuccess()){
                            DecimalFormat df2 = new DecimalFormat("######0.00");
                            String balanceText = df2.format(updateBean.getData().getUserInfo().getUser_balance());
                            money.setText(balanceText);
                            Log.i("余额界面的用户",updateBean.getData().getUserInfo().getUser_balance() + "");
                        }else {
                            Toast.makeText(mActivity, updateBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This request can fire together with `getBalance` from `onResume`, and it also
                // stops the refresh header when it fails.
                refreshLayout.finishRefreshing();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> userInfoMap = getMap();
                userInfoMap.put("user_id",userBean.getUser_id()+"");
                return userInfoMap;
            }
        };
        addRequest(userInfoRequest);
    }

    /**
     * 初始化余额展示列表
     */
    private void getBalance() {
        initDialog("正在查询");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/wallet.action",
                 new Response.Listener<String>() {
                     @Override
                     public void onResponse(String s) {

                         // Stops the header and resets paging before parsing, so both happen even
                         // when the server reports failure. The record list is then left as it was
                         // and only the message is toasted.
                         refreshLayout.finishRefreshing();
                         page=10;
                         closeDialog();
                         BalanceBean balanceBean = JSON.parseObject(s, BalanceBean.class);
                         if (balanceBean.isSuccess()){
                             balanceList.clear();
                             List<Balance> balances = balanceBean.getData().getWallet();
                             // An empty first page disables pull-up and swaps the list for the
                             // empty-data image. A non-empty page re-enables pull-up and shows the
                             // list.
                             if (balances.size()==0){
                                 refreshLayout.setEnableLoadmore(false);
                                 nullData.setVisibility(View.VISIBLE);
                                 listView.setVisibility(View.INVISIBLE);
                             }else {
                                 refreshLayout.setEnableLoadmore(true);
                                 nullData.setVisibility(View.INVISIBLE);
                                 listView.setVisibility(View.VISIBLE);

                                 for (Balance balance : balances){
                                     balanceList.add(balance);
                                 }
                                 // Builds a fresh adapter on every successful non-empty refresh
                                 // rather than notifying the old one.
                                 initBalanceList();
                             }
                         }else {
                             Toast.makeText(mActivity, balanceBean.getMsg(), Toast.LENGTH_SHORT).show();
                         }
                     }
                 }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError volleyError) {
                 closeDialog();
                 refreshLayout.finishRefreshing();
             }
         }) {
             @Override
             protected Map<String, String> getParams() throws AuthFailureError {
                 Map<String,String> map = getMap();
                 map.put("user_id",userBean.getUser_id()+"");
                 // The first page is always requested as "0", whatever `page` currently holds.
                 map.put("page", "0");
                 return map;
             }
         };
        addRequest(request);
    }

    //初始化listview
    private void initBalanceList(){

        adapter = new BalanceAdapter(balanceList,mActivity);

        listView.setAdapter(adapter);

    }

    //关闭余额界面
    public void CloseBalance(View view){
        Intent intent = new Intent(mActivity, MainActivity.class);
        // Result code 4 is returned to the caller. The intent carries no extras, and `setResult`
        // does not start `MainActivity`.
        setResult(4,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event finishes the screen with result 4; auto-repeated events
        // have a repeat count above 0 and are passed straight to the superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            Intent intent = new Intent(mActivity, MainActivity.class);
            setResult(4,intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    //加载更多
    private void loadMore(){

        initDialog("正在查询");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/wallet.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        refreshLayout.finishLoadmore();
                        closeDialog();
                        BalanceBean balanceBean = JSON.parseObject(s, BalanceBean.class);
                        if (balanceBean.isSuccess()){

                            List<Balance> balances = balanceBean.getData().getWallet();
                            if (balances.size()==0){
                                Toast.makeText(mActivity, "没有更多啦", Toast.LENGTH_SHORT).show();
                            }else {
                                // Paging advances only when rows came back. It also reveals the
                                // list, because a previous empty refresh may have hidden it.
                                page+=10;
                                nullData.setVisibility(View.INVISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                for (Balance balance : balances){
                                    balanceList.add(balance);
                                }
                                // `adapter` is still null when no refresh has produced rows yet.
                                // In that case the first load-more creates it instead of
                                // notifying.
                                if (adapter == null){
                                    initBalanceList();
                                }else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            Toast.makeText(mActivity, balanceBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                refreshLayout.finishLoadmore();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = getMap();
                map.put("user_id",userBean.getUser_id()+"");
                // Sends the current `page` as a string, for example "10" on the first pull-up
                // after a refresh.
                map.put("page", "" + page);
                return map;
            }
        };
        addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toManageAccount:
                startActivity(new Intent(mActivity,ManageAccountActivity.class));
                break;
            case R.id.toCash:
                Intent intent = new Intent(mActivity,RechargeActivity.class);
                startActivityForResult(intent,321);
                break;
        }
    }

    /**
     * Message 1 switches the `setPayPwd` label to the re-entry prompt and message 2 switches it
     * back to the first-entry prompt.
     */
    Handler pwdHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    setPayPwd.setText("请再次输入密码");
                    break;
                case 2:
                    setPayPwd.setText("请设置支付密码");
                    break;
            }
        }
    };

    /**
     * 设置支付密码
     */
    private void setMyPayPwd(String pwd){

        initDialog("正在设置");
        // Posts `user_id` and the given `pay_pwd`. On success it opens `CashActivity` with request
        // code 233; on a server failure it toasts the message. The loading dialog is closed only
        // in the response branch.
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/update/pay/pwd.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                        if (resultBean.isSuccess()){
                            closeDialog();
                            Intent intent = new Intent(mActivity,CashActivity.class);
                            startActivityForResult(intent,233);
                        }else {
                            closeDialog();
                            Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = getMap();
                map.put("user_id",""+userBean.getUser_id());
                map.put("pay_pwd",pwd);
                return map;
            }
        };

        addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only when the returned result code is 321. It refetches user info and replaces
        // `userBean`, so later requests and screens read the refreshed object, then shows its
        // balance in two-decimal form.
        if (resultCode==321){
            BaseRequest userInfoRequest = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/perByUserId.action",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.d("这里是余额",s);
                            UpdateBean updateBean = JSON.parseObject(s, UpdateBean.class);

                            if(updateBean.isSuccess()){
                                userBean = updateBean.getData().getUserInfo();

                                DecimalFormat df2 = new DecimalFormat("######0.00");
                                String balanceText = df2.format(userBean.getUser_balance());
                                money.setText(balanceText);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> userInfoMap = getMap();
                    userInfoMap.put("user_id",userBean.getUser_id()+"");
                    return userInfoMap;
                }
            };
            addRequest(userInfoRequest);
        }

    }
}
