package com.selvarix.user.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Lets a RecyclerView inside a ScrollView take the height of all its items.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
