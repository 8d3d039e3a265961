/*
 * Shows the user's orders in two tabs backed by a ViewPager, with a checkbox in the bar that
 * toggles edit mode. Toggling writes the public static SELECT_FLAG (1 while checked, 0 otherwise)
 * and switches the checkbox label between cancel and edit. Because the flag is static, other
 * classes can read it without a reference to this activity, and it keeps its last value for the
 * life of the process.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.BaseFragment;
import com.selvarix.user.R;
import com.selvarix.user.adapter.OrderPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
    private List<BaseFragment> fragmentList;
    private CheckBox edit_order;
    /**
     * Not reset in onCreate, so reopening the screen starts with the value left by the previous
     * instance.
     */
    public static int SELECT_FLAG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        marginTop($(R.id.order_actionBar));

        initView();
    }

    private void initView() {
        edit_order = (CheckBox) $(R.id.edit_order);
        edit_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SELECT_FLAG = 1;
                    edit_order.setText("取消");
                }else{
                    SELECT_FLAG = 0;
                    edit_order.setText("编辑");
                }
            }
        });
        // List order sets tab order: OrderNoFragment is the first tab and OrderOkFragment the
        // second.
        fragmentList = new ArrayList<>();
        fragmentList.add(new OrderNoFragment());
        fragmentList.add(new OrderOkFragment());
        ViewPager viewPager = (ViewPager) $(R.id.viewPager);
        OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager(), fragmentList, mActivity);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) $(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the selected
        // tab and page in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Fixed mode with fill gravity splits the bar width evenly between the two tabs.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public void CloseOrder(View view) {
        finish();
    }
}
