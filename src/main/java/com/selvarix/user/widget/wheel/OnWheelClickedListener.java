/*
 * Notified when a wheel item is tapped, with that item's index.
 */
package com.selvarix.user.widget.wheel;

public interface OnWheelClickedListener {
    
    void onItemClicked(WheelView wheel, int itemIndex);
}
