/*
 * Shows the name, address and coordinates passed in the launching intent's extras "bName",
 * "address", "toLat" and "toLog"; CloseMap just finishes.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

/**
 * 棋牌室位置
 */
public class HomeDetailMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_detail_map);
        marginTop($(R.id.map_actionBar));
        Intent intent = getIntent();
        TextView name = $(R.id.map_name);
        TextView address = $(R.id.map_address);
        TextView position = $(R.id.map_position);
        name.setText(intent.getStringExtra("bName"));
        address.setText(intent.getStringExtra("address"));
        // Missing coordinate extras default to 0, so the line then reads "纬度：0.0  经度：0.0" rather
        // than failing.
        position.setText("纬度：" + intent.getDoubleExtra("toLat", 0) + "  经度：" + intent.getDoubleExtra("toLog", 0));
    }

    public void CloseMap(View view) {
        finish();
    }
}
