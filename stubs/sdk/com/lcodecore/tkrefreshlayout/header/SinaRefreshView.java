// Stand-in for TwinklingRefreshLayout's text header: shows the string of the current state.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * One TextView here, with the arrow as its left drawable; the library's header is a FrameLayout
 * with an arrow image, a loading image and a label.
 */
public class SinaRefreshView extends TextView implements IHeaderView {
    private int arrowResource;
    private String pullDownStr;
    private String releaseRefreshStr;
    private String refreshingStr;

    public SinaRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setArrowResource(int arrowResource) {
        this.arrowResource = arrowResource;
    }

    public void setPullDownStr(String pullDownStr) {
        this.pullDownStr = pullDownStr;
    }

    public void setReleaseRefreshStr(String releaseRefreshStr) {
        this.releaseRefreshStr = releaseRefreshStr;
    }

    public void setRefreshingStr(String refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPull(float fraction) {
        setCompoundDrawablesWithIntrinsicBounds(arrowResource, 0, 0, 0);
        setText(fraction >= 1 ? releaseRefreshStr : pullDownStr);
    }

    @Override
    public void onRefreshing() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setText(refreshingStr);
    }
}
