package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.selvarix.user.bean.Goods;
import com.selvarix.user.bean.OrderBean;
import com.selvarix.user.bean.PayResult;
import com.selvarix.user.bean.StateBean;
import com.selvarix.user.bean.SuccessBean;
import com.selvarix.user.bean.WxPayBean;
import com.selvarix.user.ui.my.RedBagActivity;
import com.selvarix.user.utils.BaseRequest;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 店铺商品支付
 */
public class PayToBusinessActivity extends BaseActivity {
    private TextView red_name, money;
    private int qps_id, red_id = -1, red_score = 0;
    private String buyList;
    private double goods_money;
    private List<Goods> goodsList;
    private int way = 1;          //默认使用自有账户支付
    private DecimalFormat df = new DecimalFormat("######0.00");
    private Handler payHandler = new Handler();
    private Runnable runnable;
    private String wx_order_no = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_to_business);
        marginTop($(R.id.p2b_actionBar));
        Intent intent = getIntent();
        qps_id = intent.getIntExtra("qps_id", -1);
        buyList = intent.getStringExtra("buyList");
        goods_money = intent.getDoubleExtra("goods_money", 0);
        goodsList = JSON.parseArray(buyList, Goods.class);
        initView(intent.getIntExtra("total_num", 0));
        runnable = new Runnable() {
            @Override
            public void run() {
                cyclePayWeChat(wx_order_no);
                payHandler.postDelayed(this, 1000);
            }
        };
    }

    private void initView(int total_num) {
        StringBuilder goods = new StringBuilder();
        for (Goods good : goodsList) {
            if (goods.length() > 0) {
                goods.append("\n");
            }
            goods.append(good.getGood_name()).append(" × ").append(good.getBuy_num())
                    .append("    ¥").append(df.format(good.getPrice() * good.getBuy_num()));
        }
        TextView goodsView = $(R.id.p2b_goods);
        goodsView.setText(goods.length() == 0 ? "未选择商品" : goods.toString());
        TextView total = $(R.id.p2b_total);
        total.setText("共" + total_num + "件  合计：¥" + df.format(goods_money));
        red_name = $(R.id.p2b_red_name);
        money = $(R.id.p2b_money);
        showMoney();
        $(R.id.p2b_toRed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, RedBagActivity.class);
                intent.setFlags(369);
                startActivityForResult(intent, 110);
            }
        });
        RadioGroup radioGroup = $(R.id.pay_rg);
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

    /**
     * 红包抵扣后的实付金额
     */
    private void showMoney() {
        double result = red_id == -1 ? goods_money : Math.max(goods_money - red_score, 0);
        money.setText("实付：¥" + df.format(result));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 110) {
            red_id = data.getIntExtra("red_id", -1);
            red_score = data.getIntExtra("red_score", 0);
            if (red_id == -1) {
                red_name.setTextColor(Color.rgb(156, 156, 156));
                red_name.setText("请选择可用红包");
            } else {
                red_name.setTextColor(Color.rgb(255, 115, 76));
                red_name.setText(data.getStringExtra("red_name"));
            }
            showMoney();
        }
    }

    public void Pay(View view) {
        if (goodsList.size() == 0) {
            Toast.makeText(mActivity, "请先选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        initDialog("正在创建订单");
        BaseRequest request = new BaseRequest(Request.Method.POST, "http://203.0.113.10/yxServer/pay/create/qps/order.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                OrderBean orderBean = JSON.parseObject(s, OrderBean.class);
                if (orderBean.isSuccess()) {
                    String order_no = orderBean.getData().getOrder_no();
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
                } else {
                    Toast.makeText(mActivity, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", "" + userBean.getUser_id());
                map.put("qps_id", "" + qps_id);
                map.put("buyList", buyList);
                if (red_id != -1) {
                    map.put("coupon_id", "" + red_id);
                }
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * 自有账户支付
     */
    private void myPay(final String orderNumber) {
        initDialog("正在支付");
        BaseRequest request = new BaseRequest(Request.Method.POST, "http://203.0.113.10/yxServer/pay/user/balance/for/qps.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                SuccessBean resultBean = JSON.parseObject(s, SuccessBean.class);
                if (resultBean.isSuccess()) {
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    toSuccess(resultBean.getData().getScore());
                } else {
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * 支付宝支付
     */
    private void AliPay(final String orderNumber) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "http://203.0.113.10/yxServer/pay/user/ali/for/qps.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final ALiPayBean aLiPayBean = JSON.parseObject(s, ALiPayBean.class);
                if (aLiPayBean.isSuccess()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PayTask aliPay = new PayTask(mActivity);
                            final String result = aliPay.pay(aLiPayBean.getData().getPaySign(), true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PayResult payResult = new PayResult(result);
                                    // resultStatus 为“9000”则代表支付成功
                                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                                        getScore(orderNumber);
                                    } else {
                                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    Toast.makeText(mActivity, aLiPayBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * 微信支付，之后每秒查询一次订单状态
     */
    private void WeChatPay(final String orderNumber) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "http://203.0.113.10/yxServer/pay/user/wx/for/qps.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                WxPayBean wxPayBean = JSON.parseObject(s, WxPayBean.class);
                if (wxPayBean.isSuccess()) {
                    PayReq req = new PayReq();
                    req.appId = wxPayBean.getData().getPaySign().getAppid();
                    req.partnerId = wxPayBean.getData().getPaySign().getPartnerid();
                    req.prepayId = wxPayBean.getData().getPaySign().getPrepayid();
                    req.packageValue = wxPayBean.getData().getPaySign().getPackageX();
                    req.nonceStr = wxPayBean.getData().getPaySign().getNoncestr();
                    req.timeStamp = wxPayBean.getData().getPaySign().getTimestamp();
                    req.sign = wxPayBean.getData().getPaySign().getSign();
                    CardApplication.api.sendReq(req);
                    wx_order_no = orderNumber;
                    payHandler.removeCallbacks(runnable);
                    payHandler.postDelayed(runnable, 1000);
                } else {
                    Toast.makeText(mActivity, wxPayBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                return params;
            }
        };
        addRequest(request);
    }

    private void cyclePayWeChat(final String m_order_no) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "http://203.0.113.10/yxServer/user/get/order/state.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                StateBean stateBean = JSON.parseObject(s, StateBean.class);
                if (stateBean.isSuccess() && stateBean.getData().getOrder_state() == 1
                        && m_order_no.equals(wx_order_no)) {
                    payHandler.removeCallbacks(runnable);
                    wx_order_no = "1";
                    getScore(m_order_no);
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
                params.put("type", "2");
                return params;
            }
        };
        addRequest(request);
    }

    /**
     * 支付成功后查询获得的积分
     */
    private void getScore(final String orderNumber) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "http://203.0.113.10/yxServer/user/get/score.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                toSuccess(successBean.isSuccess() ? successBean.getData().getScore() : -1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toSuccess(-1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = getMap();
                params.put("order_no", orderNumber);
                params.put("type", "2");
                return params;
            }
        };
        addRequest(request);
    }

    private void toSuccess(int value) {
        Intent intent = new Intent(mActivity, PaySuccessActivity.class);
        intent.putExtra("credit_value", value);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        payHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void ClosePayToBusiness(View view) {
        finish();
    }
}
