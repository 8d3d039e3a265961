/*
 * Shows a payment success screen whose title and text switch to a recharge message when the
 * launching intent's flags equal exactly 147, and which shows earned points when a credit_value
 * extra is present. Its button opens RechargeActivity and closes this screen, and ClosePaySuccess
 * also closes it.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;
import com.selvarix.user.ui.my.RechargeActivity;

public class PaySuccessActivity extends BaseActivity {


    private TextView credit;
    private int value;
    private ImageView toRecharge;
    private TextView success_title;
    private TextView success_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);

        initView();


        Intent intent = getIntent();
        if (intent != null) {
            // Compares the whole flag set with ==, so any extra flag bit stops the match.
            if (intent.getFlags() == 147) {
                success_title.setText("充值成功");
                success_content.setText("充值成功");
            }
            // -1 marks a missing extra, so a sent value of -1 shows no credit text either.
            value = intent.getIntExtra("credit_value", -1);
            if (value != -1) {
                credit.setText("恭喜你获得" + value + "个积分");
            }
        }


    }

    /**
     * Public, taking a View, which is the signature an XML onClick handler needs.
     */
    public void ClosePaySuccess(View v) {
        finish();
    }

    private void initView(){
        credit = $(R.id.success_credit);
        toRecharge = $(R.id.toRecharge);
        toRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, RechargeActivity.class));
                finish();
            }
        });
        success_title = $(R.id.success_title);
        success_content = $(R.id.success_content);
    }


}
