/*
 * Shows two pages in a ViewPager, nearby rooms and nearby people, with tabs above them and a
 * search bar. The way field links the tab listener and the search click. Selecting tab 0 sets way
 * to 1 and the room search hint, and selecting tab 1 sets way to 2 and the people search hint.
 * Tapping search then opens SearchRoomActivity or SearchPeopleActivity to match.
 */
package com.selvarix.user.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvarix.user.BaseFragment;
import com.selvarix.user.R;
import com.selvarix.user.adapter.NearByPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends BaseFragment {

    private View view;
    /**
     * Starts at 1 because the first tab, rooms, is the one shown first.
     */
    private int way = 1;
    private TextView search;
    private Intent intent;
    private List<BaseFragment> fragmentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nearby, null);
        marginTop(view.findViewById(R.id.nearby_actionBar));
        initView();
        return view;
    }


    private void initView() {
        search = view.findViewById(R.id.title_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent();
                // Only 1 and 2 are ever assigned to way, so one of the two search screens is
                // always chosen.
                switch (way) {
                    case 1:
                        intent.setClass(mActivity, SearchRoomActivity.class);
                        break;
                    case 2:
                        intent.setClass(mActivity, SearchPeopleActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });

        fragmentList = new ArrayList<>();
        // List order fixes page order: index 0 is rooms and index 1 is people. This matches the
        // tab positions tested in onTabSelected.
        fragmentList.add(new NearbyRoomFragment());
        fragmentList.add(new NearbyPeopleFragment());

        final ViewPager viewPager = view.findViewById(R.id.viewPager);
        NearByPagerAdapter adapter = new NearByPagerAdapter(mActivity.getSupportFragmentManager(), fragmentList, mActivity);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.nearby_tabLayout);
        // setupWithViewPager makes the tabs follow pager swipes, so a swipe also selects a tab and
        // keeps way in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager is moved here explicitly, so tapping a tab changes the page from
                // inside this listener.
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        way = 1;
                        search.setText("请输入棋牌室名称");
                        break;
                    case 1:
                        way = 2;
                        search.setText("请输入附近的人");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
