package com.selvarix.user.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Lets a RecyclerView inside a ScrollView take the height of all its rows.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }
}
