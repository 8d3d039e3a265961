/*
 * Lets the user pay an existing order with the account balance, Alipay or WeChat Pay, and on
 * success shows PaySuccessActivity with the earned score. Pay dispatches on the way field, which
 * the radio group sets. Each way first posts the order number to a server endpoint chosen by is2B.
 * The Alipay result comes back from a worker thread through mHandler and then triggers a score
 * query. A WeChat payment is detected by a once-per-second poll on payHandler, which queries the
 * order state only while wx_order_no holds a real order number. The poll starts in onCreate, and
 * onDestroy, CloseRePay, the back key and a paid WeChat order remove it.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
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
import com.selvarix.user.application.CardApplication;
import com.selvarix.user.bean.ALiPayBean;
import com.selvarix.user.bean.PayResult;
import com.selvarix.user.bean.StateBean;
import com.selvarix.user.bean.SuccessBean;
import com.selvarix.user.bean.WxPayBean;
import com.selvarix.user.utils.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Expects the intent extras "fee", "order_no" and "type", and relies on the inherited getMap,
 * addRequest, userBean and mActivity.
 */
public class RePayActivity extends BaseActivity {
    private TextView total_fee;
    private String fee;
    private String order_no;
    private RadioGroup radioGroup;
    /**
     * The radio listener sets this to 1, 2 or 3, matching the own-account, Alipay and WeChat
     * buttons, and Pay reads it to pick myPay, AliPay or WeChatPay.
     */
    private int way = 1;          //默认使用自有账户支付
    /**
     * Read from the intent, where "1" clears is2B and "2" sets it; any other value leaves is2B at
     * its default of true.
     */
    private String type = "";
    private Runnable runnable;
    // 支付宝参数
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the main thread during construction, so the polling runnable and everything it
     * triggers run on the UI thread.
     */
    private Handler payHandler = new Handler();
    /**
     * "1" means no WeChat order is pending. It is set to the real order number only after the
     * WeChat prepay request succeeds, and it is set back to "1" once that order is seen as paid,
     * so the poll goes idle again.
     */
    private String wx_order_no = "1";
    /**
     * When true, pay requests use the "for/qps" endpoints without user_id, and the state and score
     * queries send type "2". When false they use the other endpoints, add user_id, and send type
     * "1".
     */
    private boolean is2B = true;
    /**
     * Runs on the main thread, so the Alipay result from the worker thread in AliPay can show
     * toasts and start activities here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    String result = map.get("result");
                    // This local value is the order number passed to AliPay, and it shadows the
                    // field of the same name.
                    String order_no = map.get("order_no");
                    Log.d("支付宝订单号", order_no);
                    PayResult payResult = new PayResult(result);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.i("result-----", resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The payment succeeded, so this queries the score for the order. Both
                        // branches then open PaySuccessActivity and close this screen.
                        BaseRequest request = new BaseRequest(Request.Method.POST,
                                "https://203.0.113.10/yxServer/user/get/score.action",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String s) {
                                        SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                                        if (successBean.isSuccess()) {
                                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                            int value = successBean.getData().getScore();
                                            intent.putExtra("credit_value", value);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(mActivity, "积分查询失败", Toast.LENGTH_SHORT).show();
                                            // If the score query fails, the success page still
                                            // opens, but without a "credit_value" extra.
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
                                Map<String, String> params = getMap();
                                params.put("type", is2B ? "2" : "1");
                                params.put("order_no", order_no);
                                return params;
                            }
                        };
                        addRequest(request);
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // Only a toast is shown here: the screen stays open, no score query is
                        // made, and the user may pay again.
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_pay);
        Intent intent = getIntent();
        if (intent != null) {
            fee = intent.getStringExtra("fee");
            order_no = intent.getStringExtra("order_no");
            type = intent.getStringExtra("type");
            // The caller must supply a "type" extra, because equals is called on it directly.
            if (type.equals("1")) {
                is2B = false;
            } else if (type.equals("2")) {
                is2B = true;
            }
        }
        initView();
        // Every tick re-posts itself one second later, whether or not an order is pending. It only
        // stops when removeCallbacks is called, and it queries the order state only while
        // wx_order_no differs from "1".
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!wx_order_no.equals("1")) {
                    cyclePayWeChat(wx_order_no);
                    Log.d("wx_order", wx_order_no + "--");
                }
                payHandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs 100 ms after creation. Until WeChatPay succeeds, each tick just
        // re-posts itself.
        payHandler.postDelayed(runnable,100);
    }


    /**
     * 查询微信支付订单状态，订单已支付时再查询积分并跳转到支付成功页
     */

    private void cyclePayWeChat(final String m_order_no) {
        // The poll fires every second and responses arrive asynchronously, so several state
        // requests for the same order can be in flight at once. The guard below ensures that only
        // one of them acts on a paid state.
        BaseRequest request = new BaseRequest(Request.Method.POST,
                "https://203.0.113.10/yxServer/user/get/order/state.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        StateBean stateBean = JSON.parseObject(s, StateBean.class);
                        // State 1 leads to the score query and the success page. Any other state
                        // leaves wx_order_no unchanged, so the next tick asks again.
                        switch (stateBean.getData().getOrder_state()) {
                            case 1:
                                // This skips the response if another one already handled the
                                // payment. For example, requests sent at the 1 s and 2 s ticks may
                                // both return state 1. The first resets wx_order_no to "1", and
                                // the second then sees a mismatch and breaks, so there is no
                                // second score query or second success page.
                                if (!wx_order_no.equals(m_order_no))
                                    break;
                                // Polling stops and the sentinel is reset before the score request
                                // is sent, so no further state queries start while it is pending.
                                payHandler.removeCallbacks(runnable);
                                wx_order_no = "1";
                                BaseRequest request = new BaseRequest(Request.Method.POST,
                                        "https://203.0.113.10/yxServer/user/get/score.action",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {
                                                SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                                                if (successBean.isSuccess()) {
                                                    // Repeating the removal and reset here does no harm,
                                                    // because both were already done before this request
                                                    // was sent.
                                                    payHandler.removeCallbacks(runnable);
                                                    wx_order_no = "1";
                                                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                                    int value = successBean.getData().getScore();
                                                    intent.putExtra("credit_value", value);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    Toast.makeText(mActivity, "积分查询失败", Toast.LENGTH_SHORT).show();
                                                    wx_order_no = "1";
                                                    payHandler.removeCallbacks(runnable);
                                                    // Unlike the success branch, this one starts the
                                                    // success page without "credit_value" and does not
                                                    // call finish, so this screen stays beneath it.
                                                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                                    startActivity(intent);
                                                }

                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {

                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = getMap();
                                        params.put("order_no", m_order_no);
                                        params.put("type", is2B ? "2" : "1");
                                        return params;
                                    }
                                };
                                addRequest(request);
                                break;
                            // States 2 and 9 do nothing, so polling continues.
                            case 2:
                                break;
                            case 9:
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
                Map<String, String> params = getMap();
                // The order number is added only if wx_order_no is still pending when Volley
                // builds the request body. A reset between queuing and sending leaves it out.
                if (!wx_order_no.equals("1"))
                    params.put("order_no", m_order_no);
                params.put("type", is2B ? "2" : "1");
                return params;
            }
        };
        addRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        total_fee = (TextView) $(R.id.pay_number);
        total_fee.setText(fee);
        radioGroup = (RadioGroup) $(R.id.pay_rg);
        // Maps the checked button id to way. Ids other than the three buttons leave way unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.pay_as_my:
                        way = 1;
                        break;
                    case R.id.pay_as_ali:
                        way = 2;
                        break;
                    case R.id.pay_as_wx:
                        way = 3;
                        break;
                }
            }
        });
    }

    public void Pay(View view) {
        // Any way value other than 1, 2 or 3 does nothing.
        switch (way) {
            case 1:
                myPay(order_no);
                break;
            case 2:
                AliPay(order_no);
                break;
            case 3:
                WeChatPay(order_no);
                break;
        }
    }

    /**
     * 自有账户支付
     */
    private void myPay(final String orderNumber) {
        // The dialog stays up until one of the two listeners below closes it.
        initDialog("正在支付");
        BaseRequest request = new BaseRequest(Request.Method.POST,
                is2B ? "https://203.0.113.10/yxServer/pay/user/balance/for/qps.action"
                        : "https://203.0.113.10/yxServer/pay/user/balance.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        closeDialog();
                        SuccessBean resultBean = JSON.parseObject(s, SuccessBean.class);
                        // On success, the server message is shown, and the returned score is
                        // forwarded as "credit_value" before this screen closes.
                        if (resultBean.isSuccess()) {
                            closeKeyBoard();
                            Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                            int value = resultBean.getData().getScore();
                            intent.putExtra("credit_value", value);
                            startActivity(intent);
                            finish();
                        } else {
                            closeKeyBoard();
                            String msg = resultBean.getMsg();
                            Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            // The server message was already shown just above. When it contains
                            // the insufficient-balance text, it is shown a second time.
                            if (msg.contains("余额不足")) {
                                Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                closeKeyBoard();
                Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                if (!is2B)
                    params.put("user_id", userBean.getUser_id() + "");
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * 支付宝支付
     */
    private void AliPay(final String orderNumber) {
        // The server returns the signed Alipay order string in data.paySign, which the SDK needs
        // before it can start the payment.
        BaseRequest request = new BaseRequest(Request.Method.POST,
                is2B ? "https://203.0.113.10/yxServer/pay/user/ali/for/qps.action"
                        : "https://203.0.113.10/yxServer/pay/user/scan/ali.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        final ALiPayBean aLiPayBean = JSON.parseObject(s, ALiPayBean.class);
                        if (aLiPayBean.isSuccess()) {
                            // PayTask.pay blocks until the user finishes in the Alipay interface,
                            // so it runs on a new thread. The raw result and the order number then
                            // go to mHandler under SDK_PAY_FLAG.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask aliPay = new PayTask(mActivity);
                                    String result = aliPay.pay(aLiPayBean.getData().getPaySign(),
                                            true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("result", result);
                                    map.put("order_no", orderNumber);
                                    msg.obj = map;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // A new thread is started for each successful response, so tapping Pay
                            // repeatedly can start several payments.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else {
                            Toast.makeText(mActivity, aLiPayBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                if (!is2B)
                    params.put("user_id", userBean.getUser_id() + "");
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * 微信支付
     */
    private void WeChatPay(final String orderNumber) {
        BaseRequest request = new BaseRequest(Request.Method.POST,
                is2B ? "https://203.0.113.10/yxServer/pay/user/wx/for/qps.action"
                        : "https://203.0.113.10/yxServer/pay/user/scan/wx.action",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        WxPayBean wxPayBean = JSON.parseObject(s, WxPayBean.class);
                        if (wxPayBean.isSuccess()) {
                            // Setting the real order number here turns on the state queries from
                            // the next poll tick. Completion is detected only by that polling, not
                            // by a callback in this class.
                            wx_order_no = orderNumber;
                            PayReq req = new PayReq();
                            // Every PayReq field is copied from the server's paySign object. The
                            // signature is computed by the server, so the fields must be passed
                            // through unchanged.
                            req.appId = wxPayBean.getData().getPaySign().getAppid();
                            req.partnerId = wxPayBean.getData().getPaySign().getPartnerid();
                            req.prepayId = wxPayBean.getData().getPaySign().getPrepayid();
                            req.packageValue = wxPayBean.getData().getPaySign().getPackageX();
                            req.nonceStr = wxPayBean.getData().getPaySign().getNoncestr();
                            req.timeStamp = wxPayBean.getData().getPaySign().getTimestamp();
                            req.sign = wxPayBean.getData().getPaySign().getSign();
                            // The shared API instance held by CardApplication sends the request to
                            // the WeChat app.
                            CardApplication.api.sendReq(req);

                        } else {
                            Toast.makeText(mActivity, wxPayBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This branch toasts a network error, unlike the empty error listener in AliPay.
                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                if (!is2B)
                    params.put("user_id", userBean.getUser_id() + "");
                return params;
            }
        };
        addRequest(request);

    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops the one-second loop, which would otherwise keep re-posting
        // itself after the activity is gone.
        payHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Stops polling before closing, so a pending WeChat order is no longer checked from this
     * screen.
     */
    public void CloseRePay(View view) {
        payHandler.removeCallbacks(runnable);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, not auto-repeats, stops the poll and closes the screen.
        // Returning false lets the event propagate.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            payHandler.removeCallbacks(runnable);
            finish();
        }
        return false;
    }
}
