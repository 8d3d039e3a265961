/*
 * Lets the user top up their balance: it loads preset recharge tiers from the server into a
 * three-column grid, keeps the picked or typed amount in total_fee, and on Charge creates a
 * balance order, then pays it through Alipay or WeChat depending on the checked radio button. The
 * Alipay path runs the SDK on a worker thread and hands its result back through mHandler, which
 * asks the server for the credited score once status 9000 arrives. The WeChat path only stores the
 * order number in wx_order_no; a runnable posted on payHandler polls the order state each second
 * and requests the score on the first paid state it sees. Every score response stops the poller,
 * refreshes user info and opens PaySuccessActivity.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.adapter.RechargeAdapter;
import com.selvarix.user.application.CardApplication;
import com.selvarix.user.bean.ALiPayBean;
import com.selvarix.user.bean.OrderBean;
import com.selvarix.user.bean.PayResult;
import com.selvarix.user.bean.Recharge;
import com.selvarix.user.bean.RechargeBean;
import com.selvarix.user.bean.StateBean;
import com.selvarix.user.bean.SuccessBean;
import com.selvarix.user.bean.WxPayBean;
import com.selvarix.user.ui.pay.PaySuccessActivity;
import com.selvarix.user.utils.BaseRequest;
import com.selvarix.user.widget.FullyGridLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeActivity extends BaseActivity {
    private static final int DECIMAL_DIGITS = 1;

    private RechargeAdapter adapter;

    /**
     * Grid labels, one per tier, appended in the same order as recharges, so a grid position
     * indexes both lists.
     */
    private List<String> rechargeList;

    private RecyclerView rechargeView;

    private EditText recharge_number;

    private RadioGroup radioGroup;

    /**
     * Payment channel: 2 for Alipay (the default) and 3 for WeChat. It is set by the radio group
     * and read in Charge, where any other value would create an order but start no payment.
     */
    private int way = 2;

    /**
     * Amount sent as total_fee when the order is created. It is kept as the raw string: it starts
     * as "100" and is replaced by the first tier, by a clicked tier or by typed text, and it
     * becomes "0" when the field is cleared.
     */
    private String total_fee = "100";

    private TextView recharge_balance;



    /**
     * What-code that marks messages from the Alipay worker thread, so mHandler knows to read
     * msg.obj as the result map.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView recharge_provision;

    /**
     * Created while the activity is constructed on the main thread, so the polling runnable runs
     * on the UI thread and can touch views and fields directly.
     */
    private Handler payHandler = new Handler();

    /**
     * "1" means no WeChat order is pending, and the poller does nothing while it holds that value.
     * WeChatPay sets it to the server's order number, and the score success branch resets it.
     */
    private String wx_order_no = "1";
    private List<Recharge> recharges = new ArrayList<>();
    private Runnable runnable;
    /**
     * Keeps the score request to one per paid order even though the poller keeps firing every
     * second while that request is in flight; a failed score request clears it so the next poll
     * retries.
     */
    private boolean wx_paid = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        marginTop($(R.id.charge_actionBar));

        // initView must run first, because the initData response writes into recharge_number and
        // rechargeView, which only initView looks up.
        initView();

        initData();

        // Polls the WeChat order state once a second while an order is pending
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!wx_order_no.equals("1")) {
                    cyclePayWeChat(wx_order_no);
                    Log.d("wx_order", wx_order_no + "--");
                }
                // The runnable reposts itself every time, so polling runs every 1000 ms until
                // removeCallbacks is called in onDestroy, on back or close, or when a score
                // response arrives.
                payHandler.postDelayed(this, 1000);
            }
        };

        // The first tick comes 100 ms after creation; it does nothing until a WeChat order number
        // is stored.
        payHandler.postDelayed(runnable, 100);
    }

    /**
     * Asks the server for the state of the pending WeChat order. Only state 1 counts as paid and
     * leads to a score request; any other state, and any network error, is ignored, so the next
     * tick simply asks again.
     */
    private void cyclePayWeChat(final String m_order_no) {

        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/get/order/state.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                StateBean stateBean = JSON.parseObject(s, StateBean.class);
                switch (stateBean.getData().getOrder_state()) {
                    case 1:
                        if (wx_paid) {
                            break;//之前的查询已看到支付成功，积分只查一次
                        }
                        wx_paid = true;
                        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/get/score.action", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                                if (successBean.isSuccess()) {
                                    // Stopping the poller and restoring the "1" sentinel keeps
                                    // later ticks from querying this order again.
                                    payHandler.removeCallbacks(runnable);
                                    wx_order_no = "1";
                                    updateUserInfo();
                                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT)
                                            .show();
                                    Intent intent = new Intent(mActivity,
                                            PaySuccessActivity.class);
                                    intent.setFlags(147);
                                    int value = successBean.getData().getScore();
                                    intent.putExtra("credit_value", value);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // On a failed score lookup the poller stops and
                                    // PaySuccessActivity opens without credit_value. This activity
                                    // is not finished here, and wx_paid stays true.
                                    updateUserInfo();
                                    Toast.makeText(mActivity, "积分查询失败", Toast.LENGTH_SHORT)
                                            .show();
                                    payHandler.removeCallbacks(runnable);
                                    Intent intent = new Intent(mActivity,
                                            PaySuccessActivity.class);
                                    startActivity(intent);
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                wx_paid = false;//下次查询到支付成功时再查积分
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = getMap();
                                // The field is checked but the value sent is m_order_no, the
                                // number captured when this poll was built. The parameter is left
                                // out once the sentinel has been restored.
                                if (!wx_order_no.equals("1")) {
                                    map.put("order_no", m_order_no);
                                }
                                // Both score requests send this same type value, here and in the
                                // Alipay branch of mHandler.
                                map.put("type", "3");

                                return map;
                            }
                        };
                        addRequest(request);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                if (!wx_order_no.equals("1")) {
                    map.put("order_no", m_order_no);
                }
                map.put("type", "3");

                return map;
            }
        };
        addRequest(request);
    }

    @Override
    protected void onDestroy() {
        // Without this the self-reposting runnable would keep firing, and sending requests, after
        // the activity is destroyed.
        payHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Click handler for the close button. It stops the poller and hands result code 321 back to
     * the caller, with an intent addressed to BalanceActivity.
     */
    public void CloseCharge(View view) {
        Intent intent = new Intent(mActivity, BalanceActivity.class);
        payHandler.removeCallbacks(runnable);
        RechargeActivity.this.setResult(321, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled, so a held key does not repeat the
        // result-and-finish sequence.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            payHandler.removeCallbacks(runnable);
            Intent intent = new Intent(mActivity, BalanceActivity.class);
            RechargeActivity.this.setResult(321, intent);
            finish();//结束当前的activity的生命周期
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        recharge_provision = $(R.id.recharge_provision);
        recharge_provision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,RechargeProvisionActivity.class));
            }
        });
        recharge_balance = $(R.id.recharge_balance);

        DecimalFormat df2 = new DecimalFormat("######0.00");
        // The pattern always gives two decimals and at least one integer digit: 12.5 shows as
        // "12.50" and 0 as "0.00".
        recharge_balance.setText("我的余额:  " + df2.format(userBean.getUser_balance()) + "元");

        rechargeView = $(R.id.recharge_view);
        recharge_number = $(R.id.recharge_number);
        closeKeyBoard();

        recharge_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each callback moves the caret to the end, so typing always continues after the
                // last character.
                recharge_number.setSelection(s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                recharge_number.setSelection(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, but non-empty text is stored exactly as
                // typed, surrounding spaces included.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    recharge_number.setSelection(s.length());
                    total_fee = s.toString();
                    try {
                        handler.sendEmptyMessage(1);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    total_fee = "0";
                    handler.sendEmptyMessage(2);
                }
            }
        });

        radioGroup = $(R.id.pay_rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unknown ids leave way unchanged.
                switch (checkedId) {
                    case R.id.charge_as_wx:
                        way = 3;
                        break;
                    case R.id.charge_as_ali:
                        way = 2;
                        break;
                }
            }
        });
    }


    /**
     * Fetches the tiers with BaseRequest's default parameters. On success with a non-empty list,
     * each tier becomes a label (recharge_money 100 with reward_money 20 gives "充100元\n送20元"), the
     * first tier is prefilled and the grid is built. On an empty list or a failed response there
     * is no grid and total_fee stays "100".
     */
    private void initData() {
        rechargeList = new ArrayList<>();

        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/recharge.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                RechargeBean rechargeBean = JSON.parseObject(s, RechargeBean.class);
                if (rechargeBean.isSuccess()) {
                    recharges = rechargeBean.getData().getData();
                    if (recharges.size() != 0) {
                        for (Recharge recharge : recharges) {
                            rechargeList.add("充" + recharge.getRecharge_money() + "元\n送" + recharge.getReward_money() + "元");
                        }
                        // The first tier becomes the default amount. setText also fires the text
                        // watcher, which stores the same string in total_fee again.
                        total_fee = recharges.get(0).getRecharge_money();
                        recharge_number.setText(total_fee);

                        initRecharge();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            }
        });

        addRequest(request);
    }

    /**
     * Builds the three-column grid. A click unchecks the RadioButton in every item and checks the
     * one clicked. This relies on each item being a RelativeLayout child of rechargeView, with its
     * RadioButton at index 0.
     */
    private void initRecharge() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mActivity, 3);
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        rechargeView.setLayoutManager(manager);

        adapter = new RechargeAdapter(mActivity, rechargeList);

        rechargeView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RechargeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RadioButton view, int position) {

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RelativeLayout itemLayout = (RelativeLayout) rechargeView.getChildAt(i);
                    RadioButton button = (RadioButton) itemLayout.getChildAt(0);
                    button.setChecked(false);
                }
                view.setChecked(true);

                // This equals recharges.get(position) when the position is in range; an
                // out-of-range position leaves the amount unchanged.
                for (int i = 0; i < recharges.size(); i++) {
                    if (position == i) {
                        total_fee = recharges.get(i).getRecharge_money();
                        recharge_number.setText(total_fee);
                    }
                }
            }
        });
    }

    /**
     * Click handler that needs a non-empty amount field. It shows a progress dialog, posts user_id
     * and total_fee to create a balance order, and closes the dialog on success, on server failure
     * and on network error alike, before dispatching by way.
     */
    public void Charge(View view) {
        if (isNotEmpty(getString(recharge_number))) {
            initDialog("正在创建订单");
            BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/create/balance/order.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    OrderBean orderBean = JSON.parseObject(s, OrderBean.class);
                    if (orderBean.isSuccess()) {
                        final String order_no = orderBean.getData().getOrder_no();

                        closeDialog();

                        switch (way) {
                            case 2:
                                AliPay(order_no);
                                break;
                            case 3:
                                WeChatPay(order_no);
                                break;
                        }
                    } else {
                        closeDialog();
                        Toast.makeText(mActivity, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                    Map<String, String> map = getMap();
                    map.put("user_id", userBean.getUser_id() + "");
                    // total_fee is read when Volley builds the request body, not when Charge is
                    // clicked.
                    map.put("total_fee", total_fee);

                    Log.d("map", map.get("user_id") + "--" + map.get("total_fee"));
                    return map;
                }
            };

            addRequest(request);
        } else {
            Toast.makeText(mActivity, "请输入充值金额", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exchanges the order number for a signed Alipay order string. PayTask.pay blocks until the
     * user finishes, so it runs on a new thread, and the result is posted to mHandler, which runs
     * on the main thread.
     */
    private void AliPay(final String order_no) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/user/ali/for/balance.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final ALiPayBean aLiPayBean = JSON.parseObject(s, ALiPayBean.class);
                if (aLiPayBean.isSuccess()) {
                    Toast.makeText(mActivity, aLiPayBean.getMsg(), Toast.LENGTH_SHORT).show();

                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask aliPay = new PayTask(mActivity);
                            String result = aliPay.pay(aLiPayBean.getData().getPaySign(), true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            Map<String, String> map = new HashMap<>();
                            map.put("result", result);
                            // The order number is taken from the pay response, not from the
                            // parameter, and it is the one later sent with the score request.
                            map.put("order_no", aLiPayBean.getData().getOrder_no());
                            msg.obj = map;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    Toast.makeText(mActivity, aLiPayBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                Map<String, String> map = getMap();
                map.put("order_no", order_no);
                return map;
            }
        };

        addRequest(request);
    }


    /**
     * Sends the server's signed fields to WeChat through the shared api in CardApplication.
     * Nothing here waits for WeChat's answer: storing wx_order_no is what arms the poller. A
     * failed response or network error leaves the sentinel, so nothing is polled.
     */
    private void WeChatPay(final String order_no) {
        // 微信支付

        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/user/wx/for/balance.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                WxPayBean wxPayBean = JSON.parseObject(s, WxPayBean.class);
                if (wxPayBean.isSuccess()) {
                    wx_order_no = wxPayBean.getData().getOrder_no();
                    PayReq payReq = new PayReq();
                    payReq.appId = wxPayBean.getData().getPaySign().getAppid();
                    payReq.partnerId = wxPayBean.getData().getPaySign().getPartnerid();
                    payReq.prepayId = wxPayBean.getData().getPaySign().getPrepayid();
                    payReq.packageValue = wxPayBean.getData().getPaySign().getPackageX();
                    payReq.nonceStr = wxPayBean.getData().getPaySign().getNoncestr();
                    payReq.timeStamp = wxPayBean.getData().getPaySign().getTimestamp();
                    payReq.sign = wxPayBean.getData().getPaySign().getSign();
                    CardApplication.api.sendReq(payReq);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("order_no", order_no);

                return map;
            }
        };

        addRequest(request);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;

                case 2:
                    break;
            }
        }
    };

    /**
     * Handles results from the Alipay worker thread on the main thread. PayResult splits the raw
     * string; status 9000 leads to a score request, and 8000 and every other status only show a
     * toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")

                    Map<String, String> map = (Map<String, String>) msg.obj;

                    String r = map.get("result");

                    final String order_no = map.get("order_no");

                    PayResult payResult = new PayResult(r);

                    String resultInfo = payResult.getResult();

                    Log.i("result-----", resultInfo);

                    String resultStatus = payResult.getResultStatus();

                    Log.d("resultCOde = ", resultStatus);

                    if (TextUtils.equals(resultStatus, "9000")) {

                        // 积分查询
                        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/get/score.action", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.d("积分回调", s);
                                SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                                if (successBean.isSuccess()) {
                                    // The WeChat poller is stopped here as well before leaving,
                                    // although this branch does not use it.
                                    payHandler.removeCallbacks(runnable);
                                    updateUserInfo();
                                    Toast.makeText(mActivity, "充值成功", Toast.LENGTH_SHORT)
                                            .show();
                                    Intent intent = new Intent(mActivity,
                                            PaySuccessActivity.class);
                                    intent.setFlags(147);
                                    int value = successBean.getData().getScore();
                                    intent.putExtra("credit_value", value);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Unlike the WeChat failure branch, this one also finishes the
                                    // activity.
                                    payHandler.removeCallbacks(runnable);
                                    updateUserInfo();
                                    Toast.makeText(mActivity, "积分查询失败", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = getMap();
                                map.put("type", "3");
                                // order_no is the value the worker thread put into the result map.
                                map.put("order_no", order_no);

                                return map;
                            }
                        };
                        addRequest(request);

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状况）
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
