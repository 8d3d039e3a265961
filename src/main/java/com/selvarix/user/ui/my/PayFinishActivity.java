/*
 * Activity that only displays the pay-finish layout and holds no other logic.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

public class PayFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_finish);
    }
}
