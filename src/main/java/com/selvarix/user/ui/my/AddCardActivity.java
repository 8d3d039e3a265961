/*
 * Adds a bank card in two steps: QueryBank posts the typed number and stores the returned bank
 * name in cardName, and AddCard refuses to submit until cardName is set. AddCard then posts user
 * id, number, bank name and holder name, and on success returns result code 6 and closes. Each
 * request opens a progress dialog that both its success and error listeners close.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.bean.BankNameBean;
import com.selvarix.user.bean.BaseResultBean;
import com.selvarix.user.utils.BaseRequest;

import java.util.Map;

/**
 * 添加银行卡
 */
public class AddCardActivity extends BaseActivity {
    private EditText userName;
    private EditText cardNum;
    private TextView bank;
    /**
     * Bank name from the last successful query; the empty string means not queried and blocks
     * AddCard.
     */
    private String cardName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        marginTop($(R.id.add_card_actionBar));
        userName = $(R.id.add_card_user);
        cardNum = $(R.id.add_card_num);
        bank = $(R.id.add_card_bank);
    }

    /**
     * 查询卡号所属银行
     */
    public void QueryBank(View view) {
        // Validation runs before the dialog opens, so a rejected input leaves no dialog to close.
        if (!isNotEmpty(getString(cardNum))) {
            Toast.makeText(mActivity, "请输入银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        closeKeyBoard();
        // Kept in a final local because getParams runs later, when Volley builds the body, and
        // must see the number as it was at click time.
        final String num = getString(cardNum);
        initDialog("正在查询");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/worker/bankName.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                BankNameBean bankNameBean = JSON.parseObject(s, BankNameBean.class);
                if (bankNameBean.isSuccess()) {
                    // Stores the name so AddCard's third check passes, and shows it in the bank
                    // line.
                    cardName = bankNameBean.getData().getCard_name();
                    bank.setText("开户银行：" + cardName);
                } else {
                    // A failed query clears cardName, so a name from an earlier query cannot be
                    // submitted after it.
                    cardName = "";
                    bank.setText("开户银行：请先查询");
                    Toast.makeText(mActivity, bankNameBean.getMsg(), Toast.LENGTH_SHORT).show();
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
                map.put("card_num", num);
                return map;
            }
        };
        addRequest(request);
    }

    public void AddCard(View view) {
        if (!isNotEmpty(getString(userName))) {
            Toast.makeText(mActivity, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isNotEmpty(getString(cardNum))) {
            Toast.makeText(mActivity, "请输入银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        // No bank name means QueryBank has not succeeded since the page opened or since its last
        // failure.
        if (!isNotEmpty(cardName)) {
            Toast.makeText(mActivity, "请先查询开户银行", Toast.LENGTH_SHORT).show();
            return;
        }
        closeKeyBoard();
        final String name = getString(userName);
        final String num = getString(cardNum);
        initDialog("正在添加");
        BaseRequest request = new BaseRequest(Request.Method.POST, "https://203.0.113.10/yxServer/worker/worAddAccount.action", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                closeDialog();
                BaseResultBean resultBean = JSON.parseObject(s, BaseResultBean.class);
                if (resultBean.isSuccess()) {
                    Toast.makeText(mActivity, "添加成功", Toast.LENGTH_SHORT).show();
                    // Result code 6 tells the launching page that a card was added; it is set
                    // before finish so it reaches that page's onActivityResult.
                    setResult(6);
                    finish();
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
                Map<String, String> map = getMap();
                // getParams dereferences userBean, so this page needs a logged-in user.
                map.put("user_id", "" + userBean.getUser_id());
                map.put("card_num", num);
                // cardName is read from the field when the body is built, not captured at click
                // time.
                map.put("card_name", cardName);
                map.put("user_name", name);
                return map;
            }
        };
        addRequest(request);
    }

    public void CloseAddCard(View view) {
        closeKeyBoard();
        finish();
    }
}
