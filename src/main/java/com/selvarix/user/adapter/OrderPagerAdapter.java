/*
 * Pager adapter that serves pages from a fragment list supplied by the caller and labels them from
 * a titles array that subclasses may replace. The page count follows the list's size.
 */
package com.selvarix.user.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selvarix.user.BaseFragment;

import java.util.List;

public class OrderPagerAdapter extends FragmentPagerAdapter {
    /**
     * Tab titles by page index, with two by default. Subclasses overwrite this array in their
     * constructor.
     */
    protected String[] titles = {"未支付", "已支付"};
    /**
     * Kept by reference, so getCount reflects the caller's list whenever the pager asks.
     */
    private List<BaseFragment> fragmentList;

    public OrderPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList, Context context) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance for a position each time. FragmentPagerAdapter calls
        // getItem only when that page's fragment is not already in the FragmentManager.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Index by position with no bounds check, so the titles array must be at least as long as
        // the fragment list.
        return titles[position];
    }
}
