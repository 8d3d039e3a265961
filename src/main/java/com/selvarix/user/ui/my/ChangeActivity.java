/*
 * Shows the logged-in user's credit on the points exchange screen; CloseChange finishes.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

/**
 * 积分兑换
 */
public class ChangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);
        marginTop($(R.id.change_actionBar));
        TextView credit = $(R.id.change_credit);
        // userBean is dereferenced without a check, so this screen needs a logged-in user.
        credit.setText("我的积分：" + userBean.getCredit());
    }

    public void CloseChange(View view) {
        finish();
    }
}
