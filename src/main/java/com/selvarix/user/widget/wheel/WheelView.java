/*
 * Makes a wheel picker out of a vertical LinearLayout that is rebuilt on every change. showItems
 * removes all children and adds visibleItems adapter views centred on currentItem, using empty
 * items beyond either end. All touches go to a GestureDetector. Its scroll, fling and tap
 * callbacks all feed into setCurrentItem, which clamps the index, rebuilds the children and
 * notifies the listeners. There is no animation; the wheel jumps by whole items.
 */
package com.selvarix.user.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selvarix.user.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing visibleItems items of its adapter with the current one in the middle.
 * A drag or fling moves the current item, a tap picks the tapped one; every change of the current
 * item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Vertical drag distance in px not yet turned into whole item steps; reset on each finger
     * down.
     */
    private float scrolled;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrolled = 0;
                // Returning true from onDown is what makes the detector go on to report scroll,
                // fling and tap events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Item height is the view height split evenly across the visible rows, e.g. 500 px
                // with 5 rows gives 100 px.
                int itemHeight = getHeight() / visibleItems;
                scrolled += distanceY;
                if (itemHeight > 0 && Math.abs(scrolled) >= itemHeight) {
                    // The cast truncates toward zero, so the remainder keeps its sign: a drag of
                    // 250 px with 100 px items moves 2 items and keeps 50.
                    int steps = (int) (scrolled / itemHeight);
                    scrolled -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Each 1000 px/s of fling velocity moves one item against the velocity's sign: a
                // downward fling at 2500 px/s goes back 2 items.
                setCurrentItem(currentItem - (int) (velocityY / 1000));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int itemHeight = getHeight() / visibleItems;
                if (itemHeight > 0) {
                    // A tap in visible row r moves by r minus the middle row: with 5 rows, a tap
                    // in row 4 moves 2 items forward.
                    setCurrentItem(currentItem + (int) (e.getY() / itemHeight) - visibleItems / 2);
                }
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // The index is clamped to the adapter's range, so overscrolling stops at the first or last
        // item.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // Only a real change rebuilds the view and notifies the listeners with the old and new
        // index. Setting the current index again does nothing.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            showItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private void showItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // With 5 visible rows and current 0, i runs from -2 to 2. The first two slots get empty
        // items, so item 0 still sits in the middle.
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View item = i >= 0 && i < viewAdapter.getItemsCount()
                    ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this);
            // The current item is fully opaque; the others are faded to 40%.
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and its result decides whether the view keeps
        // receiving the gesture.
        return gestureDetector.onTouchEvent(event);
    }
}
