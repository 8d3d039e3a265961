// Stand-in for TwinklingRefreshLayout: its single XML child goes into the support library's
// SwipeRefreshLayout, which does the pull-down; a pull-up at the bottom loads more. The gestures end in
// the same code as startRefresh() and startLoadMore().
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    // SwipeRefreshLayout counts half of the finger's travel as pull
    private static final float DRAG_RATE = 0.5f;

    private final SwipeRefreshLayout swipe;
    private View content;
    private IHeaderView header;
    private View bottom;
    private RefreshListenerAdapter listener;
    private int headerHeight;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private float lastY;
    private float pulled;
    private float pushed;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHeaderHeight(60);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(1);
        removeView(content);
        swipe.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulled = 0;
                pushed = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !loading) {
                    pulled = swipe.isEnabled() && !swipe.canChildScrollUp() ? Math.max(0, pulled + y - lastY) : 0;
                    pushed = enableLoadmore && !content.canScrollVertically(1) ? Math.max(0, pushed + lastY - y) : 0;
                    showPull();
                    if (pushed > headerHeight) {
                        startLoadMore();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulled = 0;
                if (swipe.isRefreshing() && !refreshing) {
                    // SwipeRefreshLayout took the pull-down as a refresh
                    refresh();
                } else if (!refreshing) {
                    showPull();
                }
                break;
        }
        lastY = y;
        return handled;
    }

    private void showPull() {
        if (header != null) {
            header.getView().setVisibility(pulled > 0 ? VISIBLE : GONE);
            header.onPull(pulled * DRAG_RATE / headerHeight);
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) {
            removeView(header.getView());
        }
        header = headerView;
        headerView.getView().setVisibility(GONE);
        // The header is only laid over the top of the content and shown or hidden, while the
        // library moves the content down as the header is pulled.
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setBottomView(View bottomView) {
        if (bottom != null) {
            removeView(bottom);
        }
        bottom = bottomView;
        bottomView.setVisibility(GONE);
        addView(bottomView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** In dp: the pull that refreshes when let go. */
    public void setHeaderHeight(float headerHeight) {
        this.headerHeight = dp(headerHeight);
        swipe.setDistanceToTriggerSync(this.headerHeight);
    }

    /** In dp: the farthest the pull goes. */
    public void setMaxHeadHeight(float maxHeadHeight) {
        swipe.setSlingshotDistance(dp(maxHeadHeight));
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setEnableRefresh(boolean enableRefresh) {
        swipe.setEnabled(enableRefresh);
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    /** Refreshes as a pull-down let go past the header height does (nothing when refresh is off or running). */
    public void startRefresh() {
        if (swipe.isEnabled() && !refreshing) {
            swipe.setRefreshing(true);
            refresh();
        }
    }

    private void refresh() {
        refreshing = true;
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.onRefreshing();
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        swipe.setRefreshing(false);
        if (header != null) {
            header.getView().setVisibility(GONE);
        }
    }

    /** Loads more as a pull-up at the bottom does (nothing when load-more is off or running). */
    public void startLoadMore() {
        if (!enableLoadmore || loading) {
            return;
        }
        loading = true;
        pushed = 0;
        if (bottom != null) {
            bottom.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        loading = false;
        if (bottom != null) {
            bottom.setVisibility(GONE);
        }
    }
}
