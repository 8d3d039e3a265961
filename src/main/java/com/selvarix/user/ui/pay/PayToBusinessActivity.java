/*
 * onCreate reads qps_id, the buyList JSON, goods_money and total_num from the intent and parses
 * buyList into Goods for the summary. A coupon picked in RedBagActivity comes back through
 * onActivityResult as red_id and red_score, which payMoney applies to the shown amount. Pay
 * creates the order with the raw buyList and optional coupon, then hands the order number and the
 * locally computed amount to RePayActivity.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.Goods;
import com.selvarix.user.bean.OrderBean;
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
    /**
     * red_id -1 means no coupon; red_score is the int amount subtracted from goods_money when one
     * is chosen.
     */
    private int qps_id, red_id = -1, red_score = 0;
    private String buyList;
    private double goods_money;
    private List<Goods> goodsList;
    /**
     * Two decimals with at least one integer digit: 0.5 formats as "0.50" and 25 as "25.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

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
    }

    private void initView(int total_num) {
        StringBuilder goods = new StringBuilder();
        for (Goods good : goodsList) {
            if (goods.length() > 0) {
                goods.append("\n");
            }
            // Each line shows price × count as its subtotal, e.g. price 12.5 with 2 bought gives
            // "name × 2    ¥25.00"; newlines go only between lines.
            goods.append(good.getGood_name()).append(" × ").append(good.getBuy_num())
                    .append("    ¥").append(df.format(good.getPrice() * good.getBuy_num()));
        }
        TextView goodsView = $(R.id.p2b_goods);
        goodsView.setText(goods.length() == 0 ? "未选择商品" : goods.toString());
        TextView total = $(R.id.p2b_total);
        // The item count comes from the total_num extra, not from goodsList.
        total.setText("共" + total_num + "件  合计：¥" + df.format(goods_money));
        red_name = $(R.id.p2b_red_name);
        money = $(R.id.p2b_money);
        showMoney();
        $(R.id.p2b_toRed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, RedBagActivity.class);
                intent.setFlags(369);
                // onActivityResult keys on result code 110 and does not check this request code.
                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * 红包抵扣后的实付金额
     */
    private double payMoney() {
        // The coupon is subtracted and floored at zero: 30.00 with a 10 coupon pays 20.00, and
        // 30.00 with a 50 coupon pays 0.00.
        return red_id == -1 ? goods_money : Math.max(goods_money - red_score, 0);
    }

    private void showMoney() {
        money.setText("实付：¥" + df.format(payMoney()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as Back pressed in RedBagActivity, leaves the current coupon
        // choice unchanged.
        if (resultCode == 110) {
            red_id = data.getIntExtra("red_id", -1);
            red_score = data.getIntExtra("red_score", 0);
            // red_id -1 in the reply clears the coupon: grey placeholder text and the full price
            // again.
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
        // An empty buyList array is refused before the dialog opens, so nothing is left to close.
        if (goodsList.size() == 0) {
            Toast.makeText(mActivity, "请先选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        initDialog("正在创建订单");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/create/qps/order.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                OrderBean orderBean = JSON.parseObject(s, OrderBean.class);
                if (orderBean.isSuccess()) {
                    // 订单由再支付页面支付（余额、支付宝或微信）
                    Intent intent = new Intent(mActivity, RePayActivity.class);
                    intent.putExtra("order_no", orderBean.getData().getOrder_no());
                    // The fee passed on is the amount computed here with the coupon applied,
                    // formatted like the on-screen total.
                    intent.putExtra("fee", df.format(payMoney()));
                    intent.putExtra("type", "2");
                    startActivity(intent);
                    finish();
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
                // coupon_id is sent only when a coupon is chosen; the server gets buyList as
                // received, not goodsList.
                if (red_id != -1) {
                    map.put("coupon_id", "" + red_id);
                }
                return map;
            }
        };
        addRequest(request);
    }

    public void ClosePayToBusiness(View view) {
        finish();
    }
}
