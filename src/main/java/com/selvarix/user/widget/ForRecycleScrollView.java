/*
 * Extends ScrollView only to forward each scroll position change to one optional listener, with
 * the new and old offsets.
 */
package com.selvarix.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener.
 */
public class ForRecycleScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ForRecycleScrollView(Context context) {
        super(context);
    }

    public ForRecycleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForRecycleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call lets ScrollView do its own handling before the listener sees the change.
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolling goes on silently. Each setScrollViewListener call
        // replaces the previous listener.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * Receives the view, the new x and y scroll offsets, and the previous oldx and oldy, all in
     * pixels.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ForRecycleScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
