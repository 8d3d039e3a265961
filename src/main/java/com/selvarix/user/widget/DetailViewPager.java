/*
 * Builds an auto-advancing image carousel: a ViewPager fills the frame, and a row of dot
 * indicators is pinned to its bottom centre. setData creates one dot per QPSurl and a fresh
 * adapter, then starts the next Runnable. That Runnable turns one page and reposts itself on the
 * Handler every delay ms until the view is detached. Every page change, by swipe or by timer,
 * repaints the dots through showIndicator. Call setIndicators before setData, because the dots
 * only get their images when a page is shown.
 */
package com.selvarix.user.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.selvarix.user.bean.QPSurl;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel with indicators at its bottom; turns to the next image every delay ms.
 */
public class DetailViewPager extends FrameLayout {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private int selectedRes;
    private int normalRes;
    /**
     * Interval in ms between page turns. run reads it on each repost, so setDelay takes effect
     * from the next turn.
     */
    private int delay = 3000;
    private List<QPSurl> data = new ArrayList<>();
    private ImageCycleViewListener listener;
    /**
     * Bound to the looper of the thread that builds the view, so the page turns run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself even when there are zero or one images; only the page change is skipped. The
     * loop keeps going until removeCallbacks is called.
     */
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) {
                // The modulo wraps the last page back to the first: with 3 images, page 2 goes to
                // (2+1)%3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size());
            }
            handler.postDelayed(this, delay);
        }
    };

    public DetailViewPager(Context context) {
        this(context, null);
    }

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 8dp converted to pixels through the screen density, e.g. 16 px at density 2.
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public void setIndicators(int selectedRes, int normalRes) {
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * The list is held by reference; a null list fails at data.size() below.
     */
    public void setData(List<QPSurl> list, ImageCycleViewListener listener) {
        this.data = list;
        this.listener = listener;
        // Old dots are removed first, so repeated calls do not stack indicators.
        indicatorLayout.removeAllViews();
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            indicatorLayout.addView(dot);
        }
        // A new adapter makes the ViewPager rebuild its pages from page 0, which matches
        // showIndicator(0) below.
        viewPager.setAdapter(new ImagePagerAdapter());
        showIndicator(0);
        // Removing any pending callback first keeps a single timer loop. Without it, each setData
        // call would start another loop and pages would turn faster.
        handler.removeCallbacks(next);
        handler.postDelayed(next, delay);
    }

    /**
     * Gives every dot the normal image, except the dot at position, which gets the selected image.
     */
    private void showIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(i == position ? selectedRes : normalRes);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting loop, so the Handler no longer holds a reference to the
        // detached view.
        handler.removeCallbacks(next);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso loads the URL asynchronously into this page's ImageView.
            Picasso.with(getContext()).load(data.get(position).getImage_url()).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is captured per page, so each page reports its own index and
                        // item.
                        listener.onImageClick(data.get(position), position, v);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(QPSurl info, int position, View imageView);
    }
}
