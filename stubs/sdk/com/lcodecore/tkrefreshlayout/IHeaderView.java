// Stand-in for TwinklingRefreshLayout's header type: told how far it is pulled and when it refreshes.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();

    /** fraction: the pull over the header height; from 1 on, letting go refreshes. */
    void onPull(float fraction);

    void onRefreshing();
}
