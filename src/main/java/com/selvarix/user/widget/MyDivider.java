/*
 * Reserves a line of space after each item of a RecyclerView and paints it light grey. In vertical
 * mode the line runs under the item across the list's inner width. Otherwise it runs to the item's
 * right across the inner height.
 */
package com.selvarix.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin line after each item of a list, below it (vertical) or to its right (horizontal).
 */
public class MyDivider extends RecyclerView.ItemDecoration {
    private Paint paint = new Paint();
    private int orientation;
    private int size;

    public MyDivider(Context context, int orientation) {
        this.orientation = orientation;
        // Thickness in px is the screen density truncated to an int, never below 1: density 2.75
        // gives 2.
        size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the currently attached children get lines, drawn at their current positions, so the
        // lines follow the items as they scroll.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line spans the parent's width minus its left and right padding, not just the
                // child's width, so it runs the full inner width of the list.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
