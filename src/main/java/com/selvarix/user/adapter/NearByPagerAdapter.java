/*
 * Pages the same fragment list as OrderPagerAdapter and only swaps in a different pair of tab
 * titles.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.selvarix.user.BaseFragment;

import java.util.List;

public class NearByPagerAdapter extends OrderPagerAdapter {

    public NearByPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList, Context context) {
        super(fm, fragmentList, context);
        // Replaces the parent's titles after its constructor has run. With two titles, the
        // fragment list must have at most two pages for getPageTitle to stay in bounds.
        titles = new String[]{"棋牌室", "附近的人"};
    }
}
