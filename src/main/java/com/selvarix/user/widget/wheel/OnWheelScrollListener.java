/*
 * Notified when a wheel starts scrolling and when it stops scrolling.
 */
package com.selvarix.user.widget.wheel;

public interface OnWheelScrollListener {
    
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
