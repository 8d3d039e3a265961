/*
 * Lets the user buy plays or hours on one machine, optionally apply a coupon, and pay by account
 * balance, Alipay or WeChat. onCreate takes the machine id from the "result" extra, fetches the
 * per-play and per-hour fees, and starts a poller that fires every second. initView wires the
 * charge-type group, quick-pick grid, quantity field and coupon row; each of these recomputes the
 * shared total in result and clears any chosen coupon. Pay creates a server order and passes its
 * number to myPay, AliPay or WeChatPay according to way. The Alipay outcome returns to mHandler
 * from a worker thread, the WeChat outcome is found by the poller, and each success path asks the
 * server for points and then opens PaySuccessActivity.
 */
package com.selvarix.user.ui.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.selvarix.user.adapter.PayNumberAdapter;
import com.selvarix.user.application.CardApplication;
import com.selvarix.user.bean.ALiPayBean;
import com.selvarix.user.bean.FeeBean;
import com.selvarix.user.bean.OrderBean;
import com.selvarix.user.bean.PayResult;
import com.selvarix.user.bean.RedBag;
import com.selvarix.user.bean.RedBagBean;
import com.selvarix.user.bean.StateBean;
import com.selvarix.user.bean.SuccessBean;
import com.selvarix.user.bean.WxPayBean;
import com.selvarix.user.ui.my.RedBagActivity;
import com.selvarix.user.utils.BaseRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付
 */
public class PayActivity extends BaseActivity {
    /**
     * Quantity field; its text is the source of number when Pay runs, and every edit to it goes
     * through the watcher set in initView.
     */
    private EditText etNumber;
    /**
     * Per-play radio button; initView clicks it so the per-play state is set up at start.
     */
    private RadioButton pay_as_ju;
    private TextView unitPrice,red_name,pay_money_noReduce,pay_money_delete,pay_money_reduce;
    /**
     * machine_id is parsed in onCreate and sent with the fee and order requests; name is the
     * coupon label returned by the coupon picker.
     */
    private String machine_id, url,name;
    /**
     * way selects the payment path (1 balance, 2 Alipay, 3 WeChat) and is set by the pay_rg
     * listener. type is 1 for per play and 2 per hour, and picks both the grid labels and the
     * "type" order parameter. number is the quantity sent as playNo.
     */
    private int way = 1, type = 1,number=1;
    /**
     * Per-play and per-hour fees parsed from the fee response; being static, they are shared by
     * every instance of this activity.
     */
    private static double m_fee, t_fee;
    /**
     * unit_price is the fee for the current type; result is the total shown, unit_price times
     * number, minus the coupon score once a coupon is applied.
     */
    private double unit_price,result=0;
    private RadioGroup pay_type, radioGroup;
    private RecyclerView payNumberView;
    private LinearLayout reduce_container;
    private RelativeLayout toRed;
    /**
     * red_id of -1 means no coupon is chosen, and only other values are sent as coupon_id; score
     * is the coupon amount subtracted from result.
     */
    private int red_id=-1,score=0;
    /**
     * Runs the polling runnable on the main thread.
     */
    private Handler payHandler=new Handler();
    private Runnable  runnable;
    /**
     * The value "1" means no WeChat order is pending; the poller calls cyclePayWeChat only while
     * this holds a real order number.
     */
    private String wx_order_no="1";
    /**
     * True when the caller set the fromCode extra; on a failed fee lookup the activity then
     * returns to CodeActivity instead of only closing.
     */
    private boolean fromCode=false;
    /**
     * Labels for the quick-pick grid, refilled by initPayNumber for the current type.
     */
    private List<String> payNumbers = new ArrayList<>();
    private PayNumberAdapter payNumberAdapter;
    /**
     * Handles message 90, which onActivityResult sends after a coupon comes back, and applies that
     * coupon to result.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 90:
                    // Nothing changes unless the returned intent carried a coupon id.
                    if (red_id!=-1){
                        reduce_container.setVisibility(View.VISIBLE);
                        pay_money_noReduce.setVisibility(View.INVISIBLE);
                        red_name.setTextColor(Color.rgb(255,115,76));
                        red_name.setText(name);
                        // Worked example: result 10.00 with score 3 gives r = 7.0, shown as
                        // "7.00"; with score 12, r = -2, so result becomes 0 and "0" is shown.
                        final double r=result-score;
                        // The pattern always prints two decimals with at least one integer digit,
                        // so 7 becomes "7.00" and 0.5 becomes "0.50".
                        DecimalFormat df2 = new DecimalFormat("######0.00");
                        pay_money_delete.setText(df2.format(result));
                        // The undiscounted total stays visible with a strike-through next to the
                        // discounted one.
                        pay_money_delete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        if (r<0){
                            result=0;
                            pay_money_reduce.setText("0");
                        }else {

                            DecimalFormat df = new DecimalFormat("######0.00");
                            String s=df.format(r);
                            // Reparsing the formatted string keeps the stored result equal to the
                            // two-decimal figure on screen.
                            result=Double.parseDouble(s);
                            pay_money_reduce.setText(s);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Marks messages that carry an Alipay result from the worker thread in AliPay.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> map =(Map<String, String> ) msg.obj;
                    String r=map.get("result");
                    final String order_no=map.get("order_no");
                    Log.d("支付宝订单号",order_no);
                    // PayResult splits the raw SDK string so that resultStatus can be compared
                    // with the status codes below.
                    PayResult payResult = new PayResult(r);
                    String resultInfo = payResult.getResult();
                    Log.i("result-----", resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "成功", Toast.LENGTH_SHORT).show();
                        // On success the server is asked for the points earned on this order with
                        // type "1". PaySuccessActivity opens either way, but credit_value is only
                        // added when the query succeeds. The error listener is empty, so on a
                        // network error the activity stays open.
                        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/get/score.action", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                                if (successBean.isSuccess()) {
                                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                    int value=successBean.getData().getScore();
                                    intent.putExtra("credit_value",value);
                                    startActivity(intent);
                                    finish();
                                } else {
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
                                map.put("type", "1");
                                map.put("order_no", order_no);
                                return map;
                            }
                        };
                        addRequest(request);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            Toast.makeText(mActivity, "", Toast.LENGTH_LONG)
                    .show();
        }
    };
    /**
     * Set from the coupon-list response; it picks the placeholder text shown when a coupon is
     * cleared.
     */
    private boolean hasRed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        marginTop($(R.id.pay_actionBar));
        // The soft keyboard starts hidden, and the window resizes when it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initView runs before the extras are read; it also sends the coupon-list request.
        initView();
        Intent intent = getIntent();
        // The "result" extra must contain '=' followed by the machine id: "x?id=42" splits into
        // ["x?id", "42"], giving "42". With more than one '=', only the text between the first and
        // second is used.
        url = intent.getStringExtra("result");
        fromCode=intent.getBooleanExtra("fromCode",false);
        Log.i("isFromCode?",""+fromCode);
        String[] parts = url.split("=");
        machine_id = parts[1];
        // Asks the server for this machine's fees; both arrive as strings and are parsed with
        // Double.parseDouble.
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/machine/fee.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("我才？", s);
                FeeBean feeBean = JSON.parseObject(s, FeeBean.class);
                if (feeBean.isSuccess()) {
                    String m = feeBean.getData().getMachine_fee();
                    String t = feeBean.getData().getTime_fee();
                    double mm = Double.parseDouble(m);
                    Log.i("machine",""+m_fee);
                    m_fee = mm;
                    DecimalFormat df2 = new DecimalFormat("######0.00");
                    // Per-play is the starting type, so the unit label and price shown come from
                    // m_fee.
                    unitPrice.setText(df2.format(m_fee) + "元/局");
                    // The starting total assumes one play at the per-play fee, which matches the
                    // "1" first written into etNumber.
                    result=1.0*m_fee;
                    pay_money_noReduce.setText(df2.format(result));
                    double tt = Double.parseDouble(t);
                    Log.i("time",""+t_fee);
                    t_fee = tt;
                    // unit_price starts at the per-play fee; the charge-type listener later
                    // switches it to m_fee or t_fee.
                    unit_price = m_fee;
                } else {
                    // If the server rejects the machine, its message is shown and the activity
                    // closes, going back to CodeActivity only when it was opened with fromCode.
                    if (fromCode){
                        Toast.makeText(PayActivity.this, feeBean.getMsg(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mActivity, CodeActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(PayActivity.this, feeBean.getMsg(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> m = getMap();
                m.put("machineId", machine_id);

                return m;
            }
        };
        addRequest(request);
        // Builds the quick-pick grid for the current type.
        initPayNumber();
        Log.i("id", machine_id);
        // 每秒轮询一次微信支付订单状态
       runnable= new Runnable() {
            @Override
            public void run() {
                if (!wx_order_no.equals("1")){
                    cyclePayWeChat(wx_order_no);
                    Log.i("wx_order",wx_order_no+"--");
                }
                payHandler.postDelayed(this,1000);
            }
        };
        payHandler.postDelayed(runnable,100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press stops the poller before finishing so that no further state requests
        // are posted; all other keys are left unhandled here.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            payHandler.removeCallbacks(runnable);
            finish();
        }
        return false;
    }

    /**
     * Asks the server for the state of a WeChat order. Only order_state 1 is acted on; any other
     * state is ignored, so the next tick asks again.
     */
    private void cyclePayWeChat(final String m_order_no) {
        BaseRequest request=new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/get/order/state.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                StateBean stateBean=JSON.parseObject(s,StateBean.class);
                switch (stateBean.getData().getOrder_state()){
                    case 1:
                        // Polls fire every second, so several responses for the same order can
                        // arrive. Only the first one that still matches the pending order goes on;
                        // the rest find wx_order_no reset to "1" or changed, and stop here.
                        if (!wx_order_no.equals(m_order_no)){
                            break;
                        }
                        // The poller is stopped and the sentinel restored before the points
                        // request, so later ticks cannot start a second one.
                        payHandler.removeCallbacks(runnable);
                        wx_order_no="1";
                        // The points query has the same shape as in the Alipay path: it passes the
                        // order number with type "1", and both outcomes open PaySuccessActivity.
                        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/get/score.action", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                SuccessBean successBean = JSON.parseObject(s, SuccessBean.class);
                                if (successBean.isSuccess()) {
                                    payHandler.removeCallbacks(runnable);
                                    wx_order_no="1";
                                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                    int value=successBean.getData().getScore();
                                    intent.putExtra("credit_value",value);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    wx_order_no="1";
                                    Toast.makeText(mActivity, "积分查询失败", Toast.LENGTH_SHORT).show();
                                    payHandler.removeCallbacks(runnable);
                                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On a network error the polling stays stopped and the activity
                                // stays open.
                                payHandler.removeCallbacks(runnable);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = getMap();
                                map.put("order_no", m_order_no);
                                map.put("type", "1");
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
                // getParams runs when the request is sent, not when it is built, so if wx_order_no
                // has already gone back to "1" by then, the request goes out without order_no.
                if (!wx_order_no.equals("1")) {
                    map.put("order_no", m_order_no);
                }
                map.put("type", "1");
                return map;
            }
        };
        addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("resultColde",requestCode+"sd"+resultCode);
        if (data == null) {
            return;
        }
        // The defaults match the "no coupon" state: id -1 and score 0.
        red_id=data.getIntExtra("red_id",-1);
        score=data.getIntExtra("red_score",0);
        name=data.getStringExtra("red_name");
        Log.i("???","id= "+red_id+"score="+score);
        // The discount is applied through message 90 on handler, which runs the display update on
        // the main thread.
        handler.sendEmptyMessage(90);
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks stops the poller from rescheduling itself once the activity is
        // gone.
        payHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void ClosePay(View view) {
        // Hides the keyboard before closing so it does not stay open over the previous screen.
        closeKeyBoard();
        finish();
    }

    /**
     * Looks up the views and attaches the listeners; it also starts the coupon-list request with a
     * loading dialog.
     */
    private void initView() {
        closeKeyBoard();
        pay_type = (RadioGroup) $(R.id.payType_rg);
        unitPrice = (TextView) $(R.id.unit_price);
        payNumberView = (RecyclerView) $(R.id.payNumberView);
        red_name=(TextView)$(R.id.red_name);
        pay_money_noReduce=(TextView)$(R.id.pay_money_noReduce);
        pay_money_delete=(TextView)$(R.id.pay_money_delete);
        pay_money_reduce=(TextView)$(R.id.pay_money_reduce);
        reduce_container=(LinearLayout)$(R.id.reduce_container);
        // Switching between per play and per hour resets the quantity to 1, any coupon, the unit
        // label and the total, and rebuilds the grid. For example, with t_fee 20, per hour shows
        // "20.00元/时" and a total of 20.00.
        pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A coupon is always cleared here because the base total it was applied to has
                // changed.
                reduce_container.setVisibility(View.INVISIBLE);
                pay_money_noReduce.setVisibility(View.VISIBLE);
                red_id=-1;
                red_name.setTextColor(Color.rgb(156,156,156));
                if (hasRed){
                    red_name.setText("请选择可用红包");
                }else {
                    red_name.setText("暂无可用红包");
                }

                    switch (i) {
                        case R.id.pay_as_ju:
                            type = 1;
                            number=1;
                            unit_price=m_fee;
                            DecimalFormat df2 = new DecimalFormat("######0.00");
                            unitPrice.setText(df2.format(m_fee) + "元/局");
                            etNumber.setText("1");
                            result=unit_price*number;
                            pay_money_noReduce.setText(df2.format(result));
                            initPayNumber();
                            break;
                        case R.id.pay_as_time:
                            type = 2;
                            number=1;
                            etNumber.setText("1");
                            unit_price=t_fee;
                            DecimalFormat df3 = new DecimalFormat("######0.00");
                            unitPrice.setText(df3.format(t_fee) + "元/时");
                            result=unit_price*number;
                            pay_money_noReduce.setText(df3.format(result));
                            initPayNumber();
                            break;
                    }




            }
        });
        pay_as_ju = (RadioButton) $(R.id.pay_as_ju);
        // Clicking per play runs the charge-type listener, so type, unit_price and the grid start
        // in the per-play state.
        pay_as_ju.performClick();
        toRed = (RelativeLayout) $(R.id.toRed);
        // The loading dialog is closed on every outcome of the coupon request below: success, a
        // server error message, or a network error.
        initDialog("");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/user/coupon/list.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                RedBagBean redBagBean = JSON.parseObject(s, RedBagBean.class);
                if (redBagBean.isSuccess()) {
                    closeDialog();
                    List<RedBag> redBagList = redBagBean.getData().getCouponList();
                    red_name.setTextColor(Color.rgb(156,156,156));
                    // With no coupons the row is made unclickable and says none are available;
                    // otherwise it opens the picker.
                    if (redBagList.size() == 0) {
                        red_name.setText("暂无可用红包");
                        hasRed = false;
                        toRed.setClickable(false);
                    } else {
                        hasRed = true;
                        toRed.setClickable(true);
                    }
                } else {
                    closeDialog();
                    Toast.makeText(mActivity, redBagBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                map.put("user_id", "" + userBean.getUser_id());
                return map;
            }
        };
        addRequest(request);
        toRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A quantity is required first, since the coupon is applied to the total that
                // depends on it.
                if (TextUtils.isEmpty(etNumber.getText().toString())){
                    Toast.makeText(mActivity, "请输入购买数量", Toast.LENGTH_SHORT).show();
                }else {
                    // The total is reset to the undiscounted value before the picker opens, so
                    // message 90 subtracts the coupon from a fresh base and never twice.
                    reduce_container.setVisibility(View.INVISIBLE);
                    red_id=-1;
                    result=unit_price*number;
                    DecimalFormat df = new DecimalFormat("######0.00");
                    pay_money_noReduce.setVisibility(View.VISIBLE);
                    pay_money_noReduce.setText(df.format(result));
                    Intent intent = new Intent(mActivity, RedBagActivity.class);
                    intent.setFlags(357);
                    // The choice comes back through onActivityResult.
                    startActivityForResult(intent, 125);
                }

            }
        });
        etNumber = (EditText) $(R.id.pay_number);
        etNumber.setText("1");
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit, including setText from the grid or the type switch, drops the applied
                // coupon.
                reduce_container.setVisibility(View.INVISIBLE);
                red_id=-1;
                pay_money_noReduce.setVisibility(View.VISIBLE);
                red_name.setTextColor(Color.rgb(156,156,156));
                String n = charSequence.toString();
                if (!TextUtils.isEmpty(n)) {

                    // Integer.valueOf reads the text as a decimal int; for example "3" with
                    // unit_price 5.0 gives a total of 15.00.
                    number = Integer.valueOf(n);
                    result=unit_price*number;
                    DecimalFormat df = new DecimalFormat("######0.00");
                    pay_money_noReduce.setText(df.format(result));

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field shows a total of 0, but number keeps its last value; Pay
                // refuses an empty field anyway.
                if (TextUtils.isEmpty(editable.toString().trim())){
                    result=0;
                    pay_money_noReduce.setText("0");
                }
            }
        });
        radioGroup = (RadioGroup) $(R.id.pay_rg);
        // Maps the chosen payment button to way; Pay reads way only after the order is created.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.pay_as_my:
                        way=1;
                        break;
                    case R.id.pay_as_ali:
                        way=2;
                        break;
                    case R.id.pay_as_wx:
                        way=3;
                        break;
                }
            }
        });
    }

    /**
     * Refills the labels and sets four grid columns for plays or three for hours. A new adapter is
     * created on each call, so no quick pick starts checked.
     */
    private void initPayNumber() {

        payNumbers.clear();
        switch (type) {
            case 1:
                payNumberView.setLayoutManager(new GridLayoutManager(mActivity, 4));
                payNumbers.add("1局");
                payNumbers.add("10局");
                payNumbers.add("30局");
                payNumbers.add("50局");
                break;
            case 2:
                payNumberView.setLayoutManager(new GridLayoutManager(mActivity, 3));
                payNumbers.add("1小时");
                payNumbers.add("3小时");
                payNumbers.add("5小时");
                break;
        }

        payNumberAdapter = new PayNumberAdapter(mActivity, payNumbers);
        payNumberView.setAdapter(payNumberAdapter);

        payNumberAdapter.setOnItemClickListener(new PayNumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RadioButton view, int position) {
                // All buttons are unchecked by walking the grid's child views, each a
                // RelativeLayout whose first child is the RadioButton. The loop runs to
                // getItemCount(), so every item view must be laid out.
                for (int i = 0; i < payNumberAdapter.getItemCount(); i++) {
                    RelativeLayout r = (RelativeLayout) payNumberView.getChildAt(i);
                    RadioButton button = (RadioButton) r.getChildAt(0);
                    button.setChecked(false);
                }
                view.setChecked(true);
                switch (type) {
                    case 1:
                        switch (position) {
                            case 0:
                                number = 1;
                                // setText also runs the quantity watcher, which recomputes number
                                // and result from the same value.
                                etNumber.setText("1");
                                break;
                            case 1:
                                number = 10;
                                etNumber.setText("10");
                                break;
                            case 2:
                                number = 30;
                                etNumber.setText("30");


                                break;
                            case 3:
                                number = 50;
                                etNumber.setText("50");
                                break;
                        }
                        break;
                    case 2:
                        switch (position) {
                            case 0:
                                number = 1;
                                etNumber.setText("1");
                                break;
                            case 1:
                                number = 3;
                                etNumber.setText("3");
                                break;
                            case 2:
                                number = 5;
                                etNumber.setText("5");
                                break;
                        }
                        break;
                }
                // A quick pick clears the coupon and restores the placeholder text, like the
                // charge-type switch does.
                reduce_container.setVisibility(View.INVISIBLE);
                red_id=-1;
                red_name.setTextColor(Color.rgb(156,156,156));
                if (hasRed){
                    red_name.setText("请选择可用红包");
                }else {
                    red_name.setText("暂无可用红包");
                }
                // For example, 10 plays at 2.50 gives 25.00.
                result=number*unit_price;
                DecimalFormat df = new DecimalFormat("######0.00");
                pay_money_noReduce.setText(df.format(result));


            }
        });

    }

    /**
     * Creates an order from the current quantity, type and coupon, then pays it the chosen way.
     * number is read again from the field so the order matches what is on screen.
     */
    public void Pay(View view) {
        if (isNotEmpty(getString(etNumber))) {
            etNumber.clearFocus();
            number = Integer.parseInt(getString(etNumber));
            // The dialog is closed before the payment step starts, whether or not order creation
            // succeeded.
            initDialog("正在创建订单");
            BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/create/order.action", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.i("order= ", s);
                    OrderBean orderBean = JSON.parseObject(s, OrderBean.class);
                    if (orderBean.isSuccess()) {
                        String order_no = orderBean.getData().getOrder_no();
                        closeDialog();
                        // Only the new order number is passed on; each payment method sends its
                        // own request with it.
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
                    map.put("machineId", machine_id);
                    map.put("userId", "" + userBean.getUser_id());
                    // No amount is sent, only quantity, type and coupon id; in this class result
                    // is used only for display.
                    map.put("playNo", "" + number);
                    map.put("type", "" + type);
                    // coupon_id is left out entirely when no coupon is chosen.
                    if (red_id!=-1) {
                        map.put("coupon_id", "" + red_id);
                    }
                    Log.i("Map is =", JSON.toJSONString(map));
                    return map;
                }
            };
            addRequest(request);
        } else
            Toast.makeText(mActivity, "请输入购买数量", Toast.LENGTH_SHORT).show();
    }

    /**
     * Pays the order from the user's account balance; the success response already carries the
     * points, so no separate points query follows.
     */
    private void myPay(final String order_no) {
        initDialog("正在支付");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/user/balance.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                SuccessBean resultBean = JSON.parseObject(s, SuccessBean.class);
                if (resultBean.isSuccess()) {
                    closeKeyBoard();
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mActivity, PaySuccessActivity.class);
                    int value=resultBean.getData().getScore();
                    intent.putExtra("credit_value",value);
                    startActivity(intent);
                    finish();
                } else {
                    // On a refusal the server's message is shown and the user stays on this screen
                    // to try again.
                    Toast.makeText(mActivity, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                closeDialog();
                closeKeyBoard();
                Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = getMap();
                map.put("user_id", "" + userBean.getUser_id());
                map.put("order_no", order_no);
                return map;
            }
        };
        addRequest(request);
    }

    /**
     * Fetches the signed Alipay order string from the server, then calls PayTask.pay on a new
     * thread because that call blocks until the user finishes. The result and order number return
     * to mHandler as an SDK_PAY_FLAG message.
     */
    private void AliPay(final  String order_no) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/user/scan/ali.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final ALiPayBean aLiPayBean = JSON.parseObject(s, ALiPayBean.class);
                if (aLiPayBean.isSuccess()) {
                    Log.i("wocao", s);
                    Toast.makeText(mActivity, aLiPayBean.getMsg(), Toast.LENGTH_SHORT).show();
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask aliPay = new PayTask(mActivity);
                            String result = aliPay.pay(aLiPayBean.getData().getPaySign(), true);
                            // The order number travels with the raw result so that mHandler can
                            // query points for this order.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            Map<String,String> map=new HashMap<String, String>();
                            map.put("result",result);
                            map.put("order_no",order_no);
                            msg.obj =map;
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
     * Fetches signed WeChat payment fields from the server and sends them to the WeChat app
     * through CardApplication.api. The outcome is not read here; the poller started in onCreate
     * learns it from the server.
     */
    private void WeChatPay(final String order_no) {
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/pay/user/scan/wx.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                WxPayBean wxPayBean = JSON.parseObject(s, WxPayBean.class);
                if (wxPayBean.isSuccess()) {
                    // Storing the order number arms the poller, which starts asking about this
                    // order on its next tick.
                    wx_order_no=order_no;
                    Toast.makeText(mActivity, wxPayBean.getMsg(), Toast.LENGTH_SHORT).show();
                    PayReq payReq = new PayReq();
                    // Each PayReq field is copied from the server's paySign object.
                    payReq.appId = wxPayBean.getData().getPaySign().getAppid();
                    payReq.partnerId = wxPayBean.getData().getPaySign().getPartnerid();
                    payReq.prepayId = wxPayBean.getData().getPaySign().getPrepayid();
                    payReq.packageValue = wxPayBean.getData().getPaySign().getPackageX();
                    payReq.nonceStr = wxPayBean.getData().getPaySign().getNoncestr();
                    payReq.timeStamp = wxPayBean.getData().getPaySign().getTimestamp();
                    payReq.sign = wxPayBean.getData().getPaySign().getSign();
                    CardApplication.api.sendReq(payReq);
                } else {
                    Toast.makeText(mActivity, wxPayBean.getMsg(), Toast.LENGTH_SHORT).show();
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
}
