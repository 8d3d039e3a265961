/*
 * show builds a full-screen Dialog whose content is a ViewPager; its adapter creates one ImageView
 * per URL on demand, has Picasso load it, and removes it again when the pager drops the page. Each
 * call to show makes a new dialog.
 */
package com.selvarix.user.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows images by their URLs full screen, one page each; a tap closes them.
 */
public class ImagePagerUtil {
    private Context context;
    private List<String> urls;

    public ImagePagerUtil(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read on every call, so the list must not change while the dialog is open; an
                // empty list gives a blank black screen that only Back closes.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(context);
                Picasso.with(context).load(urls.get(position)).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on any page dismisses the whole dialog, not just that image.
                        dialog.dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        dialog.setContentView(viewPager);
        dialog.show();
    }
}
